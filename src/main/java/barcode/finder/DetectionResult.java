package barcode.finder;

import com.google.zxing.common.BitMatrix;

import java.util.List;

public final class DetectionResult
{

  private final BitMatrix matrix;

  private final List rows;

  public DetectionResult(BitMatrix matrix, List rows)
  {
    this.matrix = matrix;
    this.rows = rows;
  }

  public BitMatrix getMatrix()
  {
    return this.matrix;
  }

  public List getRows()
  {
    return this.rows;
  }
}
