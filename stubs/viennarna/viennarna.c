/*
 * Stand-in for the ViennaRNA Package (see viennarna.h): McCaskill-style inside and outside
 * partition sums over the plain energy model.
 */
#include <ctype.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "viennarna.h"

/* RT at 37 degrees Celsius in kcal/mol. */
#define KT 0.61632

static char base(char c) {
	c = toupper((unsigned char) c);
	return c == 'T' ? 'U' : c;
}

/* The energy of a pair of the nucleotides x and y, 0 where they cannot pair. */
static double pair_energy(char x, char y) {
	char pair[3] = { base(x), base(y), 0 };
	if (!strcmp(pair, "GC") || !strcmp(pair, "CG"))
		return -3.0;
	if (!strcmp(pair, "AU") || !strcmp(pair, "UA"))
		return -2.0;
	if (!strcmp(pair, "GU") || !strcmp(pair, "UG"))
		return -1.0;
	return 0.0;
}

/* The Boltzmann weight of the pair (i,j), 1-based, 0 where it is not allowed. */
static long double weight(const char *seq, int i, int j) {
	double e = j - i >= 4 ? pair_energy(seq[i - 1], seq[j - 1]) : 0.0;
	return e < 0 ? expl(-e / KT) : 0.0L;
}

double *vrna_bpp(const char *seq) {
	int n = strlen(seq), w = n + 2;
	/* Q(i,j): all structures of i..j, Q(i,i-1) = 1; Qb(i,j): those in which i pairs with j.
	 * Qo and Qbo are their outside sums. long double, since the sums of a few hundred
	 * nucleotides overflow a double. */
	long double *Q = calloc((size_t) w * w, sizeof *Q), *Qb = calloc((size_t) w * w, sizeof *Qb);
	long double *Qo = calloc((size_t) w * w, sizeof *Qo), *Qbo = calloc((size_t) w * w, sizeof *Qbo);
	double *P = calloc((size_t) (n + 1) * (n + 1), sizeof *P);
#define I(i, j) ((i) * w + (j))
	for (int d = 0; d <= n; d++)
		for (int i = 1, j = d; j <= n; i++, j++) {
			if (d == 0) {
				Q[I(i, j)] = 1;
				continue;
			}
			Qb[I(i, j)] = weight(seq, i, j) * Q[I(i + 1, j - 1)];
			long double q = Q[I(i, j - 1)];
			for (int k = i; k <= j - 4; k++)
				q += Q[I(i, k - 1)] * Qb[I(k, j)];
			Q[I(i, j)] = q;
		}
	Qo[I(1, n)] = 1;
	for (int d = n; d >= 1; d--)
		for (int i = 1, j = d; j <= n; i++, j++) {
			long double o = Qo[I(i, j)];
			Qo[I(i, j - 1)] += o;
			for (int k = i; k <= j - 4; k++) {
				Qo[I(i, k - 1)] += o * Qb[I(k, j)];
				Qbo[I(k, j)] += o * Q[I(i, k - 1)];
			}
			if (Qb[I(i, j)] > 0) {
				Qo[I(i + 1, j - 1)] += Qbo[I(i, j)] * weight(seq, i, j);
				P[i * (n + 1) + j] = Qb[I(i, j)] * Qbo[I(i, j)] / Q[I(1, n)];
			}
		}
#undef I
	free(Q);
	free(Qb);
	free(Qo);
	free(Qbo);
	return P;
}

double vrna_eval(const char *seq, const char *structure) {
	int n = strlen(structure), top = 0;
	int *open = malloc((n + 1) * sizeof *open);
	double e = 0.0;
	for (int j = 0; j < n; j++)
		if (structure[j] == '(')
			open[top++] = j;
		else if (structure[j] == ')')
			e += pair_energy(seq[open[--top]], seq[j]);
	free(open);
	return e;
}
