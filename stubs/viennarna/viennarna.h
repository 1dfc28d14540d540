/*
 * Stand-in for the ViennaRNA Package, which no package registry here serves: just the two calls
 * that RNA-Pareto makes, on a plain energy model. Pairs GC/CG -3.0, AU/UA -2.0 and GU/UG
 * -1.0 kcal/mol (case-insensitive, T as U), at least 3 unpaired bases inside a pair, no
 * pseudoknots; a structure's energy is the sum of its pairs' energies.
 */
#ifndef VIENNARNA_H
#define VIENNARNA_H

/*
 * The Boltzmann probabilities of the base pairs of seq at 37 degrees Celsius: a matrix P of
 * (n+1)*(n+1) entries for n nucleotides, where P[i*(n+1)+j] is the probability of the pair
 * (i,j), 1 <= i < j <= n. The caller frees it.
 */
double *vrna_bpp(const char *seq);

/* The free energy in kcal/mol of seq folded into the dot-bracket structure. */
double vrna_eval(const char *seq, const char *structure);

#endif
