package de.tortero.inkombio.pareto;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Main class of RNA-Pareto.
 */
public class RNAPareto {

	/// Copyright message.
	public static final String copyrightMessage = 
		"<html>"+
			"<u><i>RNA-Pareto %s</i></u><br>"+
			"<br>"+
			"This program is written by Alex Sample at Example University, 12345 Exampletown. <br>"+
			"It comes in binary format for Ubuntu Linux, Windows XP/7 and Mac, as well as source code.<br>"+
			"It is free software under the terms of the GNU GPLv3 license.<br>"+
			"<br>"+
			"<br>"+
			"Use of third party software:<ul>"+
				"<li>The calculation of the base pair probabilities and the minimum free energies is done by<br>"+
					"<i>ViennaRNA Package</i> (<a href=\"http://www.tbi.univie.ac.at/~ronny/RNA/\">http://www.tbi.univie.ac.at/~ronny/RNA/</a>)</li>"+
				"<li>The drawing of the RNAs is done by<br>"+
					"<i>VARNA: Visualization Applet for RNA</i> (<a href=\"http://varna.lri.fr/\">http://varna.lri.fr/</a>)</li>"+
				"</ul>"+
			"<br>"+
			"References:<ul>"+
				"<li>Sample, A., Doe, J., and Roe, R. A. (2013). <i>Structural RNA alignment by multi-objective optimization</i>.<br>"+
					"Bioinformatics.</li>"+
				"<li>Sample, A., Doe, J., and Roe, R. (2012). <i>Pareto-optimal RNA sequence-structure alignments</i>.<br>"+
					"In 9th International Workshop on Computational Systems Biology 2012 (WCSB 2012), pages 83–86, Ulm, Germany.</li>"+
				"<li>Brown, B., Green, G. H., Black, C. D., White, W., Gray, F., Stone, S. P., and Hill, H. L. (2011).<br>"+
					"<i>ViennaRNA Package 2.0</i>. Algorithms for Molecular Biology, 6(26).</li>"+
				"<li>Field, K., Wood, A., and Lake, Y. (2009). <i>VARNA: Interactive drawing and editing of the RNA secondary structure</i>.<br>Bioinformatics, 25(15), 1974–1975.</li>"+
				"</ul>"+
			"<br>"+
			"Homepage: <a href=\"http://sysbio.example?Software\">http://sysbio.example?Software</a><br>"+
			"<br>"+
			"Contact: <a href=\"mailto:contact@rnapareto.example\">contact@rnapareto.example</a><br>"+
			"<br>"+
			"<hr />"+
			"<center><table border=\"0\">"+
				"<tr><td rowspan=\"5\" valign=\"top\">Control keys:</td><td>Ctrl+Up</td><td>Select previous data point</td><td>&nbsp;</td><td>Ctrl+PgUp</td><td>Switch to previous tab</td></tr>"+
				"<tr><td>Ctrl+Down</td><td>Select next data point</td><td>&nbsp;</td><td>Ctrl+PgDown</td><td>Switch to next tab</td></tr>"+
				"<tr><td>Ctrl+Home</td><td>Select first data point</td><td>&nbsp;</td><td>Ctrl+W</td><td>Close current tab</td></tr>"+
				"<tr><td>Ctrl+End</td><td>Select last data point</td><td>&nbsp;</td><td>Ctrl+Q</td><td>Quit program</td></tr>"+
				"<tr><td>Mouseclick</td><td>Select data point</td><td>&nbsp;</td><td>Mousewheel</td><td>Switch between data points</td></tr>"+
				"</table></center>"+
			"</html>";
	
	// Load the shared library for the C interaction.
	
