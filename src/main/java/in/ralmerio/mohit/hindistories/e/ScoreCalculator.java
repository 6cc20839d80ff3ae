package in.ralmerio.mohit.hindistories.e;

public class ScoreCalculator {

    // BM25-style weighting (k1 = 1.2, b = 0.75) of column "start" in a packed int array
    public static double computeScore(int[] values, int start) {
        int nq = values[0];
        int nt = values[1];
        double n = values[2];
        double ad = values[start + 3];
        double fq = values[(nt + 3) + start];
        double r = 0.0;
        int termIndex = nt + 3 + nt;
        for (int t = 0; t < nq; t++) {
            int hitIndex = (start + t * nt) * 3 + termIndex;
            double tf = values[hitIndex];
            double idf = values[hitIndex + 2];
            double numerator = (n - idf + 0.5);
            double denominator = (idf + 0.5);
            idf = Math.log(numerator / denominator);
            numerator = (1.2 + 1) * tf;
            // Length normalization: fq equal to ad gives denominator tf + 1.2, so tf 1 scores 2.2
            // / 2.2 = 1.
            denominator = tf + 1.2 * (1 - 0.75 + 0.75 * (fq / ad));
            tf = numerator / denominator;
            r += (idf * tf);
        }
        return r;
    }
}
