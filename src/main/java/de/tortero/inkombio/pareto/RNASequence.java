package de.tortero.inkombio.pareto;

/**
 * A named RNA sequence, as read from a FASTA file.
 */
public class RNASequence {
	/// Name of the sequence (the FASTA header).
	public final String name;
	/// The nucleotides.
	public final String sequence;

	public RNASequence(String name, String sequence) {
		this.name = name;
		this.sequence = sequence;
	}

	@Override
	public String toString() {
		return name + " (" + sequence.length() + " nt)";
	}
}