	/// Determines whether the shared library could be loaded.
	public static final boolean libraryPresent;
	/// Stores the name of the shared library.
	public static final String libraryFileName;
	static {
		// Runs before main, so libraryPresent is already known before any native method is called.
		boolean success = true;
		// At first, look on library path of the current dir
		try {
			// System.load needs an absolute path. mapLibraryName adds the platform prefix and
			// suffix, for example "librna-pareto.so" on Linux or "rna-pareto.dll" on Windows.
			System.load(System.getProperty("user.dir") + System.getProperty("file.separator")+System.mapLibraryName("rna-pareto"));
		}
		// Then, look in usual directories. If this fails, then success if false.
		catch(java.lang.UnsatisfiedLinkError e) {
			try {
				// Falls back to searching java.library.path.
				System.loadLibrary("rna-pareto");
			}
			catch(java.lang.UnsatisfiedLinkError f) {
				success = false;
			}
		}
		libraryPresent = success;
		// The platform file name is kept for the error message in main.
		libraryFileName = System.mapLibraryName("rna-pareto");
	
	
		// Set the system look and feel.
		String systemLookAndFeel = UIManager.getSystemLookAndFeelClassName();
	    try {
	        UIManager.setLookAndFeel(systemLookAndFeel);
	    } catch (Exception e) {
	    	System.err.println("Info: Java System look and feel ("+systemLookAndFeel+") could not be set.");
		}
	}
	
	/**
	 * Nativly implemented function that calls the C code for Pareto-optimal RNA
	 * sequence-structure alignments.
	 * 
	 * @param seqA
	 * @param seqB
	 * @param useAffine True => use affine gap penalty
	 * @param gapCost Affine gap cost
	 * @param gapOpeningCost Gap opening cost
	 * @return Set of Pareto-optimal solutions.
	 */
	public native static Solution[] getParetoAlignments( String seqA,
            String seqB, boolean useAffine, double gapCost, double gapOpeningCost);
	
	/**
	 * Nativly implemented function that returns the version of RNA-Pareto.
	 * @return Current version of RNA-Pareto.
	 */
	public native static String getVersion();
	
	/**
	 * Main function of RNA-Pareto.
	 * 
	 * Starts the Java GUI.
	 * 
	 * This program has been called like this:
	 * <ul>
	 * <li>java -jar RNAPareto</li>  - Load the graphical user interface
	 * </ul>
	 * @param args Command line arguments (unused).
	 */
	public static void main(String[] args)  {
		// Without the library, every native call would throw UnsatisfiedLinkError, so the program
		// exits with status 1 after the dialog.
		if(!libraryPresent) {
			String message =
				"Error: The shared library '"+libraryFileName+"' could not be loaded!\n\n"+
				"It has to be present in either the same directory as the jar file or in 'java.library.path'.\n"+
				"Please contact contact@rnapareto.example for help!";
			JOptionPane.showMessageDialog(null,message,"RNAPareto : Error",JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

			MainWindow f = new MainWindow();
			f.setVisible(true);
			// Maximizing is applied after the window has been shown.
			f.setExtendedState(f.getExtendedState()|JFrame.MAXIMIZED_BOTH);
		
	}
	
	/**
	 * Read a FASTA file.
	 * 
	 * @param fileName The name of the file
	 * @return The sequences in the file
	 * @throws FileNotFoundException
	 */
	public static List<RNASequence> readFastaFile(String fileName) throws FileNotFoundException {
		ArrayList<RNASequence> ret = new ArrayList<>();
		// A missing file throws FileNotFoundException to the caller. Later read errors are only
		// printed, and the sequences read so far are returned.
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try (br) {
			String name = null;
			StringBuilder sequence = new StringBuilder();
			String line;
			// The loop runs once more with a null line so the last sequence gets added.
			do {
				line = br.readLine();
				// Header lines are recognized even with leading whitespace.
				if(line==null || line.trim().startsWith(">")) {
					// Add sequence read so far to return list
					if(sequence.length()>0) {
						// Only A, C, G, U and T in either case are kept. A sequence that appears
						// before any header gets a null name.
						ret.add(new RNASequence(name,sequence.toString().replaceAll("[^ACGUTacgut]", "")));
					}
					// Read title of new sequence
					if(line!=null) name = line.trim().substring(1).trim();
					// Clear sequence string
					sequence.setLength(0);
				}
				else
					sequence.append(line);
			}
			while(line!=null);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		return ret;
	}
}
