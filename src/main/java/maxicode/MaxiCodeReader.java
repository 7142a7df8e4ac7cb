package maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.Map;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.maxicode.decoder.Decoder;

/**
 * This implementation can detect and decode a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

  /**
   * Pure-image sampling locates no finder pattern, so results carry no points.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

  /**
   * The sampled grid is 30 modules wide and 33 rows high.
   */
  private static final int MATRIX_WIDTH = 30;
  private static final int MATRIX_HEIGHT = 33;

  private final Decoder decoder = new Decoder();

  /**
   * Locates and decodes a MaxiCode in an image.
   */
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map hints)
      throws NotFoundException, ChecksumException, FormatException {
    BitMatrix matrix = image.getBlackMatrix();
    BitMatrix bits = sampleBitMatrix(matrix);
    DecoderResult decoderResult = decoder.decode(bits, hints);
    Result result = new Result(decoderResult.getText(),
            decoderResult.getRawBytes(),
            NO_POINTS, BarcodeFormat.MAXICODE);
    String ecLevel = decoderResult.getECLevel();
    // The level metadata is only attached when the decoder supplies one.
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * This method samples a code from a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code.
   */
  private static BitMatrix sampleBitMatrix(BitMatrix image) throws NotFoundException {
    int[] enclosingRectangle = image.getEnclosingRectangle();
    // Without an enclosing rectangle there is nothing to sample, so this reports not found.
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(MaxiCodeReader.MATRIX_WIDTH,
                                   MaxiCodeReader.MATRIX_HEIGHT);

    for (int y = 0; y < MaxiCodeReader.MATRIX_HEIGHT; y++) {
      // This samples the vertical centre of each row. For height 330, row 0 reads pixel top+5 and
      // row 1 reads top+15.
      int iy = top + (y * height + height / 2) / MaxiCodeReader.MATRIX_HEIGHT;
      // For width 300, x=0 reads left+5 on even rows and left+10 on odd rows.
      for (int x = 0; x < MaxiCodeReader.MATRIX_WIDTH; x++) {
        // Odd rows are shifted by half a module
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / MaxiCodeReader.MATRIX_WIDTH;
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

}
