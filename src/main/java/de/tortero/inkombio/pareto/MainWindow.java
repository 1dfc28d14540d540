/*
 * Builds the application frame and its File and Help menus. Opening a FASTA file leads to a dialog
 * that picks two sequences and the gap costs; compare then adds a tab and computes the Pareto
 * alignments on a SwingWorker, handing the result to that tab's ParetoPanel once it finishes. A
 * key dispatcher registered in the constructor turns Ctrl with the arrow, Home, End and Page keys
 * into moves between data points of the current tab or between tabs. The tabs pane is the state
 * these paths share, and the key handling casts whatever tab is selected to ParetoPanel.
 */
package de.tortero.inkombio.pareto;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * The main window of RNA-Pareto: one tab for each comparison of two RNAs.
 */
public class MainWindow extends JFrame {

	/// A step that reaches the first or last data point from anywhere, without int overflow.
	private static final int FAR = Integer.MAX_VALUE / 2;

	/// One tab for each comparison.
	JTabbedPane tabs = new JTabbedPane();

	public MainWindow() {
		super("RNA-Pareto " + RNAPareto.getVersion());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1200, 800);
		add(tabs);

		JMenu file = new JMenu("File");
		// Each item gets Ctrl plus the given key as its accelerator; About passes 0 and so gets
		// none.
		file.add(menuItem("Open FASTA file...", KeyEvent.VK_O, e -> openFastaFile()));
		file.add(menuItem("Close tab", KeyEvent.VK_W, e -> closeTab()));
		file.add(menuItem("Quit", KeyEvent.VK_Q, e -> System.exit(0)));
		JMenu help = new JMenu("Help");
		help.add(menuItem("About", 0, e -> JOptionPane.showMessageDialog(this,
				String.format(RNAPareto.copyrightMessage, RNAPareto.getVersion()), "About RNA-Pareto",
				JOptionPane.INFORMATION_MESSAGE)));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(file);
		menuBar.add(help);
		setJMenuBar(menuBar);

