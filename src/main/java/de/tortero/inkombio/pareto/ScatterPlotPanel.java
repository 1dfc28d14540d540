/*
 * Draws a scatter plot of two-column data in a Swing panel and lets the user pick a point by
 * clicking or by turning the mouse wheel. initData scales every point and every axis tick into the
 * unit square once, so paintComponent only maps those relative values onto the current pixel area,
 * flipping y so that larger values sit higher. paintComponent also stores that pixel area, and the
 * click lookup reuses it to turn mouse coordinates back into relative ones. Selecting a point
 * repaints it in navy and notifies the registered listener; with hull display on, unselected
 * points whose index is a key of the hull map are drawn blue.
 */
package de.tortero.inkombio.pareto;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ScatterPlotPanel extends JPanel {

	private DataPointSelectionListener dataPointSelectionListener;
	String xCaption;
	String yCaption;

	private List<Point2D.Double> points; // relative points where origin is
											// bottom left

	private List<Color> pointColors;
	/**
	 * Index into points of the highlighted point; -1 means nothing is selected yet.
	 */
	protected int currentlySelected = -1;

	/**
	 * Pixel area the unit square maps to; recomputed on every paint and null until the first
	 * paint.
	 */
	private Rectangle2D.Double paintRange;

	private List<String> xLabel;
	private List<Double> xLabelPosition;
	private List<String> yLabel;
	private List<Double> yLabelPosition;

	private final Font normalFont = getFont();
	private final Font boldFont = normalFont.deriveFont(Font.BOLD);
	/**
	 * Rotated by 3π/2 so text reads from bottom to top, for the vertical axis caption.
	 */
	private final Font rotatedBoldFont = boldFont.deriveFont(AffineTransform
			.getRotateInstance(3 * Math.PI / 2));

	/**
	 * Only the keys are read here, to decide which points get the hull colour.
	 */
	private Map<Integer, Integer> convexhull;
	private boolean displayConvexHull;

	// step size for the axis ticks, rounded to one significant digit
	private static double calculateAxisIntervals(double m, int steps) {
		double stepsize = m / steps;
		// Example: m = 37 and steps = 8 give 4.625; the power of ten is 1, so the step rounds to
		// 5. For m = 0.37 the power is 0.01 and the step becomes 0.05.
		double powerOfTen = Math.pow(10, Math.floor(Math.log10(stepsize)));
		stepsize = Math.round(stepsize / powerOfTen) * powerOfTen;
		return stepsize;
	}

	/**
	 * Each row of d needs at least two columns (x, y), and mfe_color needs one entry per row, each
	 * between 0 and 1.
	 */
	public ScatterPlotPanel(String xCaption, String yCaption, double[][] d,
			double[] mfe_color, final Map<Integer, Integer> convexhull) {
		this.xCaption = xCaption;
		this.yCaption = yCaption;
		this.convexhull = convexhull;
		initData(d, mfe_color);
		MouseAdapter ml = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click selects the nearest point within 5 pixels; a miss yields -1, which
				// selectDataPointNode ignores.
				selectDataPointNode(getNearestDataPointNode(e.getX(), e.getY(),
						5));
				super.mouseClicked(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				// The rotation is negated so rolling up, a negative rotation, moves to the next
				// index; an index past either end is ignored by selectDataPointNode, not clamped.
				int r = -e.getWheelRotation();
				selectDataPointNode(currentlySelected + r);
			}
		};
		addMouseListener(ml);
		addMouseWheelListener(ml);
	}

	private void initData(double[][] d, double[] mfe_color) {
		// find extrema
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int i = 0; i < d.length; i++) {
			if (d[i][0] < minX)
				minX = d[i][0];
			if (d[i][0] > maxX)
				maxX = d[i][0];
			if (d[i][1] < minY)
				minY = d[i][1];
			if (d[i][1] > maxY)
				maxY = d[i][1];
		}
		// A zero range would divide by zero in the scaling below, so a constant coordinate is
		// widened by 5 each way: all x equal to 2 gives the range -3 to 7.
		if (minX == maxX) {
			minX -= 5;
			maxX += 5;
		}
		if (minY == maxY) {
			minY -= 5;
			maxY += 5;
		}

		double xStep = calculateAxisIntervals(maxX - minX, 8);
		double yStep = calculateAxisIntervals(maxY - minY, 8);

		// set the range of the data to display, values will be within [0,1]
		// after transformation
		Rectangle2D.Double dataRange = new Rectangle2D.Double(minX, minY, maxX
				- minX, maxY - minY);
		xLabel = new ArrayList<String>();
		xLabelPosition = new ArrayList<Double>();
		// Ticks run from the first multiple of the step at or above the minimum to the last at or
		// below the maximum; with minX 3, maxX 40 and step 5 they are 5, 10, ..., 40, and 5 sits
		// at (5 - 3) / 37 of the width.
		for (double x = Math.ceil(minX / xStep) * xStep; x <= Math
				.floor(maxX / xStep) * xStep; x += xStep) {
			xLabel.add(String.valueOf((float) x));
			xLabelPosition.add((x - dataRange.x) / dataRange.width);
		}

		yLabel = new ArrayList<String>();
		yLabelPosition = new ArrayList<Double>();
		for (double y = Math.ceil(minY / yStep) * yStep; y <= Math
				.floor(maxY / yStep) * yStep; y += yStep) {
			yLabel.add(String.valueOf((float) y));
			yLabelPosition.add((y - dataRange.y) / dataRange.height);
		}

		// points
		points = new ArrayList<Point2D.Double>();
		pointColors = new ArrayList<Color>();
		for (int i = 0; i < d.length; i++) {
			points.add(new Point2D.Double((d[i][0] - dataRange.x)
					/ dataRange.width, (d[i][1] - dataRange.y) / dataRange.height));
			// An mfe_color of 0 gives white and 1 gives pure red; the float Color constructor
			// throws for values outside 0 to 1.
			pointColors.add(new Color(1, (float) (1 - mfe_color[i]),
					(float) (1 - mfe_color[i])));
		}

	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// enable anti-aliasing
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int width = getWidth();
		int height = getHeight();
		// Leaves 90 pixels on the left for y labels and caption, 20 at the top and right, and 70
		// at the bottom for x labels and caption.
		paintRange = new Rectangle2D.Double(90, 20, width - 110, height - 90);
		// wipe all previous content
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);

		// draw background box
		g.setColor(Color.BLACK);
		// The box lies 10 pixels outside the plot area on each side, and every tick below crosses
		// its edge.
		g.drawRect((int) (paintRange.x - 10), (int) (paintRange.y - 10),
				(int) (paintRange.width + 20), (int) (paintRange.height + 20));

		// x axis
		g.setFont(normalFont);
		for (int i = 0; i < xLabel.size(); i++) {
			int x = (int) (paintRange.x + paintRange.width
					* xLabelPosition.get(i));
			g.drawLine(x, 7, x, 13);
			g.drawLine(x, (int) (paintRange.y + paintRange.height + 7), x,
					(int) (paintRange.y + paintRange.height + 13));
			String label = xLabel.get(i);
			g.drawString(label,
					x
							- SwingUtilities.computeStringWidth(
									g.getFontMetrics(), label) / 2,
					(int) (paintRange.y + paintRange.height + 35));
		}
		// print title in bold
		g.setFont(boldFont);
		g.drawString(
				xCaption,
				(int) (paintRange.x + (paintRange.width - SwingUtilities
						.computeStringWidth(g.getFontMetrics(), xCaption)) / 2),
				(int) (paintRange.y + paintRange.height + 60));

		// y axis
		g.setFont(normalFont);
		for (int i = 0; i < yLabel.size(); i++) {
			// Relative y counts from the bottom, so it is subtracted from 1 to get a downward
			// pixel offset.
			int y = (int) (paintRange.y + paintRange.height * (1 - yLabelPosition
					.get(i)));
			g.drawLine((int) paintRange.x - 7, y, (int) paintRange.x - 13, y);
			g.drawLine((int) (paintRange.x + paintRange.width + 7), y,
					(int) (paintRange.x + paintRange.width + 13), y);
			String label = yLabel.get(i);
			// Labels are right-aligned 20 pixels left of the plot area and centred on the tick by
			// half the font ascent.
			g.drawString(label, (int) paintRange.x
					- 20
					- SwingUtilities.computeStringWidth(g.getFontMetrics(),
							label), y + g.getFontMetrics().getAscent() / 2);
		}

		// print axis title in bold, rotated
		g.setFont(rotatedBoldFont);
		// Rotated text runs upward from its start point, so starting half the caption width below
		// the middle centres it; the width is measured with the unrotated bold font.
		g.drawString(
				yCaption,
				(int) (paintRange.x - 60),
				(int) (paintRange.y + (paintRange.height + SwingUtilities
						.computeStringWidth(g.getFontMetrics(boldFont),
								yCaption)) / 2));
		g.setFont(normalFont);

		// data points
		for (int i = 0; i < points.size(); i++) {
			Point2D.Double pt = points.get(i);
			if (i == currentlySelected) {
				// selected point
				g.setColor(new Color(0, 0, 128));
				// The -4 offsets centre the 8-pixel circle on the point; the selected point is
				// filled and outlined in navy.
				g.fillOval((int) (-4 + paintRange.x + paintRange.width * pt.x),
						(int) (-4 + paintRange.y + paintRange.height
								* (1 - pt.y)), 8, 8);
				g.drawOval((int) (-4 + paintRange.x + paintRange.width * pt.x),
						(int) (-4 + paintRange.y + paintRange.height
								* (1 - pt.y)), 8, 8);
			} else {
				// The hull colour applies only to unselected points, so the selection stays navy
				// even when it is on the hull.
				if (displayConvexHull && convexhull.containsKey(i)) {
					g.setColor(new Color(64, 64, 192));
				} else {
					// all other (unselected) points

					g.setColor(pointColors.get(i));
				}
				g.drawOval((int) (-4 + paintRange.x + paintRange.width * pt.x),
						(int) (-4 + paintRange.y + paintRange.height
								* (1 - pt.y)), 8, 8);
			}
		}
		g.setFont(normalFont);

	}

	// return index of nearest data point if one exists within a radius of
	// maxDistance to (x,y), else return -1
	public int getNearestDataPointNode(int x, int y, double maxDistance) {
		int nearest = -1;
		// Converts the mouse position into the same relative, bottom-up coordinates as points;
		// this needs paintRange, which exists only after the panel has been painted.
		double dx = (x - paintRange.x) / paintRange.width;
		double dy = 1.0 - (y - paintRange.y) / paintRange.height;
		// The pixel radius becomes relative by dividing by the geometric mean of the plot sides: a
		// 400 by 100 area turns 5 pixels into 0.025.
		maxDistance /= Math.sqrt(paintRange.width * paintRange.height);
		for (int i = 0; i < points.size(); i++) {
			Point2D.Double pt = points.get(i);
			double d = Math.sqrt((dx - pt.x) * (dx - pt.x) + (dy - pt.y)
					* (dy - pt.y));
			if (d < maxDistance) {
				// Shrinking the radius to each hit accepts only strictly closer points, so the
				// nearest wins and a tie keeps the lower index.
				maxDistance = d;
				nearest = i;
			}
		}
		return nearest;
	}

	// select a point
	public void selectDataPointNode(int newPoint) {
		// Any index outside the point list, including -1, leaves the selection, the display and
		// the listener untouched.
		if (newPoint >= 0 && newPoint < points.size()) {
			currentlySelected = newPoint;
			repaint();
			if (dataPointSelectionListener != null)
				dataPointSelectionListener.dataPointSelected(newPoint);
		}
	}

	// select a point relative to the current selection, tries to advance r steps
	public void selectDataPointNodeRelative(int r) {
		if (points.size() == 0)
			return;
		int c = currentlySelected + r;
		// Clamps instead of ignoring: with 3 points, current 1 and r = 5, point 2 is selected.
		if (c < 0)
			c = 0;
		else if (c >= points.size())
			c = points.size() - 1;
		selectDataPointNode(c);
	}

	public void setDataPointSelectionListener(DataPointSelectionListener l) {
		dataPointSelectionListener = l;
	}

	public void setDisplayConvexHull(boolean display) {
		// Repaints so the hull colouring appears or disappears at once.
		displayConvexHull = display;
		repaint();
	}

}
