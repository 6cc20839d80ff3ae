package in.ralmerio.mohit.hindistories.e;

public class ScoreCalculator {

    // BM25-style weighting (k1 = 1.2, b = 0.75) of one column in a packed int array
    public static double computeScore(int[] values, int column) {
        int phraseCount = values[0];
        int columnCount = values[1];
        double n = values[2];
        double avgColumnLength = values[column + 3];
        double columnLength = values[(columnCount + 3) + column];
        double score = 0.0;
        int hitsOffset = columnCount + 3 + columnCount;
        for (int t = 0; t < phraseCount; t++) {
            int hitIndex = (column + t * columnCount) * 3 + hitsOffset;
            double tf = values[hitIndex];
            double idf = values[hitIndex + 2];
            double numerator = (n - idf + 0.5);
            double denominator = (idf + 0.5);
            idf = Math.log(numerator / denominator);
            numerator = (1.2 + 1) * tf;
            // Length normalization: columnLength equal to avgColumnLength gives denominator
            // tf + 1.2, so tf 1 scores 2.2 / 2.2 = 1.
            denominator = tf + 1.2 * (1 - 0.75 + 0.75 * (columnLength / avgColumnLength));
            tf = numerator / denominator;
            score += (idf * tf);
        }
        return score;
    }
}
