/*
 * Builds a three-column view of one comparison of two RNA sequences: the first sequence's drawing,
 * a scatter plot of the Pareto-optimal alignments, and the second sequence's drawing. A text area
 * above describes the run and one below describes the chosen solution. The constructor lays out
 * the widgets with a waiting label in the middle column, and initData later swaps in the plot and
 * a slider. Picking a point in the plot fills the lower text, redraws both RNAs with the shared
 * consensus structure, and moves or hides the slider using the convexhull map.
 */
package de.tortero.inkombio.pareto;

import fr.orsay.lri.varna.VARNAPanel;
import fr.orsay.lri.varna.models.VARNAConfig;
import fr.orsay.lri.varna.models.rna.RNA;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*** Panel that draws the Pareto-front and the two RNA structures.
 * 
 */
public class ParetoPanel extends JPanel {
	
	/// The text area in the top.
	private JTextArea top;
	/// The panel in the center.
	private JPanel center;
	/// The text area in the bottom.
	private JTextArea bottom;
	
	/// VARNA panel of the first RNA.
	private VARNAPanel varnaPanel1;
	/// VARNA panel of the second RNA.
	private VARNAPanel varnaPanel2;
	
	/// The list of Pareto-optimal solutions.
	private ArrayList<Solution> solutions;
	/// The plot of the Pareto front.
	ScatterPlotPanel scatterplot;
	
	/**
	 * Names shown as titles of the two RNA drawings; setRNA gets them from the selection listener.
	 */
	private String rnaTitle1;
	private String rnaTitle2;
	
	/**
	 * One configuration, set in the constructor, used for layout and display in both VARNA panels.
	 */
	private VARNAConfig config;
	
	/**
	 * Stays null until initData runs with at least one solution, so the selection listener checks
	 * for null before using it.
	 */
	private HidingSliderComponent slidercomponent;
	
	/**
	 * Creates the panel.
	 * 
	 * This will look like this:
	 * <ul>
	 * <li>Text area</li>
	 * <li>Center:
	 * <ul>
	 * <li>RNA 1</li>
	 * <li>Pareto-front plot</li>
	 * <li>RNA 2</li>
	 * </ul></li>
	 * <li>Text area</li>
	 * </ul>
	 */
	public ParetoPanel(RNASequence sequence1,RNASequence sequence2,boolean affine,double gapScore,double gapStart) {
		
		setLayout(new BorderLayout());
		top = new JTextArea(4,80);
		top.setToolTipText("This text area shows the configuration details of the current run.");
		top.setEditable(false);
		top.setFont(new Font("Courier",Font.PLAIN,12));
		add(new JScrollPane(top),BorderLayout.NORTH);
		
		// The grid fills left to right in the order of the add calls below: RNA 1, then the plot
		// area, then RNA 2.
		JPanel main = new JPanel(new GridLayout(1,3));
		add(main,BorderLayout.CENTER);
		
		bottom = new JTextArea(7,80);
		bottom.setToolTipText("<html>This text area shows the details of the currently selected solution:"+
			"<ul><li>The first line contains the sequence and structure score.</li>"+
			"<li>In the center there is the sequence-structure alignment of this solution.</li>"+
			"<li>In the last line, the recalculated minimum free energies of the two RNAs, folded into the common consensus structure, is shown.</li></ul></html>");
		bottom.setEditable(false);
		bottom.setFont(new Font("Courier",Font.PLAIN,12));
		add(new JScrollPane(bottom),BorderLayout.SOUTH);
		
		varnaPanel1 = new VARNAPanel();
		varnaPanel1.setToolTipText("This drawing shows the first RNA sequence (\""+sequence1.name+"\") featuring the consensus secondary structure of the current solution.");
		varnaPanel2 = new VARNAPanel();
		varnaPanel2.setToolTipText("This drawing shows the second RNA sequence (\""+sequence2.name+"\") featuring the consensus secondary structure of the current solution.");
		center = new JPanel(new BorderLayout());
		JLabel wait = new JLabel("Compute Pareto-Front...");
		center.add(wait);
		
		main.add(varnaPanel1);
		main.add(center);
		main.add(varnaPanel2);
		
		{
			String text = "Comparing:\n";
			text += "RNA 1: "+sequence1.toString()+"\n"+"RNA 2: "+sequence2.toString()+"\n";
			text += "Use affine gap penalties: "+affine+", ";
			if(affine) {
				text += "gap cost: "+gapScore+", "+"gap opening cost: "+gapStart;
			}
			else {
				text += "uniform gap cost: "+gapScore;
			}
			top.setText(text);
		}
		
		rnaTitle1 = sequence1.name;
		rnaTitle2 = sequence2.name;
		config = new VARNAConfig();
        config._flatExteriorLoop = false;
        config._mainBPStyle = VARNAConfig.BP_STYLE.SIMPLE;
        // Created empty here and passed by reference to the scatter plot; the selection listener
        // maps a solution index to a slider value through it.
        convexhull = new HashMap<>();
	}
	
	
	
