/*
 * A titled slider picks a weight between two objectives and selects in the scatter plot the
 * solution that scores best for that weight. All 1001 slider positions are solved once in the
 * constructor, so a move only looks up a stored index, updates the two weight labels and asks the
 * plot to select it. The same pass records in the hull map each solution that wins for some
 * weight.
 */
package de.tortero.inkombio.pareto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderComponent extends JPanel {

	private JSlider slider;
	private JLabel leftlabel, rightlabel;
	private double value;

	private static final String tooltip = "Find the solutions on the Pareto-front which maximize the objective function for a given weight.";

	private int[] optimalSolution;

	/**
	 * Filled by the constructor: each key is a solution index that wins at some slider position,
	 * its value the last such position.
	 */
	public Map<Integer, Integer> convexhull;

	private ScatterPlotPanel scatterplot;

	/**
	 * True only while setValue moves the slider, so a change made by code updates the labels
	 * without reselecting a plot point.
	 */
	private boolean disableListening = false;

	public SliderComponent(String title, ArrayList<Solution> solutions,
			ScatterPlotPanel scatterplot, Map<Integer, Integer> convexhull) {

		this.scatterplot = scatterplot;
		this.convexhull = convexhull;

		precalcluateOptimaForSlider(solutions);

		setBackground(Color.WHITE);
		setBorder(BorderFactory.createTitledBorder(title));
		setLayout(new BorderLayout());

		JPanel contentpane = new JPanel();
		contentpane.setBackground(Color.WHITE);
		contentpane.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentpane.setLayout(new BorderLayout(10, 10));
		add(contentpane);

		leftlabel = new JLabel("0000");
		rightlabel = new JLabel("0000");
		contentpane.add(leftlabel, BorderLayout.WEST);
		contentpane.add(rightlabel, BorderLayout.EAST);

		slider = new JSlider(0, 1000, 0);
		slider.setBackground(Color.WHITE);
		slider.setPaintLabels(false);

		slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				valueChanged();
			}
		});
		contentpane.add(slider, BorderLayout.CENTER);
		setToolTipText(tooltip);
		leftlabel.setToolTipText(tooltip);
		rightlabel.setToolTipText(tooltip);
		slider.setToolTipText(tooltip);

		// Sets the labels and selects the winner at position 0, where only values[0] counts.
		valueChanged();
	}

	private void precalcluateOptimaForSlider(ArrayList<Solution> solutions) {
		optimalSolution = new int[1001];
		for (int i = 0; i <= 1000; i++) {
			// v weights values[0]: position 0 gives v = 1, position 1000 gives 0, position 250
			// gives 0.75 against 0.25. The strict comparison keeps the earliest solution on a tie;
			// with no solutions max_j stays -1, which selectDataPointNode ignores.
			double v = 1. - 1. * i / 1000;
			double maxresult = -Double.MAX_VALUE;
			int max_j = -1;
			for (int j = 0; j < solutions.size(); j++) {
				Solution s = solutions.get(j);
				double result = s.values[0] * v + s.values[1] * (1. - v);
				if (max_j < 0 || result > maxresult) {
					maxresult = result;
					max_j = j;
				}
			}
			optimalSolution[i] = max_j;
			// A later position overwrites the value, so it ends as the last position where this
			// solution wins.
			convexhull.put(max_j, i);
		}
	}

	protected void valueChanged() {
		value = 1. * slider.getValue() / slider.getMaximum();
		// The left label shows 1 - value, the weight of values[0]; the right one shows value, the
		// weight of values[1].
		leftlabel.setText("[sequence] " + String.format(Locale.US, "%.2f", 1.0-value));
		rightlabel.setText(String.format(Locale.US, "%.2f", value)
				+ " [structure]");

		if (!disableListening)
			scatterplot.selectDataPointNode(optimalSolution[slider.getValue()]);
	}

	public void setValue(int value) {
		disableListening = true;
		// JSlider runs its change listeners inside setValue, which is why the flag is raised only
		// around this call.
		slider.setValue(value);
		disableListening = false;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
}
