/*
 * Tests RNAPareto's FASTA reader and its Pareto alignment search. The front checks recompute each
 * alignment's sequence score on their own and require well-formed rows and structure, strictly
 * falling sequence scores, and that no member is dominated by another.
 */
package de.tortero.inkombio.pareto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class RNAParetoTest {

	/**
	 * A mixes lower and upper case and holds a T, so the scorer below must fold case and match T
	 * with U.
	 */
	static final String A = "gggcgaaagcccAUAGGAAACCTAT", B = "GGCCGAUAGGUCCAAAGGACGCCUU";

	@Test
	public void readsFastaFile() throws Exception {
		File file = File.createTempFile("rna", ".fa");
		file.deleteOnExit();
		// Per the assertions, the lines "ACGU" and "acgt NN" join to "ACGUacgt" with their case
		// kept, the space after '>' is dropped from the name, and the indented ">second" still
		// starts a record.
		Files.writeString(file.toPath(), "> first one\nACGU\nacgt NN\n  >second\nGGAUCC\n");
		List<RNASequence> sequences = RNAPareto.readFastaFile(file.getPath());
		assertEquals(2, sequences.size());
		assertEquals("first one", sequences.get(0).name);
		assertEquals("ACGUacgt", sequences.get(0).sequence);
		assertEquals("second (6 nt)", sequences.get(1).toString());
	}

	@Test(expected = FileNotFoundException.class)
	public void missingFastaFileThrows() throws Exception {
		RNAPareto.readFastaFile("no/such/file.fa");
	}

	@Test
	public void identicalSequencesAlignWithoutGaps() {
		// A score equal to the length means every column matched, so the best alignment has no
		// gap.
		Solution best = RNAPareto.getParetoAlignments(B, B, false, 1.0, 2.0)[0];
		assertEquals(B.length(), best.values[0], 1e-9);
		assertEquals(B, best.sequence_a);
		assertEquals(B, best.sequence_b);
	}

	@Test
	public void frontIsParetoOptimalWithUniformAndAffineGaps() {
		checkFront(false, 0.5, 1.0);
		checkFront(true, 0.5, 1.0);
	}

	private static void checkFront(boolean affine, double gapCost, double gapOpeningCost) {
		Solution[] front = RNAPareto.getParetoAlignments(A, B, affine, gapCost, gapOpeningCost);
		// More than one member means there is a real trade-off between the two scores.
		assertTrue(front.length > 1);
		for (int f = 0; f < front.length; f++) {
			Solution s = front[f];
			assertEquals(s.sequence_a.length(), s.sequence_b.length());
			assertEquals(s.sequence_a.length(), s.structure.length());
			assertEquals(A, s.sequence_a.replace("-", ""));
			assertEquals(B, s.sequence_b.replace("-", ""));
			assertEquals(sequenceScore(s, affine, gapCost, gapOpeningCost), s.values[0], 1e-9);
			assertBalanced(s.sequence_a, s.structure);
			assertBalanced(s.sequence_b, s.structure);
			if (f > 0)
				assertTrue(front[f - 1].values[0] > s.values[0]);
			for (Solution t : front)
				assertFalse(t != s && t.values[0] >= s.values[0] - 1e-9 && t.values[1] >= s.values[1] - 1e-9);
		}
	}

	/**
	 * Adds 1 for each column whose letters match regardless of case, or that pairs T or U with T
	 * or U; mismatches add 0. Each gap column costs gapCost, plus gapOpeningCost when affine and
	 * the gapped row's previous character is not '-'. Example with affine 0.5 and 1.0, row "A--C":
	 * the first gap costs 1.5 and the second 0.5, for -2.0.
	 */
	private static double sequenceScore(Solution s, boolean affine, double gapCost, double gapOpeningCost) {
		double score = 0;
		for (int c = 0; c < s.sequence_a.length(); c++) {
			char a = s.sequence_a.charAt(c), b = s.sequence_b.charAt(c);
			if (a == '-' || b == '-') {
				// A gap in column 0 has no predecessor; 'x' makes it count as opening a gap.
				char before = c == 0 ? 'x' : (a == '-' ? s.sequence_a : s.sequence_b).charAt(c - 1);
				score -= gapCost + (affine && before != '-' ? gapOpeningCost : 0);
			} else if (Character.toUpperCase(a) == Character.toUpperCase(b)
					|| "TUut".indexOf(a) >= 0 && "TUut".indexOf(b) >= 0) {
				score += 1;
			}
		}
		return score;
	}

	/**
	 * Counts brackets only in columns where the row has a nucleotide, so the structure must stay
	 * balanced, never closing more than it has opened, when restricted to each sequence alone.
	 */
	private static void assertBalanced(String row, String structure) {
		int open = 0;
		for (int c = 0; c < row.length(); c++)
			if (row.charAt(c) != '-') {
				open += structure.charAt(c) == '(' ? 1 : structure.charAt(c) == ')' ? -1 : 0;
				assertTrue(open >= 0);
			}
		assertEquals(0, open);
	}
}
