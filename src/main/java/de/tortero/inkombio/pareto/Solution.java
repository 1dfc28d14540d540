/*
 * Holds one candidate with its objective values, two sequences, a structure and two energies whose
 * mean is kept as mfe; max picks the better of two candidates under weights d.
 */
package de.tortero.inkombio.pareto;

public class Solution {
	public final double[] values;
	public final double mfe;
	public final double mfe_a, mfe_b;
	public final String sequence_a, sequence_b;
	public final String structure;

	public Solution(double[] values, String sequence_a, String sequence_b,
			String structure, double mfe_a, double mfe_b) {
		this.values = values;
		this.sequence_a = sequence_a;
		this.sequence_b = sequence_b;
		this.structure = structure;
		this.mfe_a = mfe_a;
		this.mfe_b = mfe_b;
		this.mfe = (mfe_a + mfe_b) / 2.;
	}

	public static Solution max(Solution a, Solution b, double[] d) {
		double sum_a = 0, sum_b = 0;
		for (int i = 0; i < d.length; i++) {
			sum_a += a.values[i] * d[i];
			sum_b += b.values[i] * d[i];
		}
		// Only the first d.length values are weighed; a tie returns b.
		if (sum_a > sum_b)
			return a;
		return b;
	}
}
