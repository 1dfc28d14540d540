/*
 * Native part of RNA-Pareto: all Pareto-optimal sequence-structure alignments of two RNAs, with
 * the sequence score and the structure score as the two objectives, both maximised.
 */
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "viennarna.h"

/* The state of an alignment by its last column: a_i with b_k, a_i with a gap, a gap with b_k. */
enum { MATCH, GAP_B, GAP_A, STATES };

/* A non-dominated score pair, with the state and index of the entry it extends in the cell before. */
typedef struct {
	double seq, str;
	int state, index;
} Entry;

/* A sequence's chance of each base to be paired to the right (L), to the left (R) or unpaired (U). */
typedef struct {
	double *P, *L, *R, *U;
} Profile;

static Profile profile(const char *s, int n) {
	Profile p = { vrna_bpp(s), calloc(n + 1, sizeof(double)), calloc(n + 1, sizeof(double)),
			calloc(n + 1, sizeof(double)) };
	for (int i = 1; i <= n; i++)
		for (int j = i + 1; j <= n; j++) {
			p.L[i] += p.P[i * (n + 1) + j];
			p.R[j] += p.P[i * (n + 1) + j];
		}
	for (int i = 1; i <= n; i++)
		p.U[i] = 1 - p.L[i] - p.R[i];
	return p;
}

static void free_profile(Profile p) {
	free(p.P);
	free(p.L);
	free(p.R);
	free(p.U);
}

static int same_letter(char x, char y) {
	x = toupper((unsigned char) x);
	y = toupper((unsigned char) y);
	return x == y || (x == 'T' && y == 'U') || (x == 'U' && y == 'T');
}

/* A score to 9 decimals, so that sums that differ only by rounding count as equal. */
static double rounded(double score) {
	return round(score * 1e9);
}

/* Highest sequence score first, then highest structure score. */
static int compare_entries(const void *x, const void *y) {
	const Entry *a = x, *b = y;
	if (rounded(a->seq) != rounded(b->seq))
		return rounded(a->seq) < rounded(b->seq) ? 1 : -1;
	return (rounded(a->str) < rounded(b->str)) - (rounded(a->str) > rounded(b->str));
}

/* Keeps the non-dominated entries of e, one for each distinct score pair, highest sequence score
 * first, and returns how many. */
static int pareto(Entry *e, int count) {
	qsort(e, count, sizeof *e, compare_entries);
	int kept = 0;
	for (int x = 0; x < count; x++)
		if (kept == 0 || rounded(e[x].str) > rounded(e[kept - 1].str))
			e[kept++] = e[x];
	return kept;
}

/* Makes room for size more entries in *e, which holds used of *capacity. */
static void reserve(Entry **e, size_t *capacity, size_t used, size_t size) {
	if (used + size > *capacity) {
		*capacity = 2 * (used + size);
		*e = realloc(*e, *capacity * sizeof **e);
	}
}

