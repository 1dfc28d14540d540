package de.tortero.inkombio.pareto;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The weighting slider, which can be hidden behind a button. While the slider is shown, the
 * scatter plot marks the solutions on the convex hull.
 */
public class HidingSliderComponent extends JPanel {

	private SliderComponent slider;
	private JButton showButton = new JButton("Show weighting slider");
	private ScatterPlotPanel scatterplot;

	public HidingSliderComponent(ArrayList<Solution> solutions, ScatterPlotPanel scatterplot, ParetoPanel parent) {
		super(new BorderLayout());
		this.scatterplot = scatterplot;
		slider = new SliderComponent("Weighting", solutions, scatterplot, parent.convexhull);
		showButton.addActionListener(e -> setSliderShown(true));
		add(slider, BorderLayout.CENTER);
		add(showButton, BorderLayout.SOUTH);
		setSliderShown(true);
	}

	/// Hides the slider and the convex hull, and shows the button that brings them back.
	public void hideMe() {
		setSliderShown(false);
	}

	private void setSliderShown(boolean shown) {
		slider.setVisible(shown);
		showButton.setVisible(!shown);
		scatterplot.setDisplayConvexHull(shown);
		revalidate();
	}

	public void setValue(int value) {
		slider.setValue(value);
	}
}
