/*
 * Builds a ParetoPanel from three hand-made solutions and inspects its component tree to check the
 * convex hull map, the detail text, the weighting slider and its show button while the selection
 * moves.
 */
package de.tortero.inkombio.pareto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;

import org.junit.Test;

public class ParetoPanelTest {

	/**
	 * values[0] is the sequence score and values[1] the structure score; the alignment and
	 * structure strings are the same for every solution.
	 */
	static Solution solution(double sequenceScore, double structureScore) {
		return new Solution(new double[] { sequenceScore, structureScore }, "GGGAAAUCCC", "GGG-AAUCCC",
				"(((....)))", -9, -9);
	}

	/// The components of the given type below c, in layout order.
	static <T> List<T> find(Container c, Class<T> type) {
		// Searches depth first, a parent before its descendants, and a match is itself searched
		// too, so nested matches are found.
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type));
		}
		return found;
	}

	@Test
	public void selectingSolutionsShowsThemAndHidesSliderOffTheHull() {
		ParetoPanel panel = new ParetoPanel(new RNASequence("a", "GGGAAAUCCC"), new RNASequence("b", "GGGAAUCCC"),
				false, 1.0, 2.0);
		ArrayList<Solution> solutions = new ArrayList<>(
				List.of(solution(3, 0), solution(1.4, 1.4), solution(0, 3)));
		panel.initData(solutions);

		// Solution 0 wins up to the even weighting (ties keep the lower index), solution 2 beyond;
		// solution 1 lies inside the hull.
		assertEquals(Map.of(0, 500, 2, 1000), panel.convexhull);
		// After initData, point 0 is selected and the slider stands at 500, the value mapped to
		// index 0 in convexhull.
		List<JTextArea> texts = find(panel, JTextArea.class);
		// The last text area in layout order holds the details of the selected solution, numbered
		// from 1, so index 0 shows as #1.
		JTextArea bottom = texts.get(texts.size() - 1);
		assertTrue(bottom.getText().startsWith("Solution #1 (sequence score: 3.000000, structure score: 0.000000)"));
		assertTrue(bottom.getText().contains("GGG-AAUCCC\n(((....)))\n"));
		// The slider and the show button are found below the scatterplot's parent.
		SliderComponent weighting = find(panel.scatterplot.getParent(), SliderComponent.class).get(0);
		JSlider slider = find(weighting, JSlider.class).get(0);
		JButton show = find(panel.scatterplot.getParent(), JButton.class).get(0);
		assertEquals(500, slider.getValue());

		// From point 0, a step of 2 selects point 2, which is on the hull, so the slider moves to
		// its value 1000.
		panel.selectDataPointNodeRelative(2);
		assertEquals(1000, slider.getValue());
		// Point 1 is not on the hull, so selecting it hides the slider and shows the button.
		panel.selectDataPointNodeRelative(-1);
		assertTrue(bottom.getText().startsWith("Solution #2"));
		assertFalse(weighting.isVisible());
		assertTrue(show.isVisible());

		show.doClick();
		assertTrue(weighting.isVisible());
		assertFalse(show.isVisible());
		// Value 0 lies in point 0's range up to 500, so moving the slider there selects solution
		// #1 again.
		slider.setValue(0);
		assertTrue(bottom.getText().startsWith("Solution #1"));
	}
}