JNIEXPORT jobjectArray JNICALL Java_de_tortero_inkombio_pareto_RNAPareto_getParetoAlignments(JNIEnv *env,
		jclass cls, jstring seqA, jstring seqB, jboolean useAffine, jdouble gapCost, jdouble gapOpeningCost) {
	const char *a = (*env)->GetStringUTFChars(env, seqA, NULL), *b = (*env)->GetStringUTFChars(env, seqB, NULL);
	int n = strlen(a), m = strlen(b), width = m + 1, cells = (n + 1) * width;
	double opening = useAffine ? gapOpeningCost : 0.0;
	Profile pa = profile(a, n), pb = profile(b, m);

	/* The entries of cell (i,k) in state s are pool[start[s][c]] .. pool[start[s][c] + count[s][c] - 1],
	 * c = i * width + k. */
	int *start[STATES], *count[STATES];
	for (int s = 0; s < STATES; s++) {
		start[s] = calloc(cells, sizeof(int));
		count[s] = calloc(cells, sizeof(int));
	}
	Entry *pool = malloc(sizeof *pool), *cand = NULL;
	size_t poolSize = 1, poolCapacity = 1, candCapacity = 0;
	pool[0] = (Entry) { 0.0, 0.0, -1, -1 };
	count[MATCH][0] = 1;

	for (int i = 0; i <= n; i++)
		for (int k = 0; k <= m; k++)
			for (int s = 0; s < STATES; s++) {
				if ((i == 0 && s != GAP_A) || (k == 0 && s != GAP_B))
					continue;
				int prev = s == MATCH ? (i - 1) * width + k - 1 : s == GAP_B ? (i - 1) * width + k : i * width + k - 1;
				double seq = -gapCost, str = -gapCost;
				if (s == MATCH) {
					seq = same_letter(a[i - 1], b[k - 1]);
					str = pa.L[i] * pb.L[k] + pa.R[i] * pb.R[k] + pa.U[i] * pb.U[k];
				}
				size_t size = 0;
				for (int p = 0; p < STATES; p++) {
					reserve(&cand, &candCapacity, size, count[p][prev]);
					double extra = s != MATCH && p != s ? opening : 0.0;
					for (int x = 0; x < count[p][prev]; x++) {
						Entry e = pool[start[p][prev] + x];
						cand[size++] = (Entry) { e.seq + seq - extra, e.str + str - extra, p, x };
					}
				}
				int kept = pareto(cand, size);
				reserve(&pool, &poolCapacity, poolSize, kept);
				memcpy(pool + poolSize, cand, kept * sizeof *cand);
				start[s][i * width + k] = poolSize;
				count[s][i * width + k] = kept;
				poolSize += kept;
			}

	/* The front: the non-dominated entries of the last cell over all its states. */
	size_t size = 0;
	for (int s = 0; s < STATES; s++) {
		reserve(&cand, &candCapacity, size, count[s][cells - 1]);
		for (int x = 0; x < count[s][cells - 1]; x++) {
			Entry e = pool[start[s][cells - 1] + x];
			cand[size++] = (Entry) { e.seq, e.str, s, x };
		}
	}
	int front = pareto(cand, size);

	jclass solutionClass = (*env)->FindClass(env, "de/tortero/inkombio/pareto/Solution");
	jmethodID constructor = (*env)->GetMethodID(env, solutionClass, "<init>",
			"([DLjava/lang/String;Ljava/lang/String;Ljava/lang/String;DD)V");
	jobjectArray result = (*env)->NewObjectArray(env, front, solutionClass, NULL);
	char *rowA = malloc(n + m + 1), *rowB = malloc(n + m + 1), *structure = malloc(n + m + 1);
	char *structureA = malloc(n + 1), *structureB = malloc(m + 1);
	int *posA = malloc((n + m) * sizeof(int)), *posB = malloc((n + m) * sizeof(int));
	for (int f = 0; f < front; f++) {
		/* Trace the alignment back, from its last column to its first; its columns end at n + m. */
		int i = n, k = m, s = cand[f].state, x = cand[f].index, first = n + m;
		while (i > 0 || k > 0) {
			Entry e = pool[start[s][i * width + k] + x];
			first--;
			posA[first] = s == GAP_A ? -1 : --i;
			posB[first] = s == GAP_B ? -1 : --k;
			s = e.state;
			x = e.index;
		}
		int length = n + m - first, *colA = posA + first, *colB = posB + first;
		/* The consensus structure: columns with letters in both rows whose mean pair probability is above 0.5. */
		memset(structure, '.', length);
		for (int c = 0; c < length; c++)
			for (int d = c + 1; d < length; d++)
				if (colA[c] >= 0 && colB[c] >= 0 && colA[d] >= 0 && colB[d] >= 0
						&& pa.P[(colA[c] + 1) * (n + 1) + colA[d] + 1] + pb.P[(colB[c] + 1) * (m + 1) + colB[d] + 1] > 1.0) {
					structure[c] = '(';
					structure[d] = ')';
				}
		int lengthA = 0, lengthB = 0;
		for (int c = 0; c < length; c++) {
			rowA[c] = colA[c] >= 0 ? a[colA[c]] : '-';
			rowB[c] = colB[c] >= 0 ? b[colB[c]] : '-';
			if (colA[c] >= 0)
				structureA[lengthA++] = structure[c];
			if (colB[c] >= 0)
				structureB[lengthB++] = structure[c];
		}
		rowA[length] = rowB[length] = structure[length] = structureA[lengthA] = structureB[lengthB] = 0;

		double values[] = { cand[f].seq, cand[f].str };
		jdoubleArray jvalues = (*env)->NewDoubleArray(env, 2);
		(*env)->SetDoubleArrayRegion(env, jvalues, 0, 2, values);
		jstring jrowA = (*env)->NewStringUTF(env, rowA), jrowB = (*env)->NewStringUTF(env, rowB);
		jstring jstructure = (*env)->NewStringUTF(env, structure);
		jobject solution = (*env)->NewObject(env, solutionClass, constructor, jvalues, jrowA, jrowB, jstructure,
				vrna_eval(a, structureA), vrna_eval(b, structureB));
		(*env)->SetObjectArrayElement(env, result, f, solution);
		(*env)->DeleteLocalRef(env, jvalues);
		(*env)->DeleteLocalRef(env, jrowA);
		(*env)->DeleteLocalRef(env, jrowB);
		(*env)->DeleteLocalRef(env, jstructure);
		(*env)->DeleteLocalRef(env, solution);
	}

	free(rowA);
	free(rowB);
	free(structure);
	free(structureA);
	free(structureB);
	free(posA);
	free(posB);
	free(cand);
	free(pool);
	for (int s = 0; s < STATES; s++) {
		free(start[s]);
		free(count[s]);
	}
	free_profile(pa);
	free_profile(pb);
	(*env)->ReleaseStringUTFChars(env, seqA, a);
	(*env)->ReleaseStringUTFChars(env, seqB, b);
	return result;
}

JNIEXPORT jstring JNICALL Java_de_tortero_inkombio_pareto_RNAPareto_getVersion(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, VERSION);
}
