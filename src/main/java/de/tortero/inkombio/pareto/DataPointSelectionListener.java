package de.tortero.inkombio.pareto;

/**
 * Gets told which data point of a scatter plot has been selected.
 */
public interface DataPointSelectionListener {
	void dataPointSelected(int index);
}
