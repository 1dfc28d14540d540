/*
 * Checks that a painted ScatterPlotPanel maps pixels to the nearest point within a radius, and
 * that relative selection reports each newly selected index to the listener.
 */
package de.tortero.inkombio.pareto;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ScatterPlotPanelTest {

	@Test
	public void findsNearestPointAndSelectsRelatively() {
		ScatterPlotPanel plot = new ScatterPlotPanel("x", "y", new double[][] { { 0, 0 }, { 1, 1 }, { 2, 2 } },
				new double[] { 0.5, 0.5, 0.5 }, new HashMap<>());
		List<Integer> selected = new ArrayList<>();
		plot.setDataPointSelectionListener(selected::add);
		// Painting lays the plot out: 190 x 110 px from (90, 20), so point 1 is at (185, 75).
		plot.setSize(300, 200);
		plot.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
		// (187, 74) is within 5 px of point 1 at (185, 75); point 2 sits at (90 + 190, 20) = (280,
		// 20).
		assertEquals(1, plot.getNearestDataPointNode(187, 74, 5));
		assertEquals(2, plot.getNearestDataPointNode(279, 20, 5));
		// (150, 75) is more than 5 px from every point, so no point is found.
		assertEquals(-1, plot.getNearestDataPointNode(150, 75, 5));

		// The three calls report 0, 1 and 2: a step below the first point selects point 0, and a
		// step of 5 from point 1 stops at point 2, the last one.
		plot.selectDataPointNodeRelative(-1);
		plot.selectDataPointNodeRelative(1);
		plot.selectDataPointNodeRelative(5);
		assertEquals(List.of(0, 1, 2), selected);
	}
}
