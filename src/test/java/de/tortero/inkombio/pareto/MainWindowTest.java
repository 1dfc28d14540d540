/*
 * Drives MainWindow through its package-private compare and controlKey, sending synthetic Ctrl key
 * presses on the event thread with invokeAndWait so they run in order with other Swing work. The
 * test checks that comparisons open as tabs with the newest one selected, that arrow, Home and End
 * keys move through the plot of the selected tab, that Page keys wrap between tabs, that an empty
 * comparison ignores keys, and that Close tab removes the selected tab.
 */
package de.tortero.inkombio.pareto;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainWindowTest {

	private static void press(MainWindow window, int key) throws Exception {
		// Using window.tabs as the source makes getRoot return the window, so controlKey's filter
		// lets the event through.
		SwingUtilities.invokeAndWait(() -> window.controlKey(new KeyEvent(window.tabs, KeyEvent.KEY_PRESSED, 0,
				InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
	}

	private static ParetoPanel tab(MainWindow window, int index) {
		return (ParetoPanel) window.tabs.getComponentAt(index);
	}

	@Test
	public void comparisonsOpenInTabsAndKeysSelectPointsAndTabs() throws Exception {
		MainWindow window = new MainWindow();
		// Pressed before any tab exists, this exercises the null guard in MainWindow.
		press(window, KeyEvent.VK_DOWN);
		RNASequence a = new RNASequence("a", RNAParetoTest.A), b = new RNASequence("b", RNAParetoTest.B);
		SwingUtilities.invokeAndWait(() -> {
			window.compare(a, b, false, 1.0, 2.0);
			window.compare(b, a, true, 0.5, 1.0);
		});
		assertEquals("b vs. a", window.tabs.getTitleAt(window.tabs.getSelectedIndex()));
		// Waits at most 100 times 100 ms, about 10 s, for both background computations to finish.
		for (int i = 0; i < 100 && (tab(window, 0).scatterplot == null || tab(window, 1).scatterplot == null); i++)
			Thread.sleep(100);

		ScatterPlotPanel plot = tab(window, 1).scatterplot;
		assertEquals(0, plot.currentlySelected);
		press(window, KeyEvent.VK_END);
		int last = plot.currentlySelected;
		press(window, KeyEvent.VK_UP);
		assertEquals(last - 1, plot.currentlySelected);
		press(window, KeyEvent.VK_DOWN);
		// From last - 1, the first Down returns to last and the second must stay there.
		press(window, KeyEvent.VK_DOWN);
		assertEquals(last, plot.currentlySelected);
		press(window, KeyEvent.VK_HOME);
		assertEquals(0, plot.currentlySelected);

		// With two tabs and tab 1 selected, (1 + 1 + 2) % 2 = 0; Page Up from 0 gives (0 - 1 + 2)
		// % 2 = 1.
		press(window, KeyEvent.VK_PAGE_DOWN);
		assertEquals(0, window.tabs.getSelectedIndex());
		press(window, KeyEvent.VK_PAGE_UP);
		assertEquals(1, window.tabs.getSelectedIndex());

		// A comparison that found no solution ignores the keys.
		ParetoPanel empty = new ParetoPanel(a, b, false, 1.0, 2.0);
		SwingUtilities.invokeAndWait(() -> {
			empty.initData(new ArrayList<>());
			window.tabs.addTab("empty", empty);
			window.tabs.setSelectedComponent(empty);
		});
		press(window, KeyEvent.VK_DOWN);

		// Menu 0, item 1 is Close tab; it removes the selected empty tab and leaves two tabs.
		SwingUtilities.invokeAndWait(() -> window.getJMenuBar().getMenu(0).getItem(1).doClick());
		assertEquals(2, window.tabs.getTabCount());
		assertEquals(tab(window, 1), window.tabs.getSelectedComponent());
		window.dispose();
	}
}
