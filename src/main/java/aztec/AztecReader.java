/*
 * Decodes an Aztec symbol from a bitmap in up to two attempts, each of which detects and then
 * decodes. The second attempt runs only when the first gives no result, and it passes true to the
 * detector. A failure in the first attempt is kept, not thrown, until the second attempt also
 * fails. On success, the corner points go to an optional callback hint, and the text, raw bytes
 * and metadata go into a Result. Checked exceptions leave through sneakyThrow, so callers get them
 * unwrapped.
 */
package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;

import java.util.List;
import java.util.Map;

import com.google.zxing.common.DecoderResult;

public final class AztecReader implements Reader {
    @Override // com.google.zxing.Reader
    public Result decode(BinaryBitmap image, Map hints) {
        try {
            AztecDetectorResult detectorResult;
            // One detector over the binarized image serves both attempts. A NotFoundException from
            // getBlackMatrix goes through the outer catch unchanged.
            Detector aztecDetector = new Detector(image.getBlackMatrix());
            NotFoundException notFoundException = null;
            FormatException formatException = null;
            DecoderResult decoderResult = null;
            ResultPoint[] points = null;
            try {
                detectorResult = aztecDetector.detect(false);
                points = detectorResult.getPoints();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException e) {
                notFoundException = e;
            } catch (FormatException e) {
                formatException = e;
            }
            // Null here means a step threw. If detection worked but decoding failed, points still
            // holds the first attempt's corners until the retry replaces them.
            if (decoderResult == null) {
                // Second attempt; the first failure is reported if this one fails too
                try {
                    detectorResult = aztecDetector.detect(true);
                    points = detectorResult.getPoints();
                    decoderResult = new Decoder().decode(detectorResult);
                } catch (NotFoundException e) {
                    // The first attempt's NotFoundException wins over its FormatException, and
                    // either one wins over this attempt's own error.
                    if (notFoundException != null) {
                        throw notFoundException;
                    }
                    if (formatException != null) {
                        throw formatException;
                    }
                    throw e;
                } catch (FormatException e) {
                    if (notFoundException != null) {
                        throw notFoundException;
                    }
                    if (formatException != null) {
                        throw formatException;
                    }
                    throw e;
                }
            }
            if (hints != null) {
                ResultPointCallback resultPointCallback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                if (resultPointCallback != null) {
                    // Reaching here means decoderResult is set, so a detect call succeeded and
                    // points holds that call's corners.
                    for (ResultPoint resultPoint : points) {
                        resultPointCallback.foundPossibleResultPoint(resultPoint);
                    }
                }
            }
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(), points, BarcodeFormat.AZTEC, System.currentTimeMillis());
            // Byte segments and the error-correction level are added as metadata only when the
            // decoder supplied them.
            List bytesSegments = decoderResult.getByteSegments();
            if (bytesSegments != null) {
                result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, bytesSegments);
            }
            String errorCorrectionLevel = decoderResult.getECLevel();
            if (errorCorrectionLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, errorCorrectionLevel);
            }
            return result;
        } catch (Throwable thrown) {
            // Any throwable, including the checked NotFoundException and FormatException, is
            // rethrown as it is. The RuntimeException return type only lets this throw statement
            // compile.
            throw sneakyThrow(thrown);
        }
    }

    @Override // com.google.zxing.Reader
    public void reset() {
    }

    @Override // com.google.zxing.Reader
    public Result decode(BinaryBitmap image) {
        // Same as passing no hints, so no result-point callback runs.
        return decode(image, null);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so it raises no
        // ClassCastException and the original throwable keeps its own type.
        throw (T) thrown;
    }
}
