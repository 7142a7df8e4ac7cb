/*
 * Holds the outcome of finding an Aztec symbol: the sampled bit matrix and corner points, which
 * the DetectorResult base keeps, plus three values for the decoder that are fixed when the object
 * is built.
 */
package aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

/**
 * Final class with final fields, so an instance does not change after construction.
 */
public final class AztecDetectorResult extends DetectorResult {
    private final boolean compact;
    private final int nbDatablocks;
    private final int nbLayers;

    public AztecDetectorResult(BitMatrix bits, ResultPoint[] points, boolean compact, int nbDatablocks, int nbLayers) {
        super(bits, points);
        this.compact = compact;
        this.nbDatablocks = nbDatablocks;
        this.nbLayers = nbLayers;
    }

    public final int getNbDatablocks() {
        return this.nbDatablocks;
    }

    public final int getNbLayers() {
        return this.nbLayers;
    }

    public final boolean isCompact() {
        return this.compact;
    }
}