	Map<Integer,Integer> convexhull;
	/**
	 * Adds the Pareto front plot.
	 */
	public void initData(ArrayList<Solution> solutions) {
		this.solutions = solutions;
		
		// No solutions?
		if(solutions.size()==0) {
			center.removeAll();
			JLabel error = new JLabel("No alignments found... Maybe some error happened?");
			center.add(error);
			return;
		}
		
		// Create Pareto-front plot
		{
			// Copy objective scores to array
			double[][] points = new double[solutions.size()][];
			for(int i=0;i<points.length;++i) {
				// Each row holds the solution's own values array, not a copy; the axis labels
				// below take index 0 as the sequence score and index 1 as the structure score.
				points[i] = solutions.get(i).values;
			}
			
			// MFE color criterion
			double[] mfe_color = new double[solutions.size()];
			double min = Double.MAX_VALUE;
			// Double.MIN_VALUE is the smallest positive double, so the negated maximum is needed
			// as the starting value for the maximum.
			double max = -Double.MAX_VALUE;
			
			// Get mfe values (invert and clamp negative values to zero)
			for(int i=0;i<mfe_color.length;++i) {
				mfe_color[i] = -solutions.get(i).mfe;
				if(mfe_color[i]<0.0) {
					mfe_color[i] = 0.0;
				}
				if(mfe_color[i]>max) {
					max = mfe_color[i];
				}
				if(mfe_color[i]<min) {
					min = mfe_color[i];
				}
			}
			
			// Normalize to range between 0.5 and 1.0
			if(max>min) {
				for(int i=0;i<mfe_color.length;++i) {
					mfe_color[i] = (mfe_color[i]-min)/(max-min);
					mfe_color[i] *= 0.5;
					mfe_color[i] += 0.5;
				}
			}
			else {
				for(int i=0;i<mfe_color.length;++i) {
					mfe_color[i] = 0.5;
				}
			}
			
			scatterplot = new ScatterPlotPanel("sequence score","structure score",points,mfe_color,convexhull);
			scatterplot.setToolTipText("<html>Scatter plot of all Pareto-optimal solutions.<br>Use the keyboard or mouse to select a solution.</html>");
			scatterplot.setDataPointSelectionListener(new DataPointSelectionListener() {
				@Override
				public void dataPointSelected(int index) {
					// The index refers to the rows of points, which follow the order of solutions,
					// so it selects the matching Solution.
					Solution s = ParetoPanel.this.solutions.get(index);
					StringBuilder text = new StringBuilder();
					// Shown to the user as a 1-based number; Locale.US makes the decimal separator
					// a dot in every locale.
					text.append("Solution #").append(index+1).append(" ");
					text.append("(sequence score: ");
					text.append(String.format(Locale.US,"%.6f",s.values[0]));
					text.append(", structure score: ");
					text.append(String.format(Locale.US,"%.6f",s.values[1]));
					text.append("):\n\n");
					text.append(s.sequence_a).append("\n");
					text.append(s.sequence_b).append("\n");
					text.append(s.structure).append("\n\n");
					text.append("Minimum Free Energy 1: ");
					text.append(String.format(Locale.US,"%.2f",s.mfe_a)).append(" kcal/mol");
					text.append(", Minimum Free Energy 2: ");
					text.append(String.format(Locale.US,"%.2f",s.mfe_b)).append(" kcal/mol");
					
					bottom.setText(text.toString());
					
					setRNA(varnaPanel1,rnaTitle1,s.sequence_a,s.structure);
					setRNA(varnaPanel2,rnaTitle2,s.sequence_b,s.structure);
					
					
					// A point with no entry in convexhull hides the slider, and a point with an
					// entry moves the slider to the mapped value.
					if(slidercomponent!=null) {
						if(!convexhull.containsKey(index)) {
							slidercomponent.hideMe();
						}
					}
					if(slidercomponent!=null) {
						if(convexhull.containsKey(index)) {
							slidercomponent.setValue(convexhull.get(index));
						}
					}
					
				}
			});
			scatterplot.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mouseClicked(MouseEvent e) {
	                super.mouseClicked(e);
	                // A negative result means no data point lies within 5.0 of the click, so
	                // clicking empty space hides the slider.
	                if(scatterplot.getNearestDataPointNode(e.getX(), e.getY(),5.0)<0) {
	                	slidercomponent.hideMe();
	                }
	            }
	        }); 
		}
		
		
		center.removeAll();
		center.add(scatterplot,BorderLayout.CENTER);
		slidercomponent = new HidingSliderComponent(solutions,scatterplot,this);
		center.add(slidercomponent,BorderLayout.SOUTH);
		// The middle column's children were replaced after it was laid out, so it must be
		// revalidated to show the plot and slider.
		center.validate();
		// Runs last, after the slider exists, so the first solution is selected while every
		// listener dependency is in place.
		scatterplot.selectDataPointNode(0);
	}
	
	/**
	 * Draws only the ungapped bases of one aligned row; structure must be at least as long as
	 * sequence. Example: "AC-G" with "(..)" keeps A, C and G with "(", "." and ")", giving "ACG"
	 * and "(.)".
	 */
	protected void setRNA(VARNAPanel _vp,String title,String sequence,String structure) {
		// Remove the dashes
		int length = 0;
		for(int i=0;i<sequence.length();++i) {
			if(sequence.charAt(i)!='-') {
				length++;
			}
		}
		
		char[] seq = new char[length];
		char[] str = new char[length];
		
		int p=0;
		for(int i=0;i<sequence.length();++i) {
			if(sequence.charAt(i)!='-') {
				seq[p] = sequence.charAt(i);
				str[p] = structure.charAt(i);
				p++;
			}
		}
		
		// Create the RNA
		try {
			RNA r = new RNA(title);
			r.setRNA(new String(seq),new String(str));
        	r.drawRNARadiate(config);
        	for(int i=0;i<r.getSize();++i) {
        		Point2D.Double coord = r.getCoords(i);
        		// Negating y mirrors the radiate layout vertically before it is shown.
        		r.setCoord(i,coord.x,-coord.y);
        	}
			
			// Display in VARNA component
        	_vp.showRNA(r,config);
        	
        	_vp.repaint();
		} catch (Exception e1) {
			// Any failure while building or showing the RNA goes to an error dialog with the
			// exception's message, and the panel keeps its previous drawing.
			JOptionPane.showMessageDialog(_vp,
				      e1.getMessage(),
				      "Error",
				      JOptionPane.ERROR_MESSAGE);
		}
	}



	/**
	 * scatterplot is assigned only when initData gets at least one solution; calling this method
	 * earlier dereferences null.
	 */
	public void selectDataPointNodeRelative(int r) {
		this.scatterplot.selectDataPointNodeRelative(r);
		
	}
}