		// The control keys act before any component of this window sees them, so the text
		// areas and scroll panes of a tab cannot take them.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::controlKey);
	}

	private static JMenuItem menuItem(String text, int key, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		if (key != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
		item.addActionListener(action);
		return item;
	}

	/**
	 * Returning true tells the focus manager the event is consumed, so the focused component never
	 * sees it; false lets normal dispatch go on. It is package-private so tests can call it
	 * directly.
	 */
	boolean controlKey(KeyEvent e) {
		// The dispatcher is registered with the global focus manager, so events of other windows
		// must be filtered out here. The modifiers must equal Ctrl exactly, so Ctrl+Shift+Up or
		// Ctrl+Alt+Up falls through untouched.
		if (SwingUtilities.getRoot(e.getComponent()) != this || e.getID() != KeyEvent.KEY_PRESSED
				|| e.getModifiersEx() != InputEvent.CTRL_DOWN_MASK)
			return false;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_UP:
			selectDataPointNodeRelative(-1);
			return true;
		case KeyEvent.VK_DOWN:
			selectDataPointNodeRelative(1);
			return true;
		case KeyEvent.VK_HOME:
			// Home and End reuse relative stepping with a step of FAR toward the first or last
			// data point.
			selectDataPointNodeRelative(-FAR);
			return true;
		case KeyEvent.VK_END:
			selectDataPointNodeRelative(FAR);
			return true;
		case KeyEvent.VK_PAGE_UP:
			switchTab(-1);
			return true;
		case KeyEvent.VK_PAGE_DOWN:
			switchTab(1);
			return true;
		default:
			return false;
		}
	}

	/// Does nothing while no tab is open, or the current one is computing or found no solution.
	private void selectDataPointNodeRelative(int r) {
		// The cast holds because compare adds only ParetoPanels; with no tab open,
		// getSelectedComponent returns null.
		ParetoPanel panel = (ParetoPanel) tabs.getSelectedComponent();
		if (panel != null && panel.scatterplot != null)
			panel.selectDataPointNodeRelative(r);
	}

	private void switchTab(int r) {
		int count = tabs.getTabCount();
		// Adding count before the modulo keeps the index non-negative: with 3 tabs and tab 0
		// selected, Page Up gives (0 - 1 + 3) % 3 = 2, the last tab, and Page Down from tab 2
		// gives (2 + 1 + 3) % 3 = 0.
		if (count > 0)
			tabs.setSelectedIndex((tabs.getSelectedIndex() + r + count) % count);
	}

	private void closeTab() {
		// The selected index is -1 when no tab is open, so the shortcut then does nothing.
		if (tabs.getSelectedIndex() >= 0)
			tabs.remove(tabs.getSelectedIndex());
	}

	private void showError(String message) {
		JOptionPane.showMessageDialog(this, message, "RNAPareto : Error", JOptionPane.ERROR_MESSAGE);
	}

	private void openFastaFile() {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		List<RNASequence> sequences;
		try {
			// Only FileNotFoundException is turned into a dialog here; any other exception from
			// reading propagates.
			sequences = RNAPareto.readFastaFile(chooser.getSelectedFile().getPath());
		} catch (FileNotFoundException e) {
			showError("The file could not be read: " + e.getMessage());
			return;
		}
		if (sequences.isEmpty()) {
			showError("The file holds no sequence.");
			return;
		}

		RNASequence[] choices = sequences.toArray(new RNASequence[0]);
		JComboBox<RNASequence> rna1 = new JComboBox<>(choices);
		JComboBox<RNASequence> rna2 = new JComboBox<>(choices);
		// The second box defaults to the second sequence, or to the first when the file holds just
		// one: min(1, 1 - 1) = 0.
		rna2.setSelectedIndex(Math.min(1, choices.length - 1));
		JCheckBox affine = new JCheckBox("Use affine gap penalties");
		JTextField gapCost = new JTextField("1.0");
		JTextField gapOpeningCost = new JTextField("2.0");
		// The option pane shows strings as labels and components as themselves, in this order.
		Object[] form = { "RNA 1:", rna1, "RNA 2:", rna2, affine, "Gap cost:", gapCost,
				"Gap opening cost (affine only):", gapOpeningCost };
		if (JOptionPane.showConfirmDialog(this, form, "Compare two RNAs", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		try {
			// Both costs are parsed even when affine gaps are off, so an unparsable opening cost
			// also rejects a non-affine comparison.
			compare((RNASequence) rna1.getSelectedItem(), (RNASequence) rna2.getSelectedItem(), affine.isSelected(),
					Double.parseDouble(gapCost.getText().trim()), Double.parseDouble(gapOpeningCost.getText().trim()));
		} catch (NumberFormatException e) {
			showError("The gap cost is not a number: " + e.getMessage());
		}
	}

	/**
	 * Adds a tab for the two sequences and computes their Pareto front in the background.
	 */
	void compare(RNASequence seq1, RNASequence seq2, boolean affine, double gapCost, double gapOpeningCost) {
		// The tab appears at once, before any result exists; its scatterplot stays null until
		// initData runs.
		ParetoPanel panel = new ParetoPanel(seq1, seq2, affine, gapCost, gapOpeningCost);
		tabs.addTab(seq1.name + " vs. " + seq2.name, panel);
		tabs.setSelectedComponent(panel);
		// doInBackground runs off the event thread, while done runs on it, so initData and the tab
		// removal both happen on the event thread.
		new SwingWorker<Solution[], Void>() {
			@Override
			protected Solution[] doInBackground() {
				return RNAPareto.getParetoAlignments(seq1.sequence, seq2.sequence, affine, gapCost, gapOpeningCost);
			}

			@Override
			protected void done() {
				try {
					// get does not block here because done runs only after the computation has
					// finished; the array is copied into an ArrayList for initData.
					panel.initData(new ArrayList<>(Arrays.asList(get())));
				} catch (InterruptedException | ExecutionException e) {
					// A failed computation removes its own tab; for an ExecutionException the
					// cause is the exception thrown by getParetoAlignments.
					tabs.remove(panel);
					showError("The alignments could not be computed: " + e.getCause());
				}
			}
		}.execute();
	}
}
