package barcode.finder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class PatternDetector {
  private static final int[] startPatternA = new int[]{0, 4, 1, 5};
  private static final int[] startPatternB = new int[]{6, 2, 7, 3};
  private static final int[] guardPattern = new int[]{8, 1, 1, 1, 1, 1, 1, 3};
  private static final int[] middlePattern = new int[]{7, 1, 1, 3, 1, 1, 1, 2, 1};
  
  private static void scatterCopy(ResultPoint[] target, ResultPoint[] source, int[] indexes)
  {
    for (int i = 0; i < indexes.length; ++i)
      target[indexes[i]] = source[i];
  }
  
  public static DetectionResult detect(BinaryBitmap image, Map hints, boolean multiple) throws NotFoundException
  {
    BitMatrix bitMatrix = image.getBlackMatrix();
    BitMatrix binaryMatrix;
    List rows = findCandidateRows(multiple, binaryMatrix = bitMatrix);
    if (rows.isEmpty())
    {
      // Nothing found: search again on a rotated copy
      binaryMatrix = binaryMatrix.clone();
      binaryMatrix.rotate180();
      rows = findCandidateRows(multiple, binaryMatrix);
    }
    return new DetectionResult(binaryMatrix, rows);
  }
  
  private static List findCandidateRows(boolean checkAll, BitMatrix binaryMatrix)
  {
    ArrayList pattern = new ArrayList();
    int i = 0;
    int j = 0;
    boolean foundInRow = false;

    while (true) {
        if (i >= binaryMatrix.getHeight()) {
            break;
        }
        ResultPoint[] points = findFinderPoints(binaryMatrix, i, j);
        if (points[0] == null && points[3] == null) {
            if (foundInRow) {
                for (ResultPoint[] pair : (List<ResultPoint[]>) pattern) {
                    if (pair[1] != null) {
                        i = (int) Math.max(i, pair[1].getY());
                    }
                    if (pair[3] != null) {
                        i = Math.max(i, (int) pair[3].getY());
                    }
                }
                i += 5;
                foundInRow = false;
                j = 0;
                continue;
            }
        } else {
            pattern.add(points);

            if (!checkAll) {
                break;
            }

            if (points[2] != null) {
                j = (int) points[2].getX();
                i = (int) points[2].getY();
            } else {
                j = (int) points[4].getX();
                i = (int) points[4].getY();
            }
            foundInRow = true;
            continue;
        }
        break;
    }
    return pattern;
}
  
  private static int[] findGuardRange(BitMatrix matrix, int column, int row, int width, boolean whiteFirst, int[] pattern, int[] counters)
  {
    Arrays.fill(counters, 0, counters.length, 0);
    int drift = 0;
    while ((matrix.get(column, row)) && (column > 0))
    {
      if (drift++ >= 3)
        break;
      column--;
    }
    int patternLength = pattern.length;
    boolean isWhite = whiteFirst;
    int counterPosition = 0;
    int patternStart = column;
    while (column < width)
    {
      if (matrix.get(column, row) != isWhite)
        ++counters[counterPosition];
      else
      {
        if (counterPosition == patternLength - 1)
        {
          if (computeMismatch(counters, pattern, 0.8F) < 0.42F)
            return new int[] { patternStart, column };
          patternStart += counters[0] + counters[1];
          int lastPosition = counterPosition - 1;
          System.arraycopy(counters, 2, counters, 0, lastPosition);
          counters[lastPosition] = 0;
          counters[counterPosition] = 0;
          counterPosition--;
        }
        else
        {
          counterPosition++;
        }
        counters[counterPosition] = 1;
        isWhite = isWhite ? false : true;
      }
      column++;
    }
    if ((counterPosition == patternLength - 1) && (computeMismatch(counters, pattern, 0.8F) < 0.42F))
      return new int[] { patternStart, column - 1 };
    return null;
  }
  
  private static ResultPoint[] findPatternPoints(BitMatrix matrix, int height, int width, int startRow, int startColumn, int[] pattern)
  {
    ResultPoint[] result = new ResultPoint[4];
    int[] counters = new int[pattern.length];
    boolean found = false;
    while (startRow < height)
    {
      int[] range = findGuardRange(matrix, startColumn, startRow, width, false, pattern, counters);
      if (range != null)
      {
        // Walk back up while the pattern is still present
        while (startRow > 0)
        {
          startRow--;
          int[] previousRange = findGuardRange(matrix, startColumn, startRow, width, false, pattern, counters);
          if (previousRange == null)
          {
            startRow++;
            break;
          }
          range = previousRange;
        }
        float top = startRow;
        result[0] = new ResultPoint(range[0], top);
        result[1] = new ResultPoint(range[1], top);
        found = true;
        break;
      }
      startRow += 5;
    }
    int stopRow = startRow + 1;
    if (found)
    {
      int[] previousRowRange = new int[] { (int) result[0].getX(), (int) result[1].getX() };
      int skippedRows = 0;
      while (stopRow < height)
      {
        int[] range = findGuardRange(matrix, previousRowRange[0], stopRow, width, false, pattern, counters);
        if ((range != null) && (Math.abs(previousRowRange[0] - range[0]) < 5) && (Math.abs(previousRowRange[1] - range[1]) < 5))
        {
          previousRowRange = range;
          skippedRows = 0;
        } else
        {
          if (skippedRows > 25)
            break;
          skippedRows++;
        }
        stopRow++;
      }
      stopRow -= skippedRows + 1;
      float bottom = stopRow;
      result[2] = new ResultPoint(previousRowRange[0], bottom);
      result[3] = new ResultPoint(previousRowRange[1], bottom);
    }
    if (stopRow - startRow < 10)
      Arrays.fill(result, null);
    return result;
  }

  private static ResultPoint[] findFinderPoints(BitMatrix matrix, int startRow, int startColumn)
  {
    int height = matrix.getHeight();
    int width = matrix.getWidth();
    ResultPoint[] points = new ResultPoint[8];
    scatterCopy(points, 
    		findPatternPoints(matrix, height, width, startRow, startColumn, guardPattern), 
    		startPatternA);
    if (points[4] != null)
    {
      startColumn = (int)points[4].getX();
      startRow = (int)points[4].getY();
    }
    scatterCopy(points, 
    		findPatternPoints(matrix, height, width, startRow, startColumn, middlePattern), 
    		startPatternB);
    return points;
  }
  
  private static float computeMismatch(int[] counters, int[] pattern, float maxIndividualVariance)
  {
    int length = counters.length;
    int total = 0;
    int patternTotal = 0;
    for (int n = 0; n < length; n++)
    {
      total += counters[n];
      patternTotal += pattern[n];
    }
    if (total < patternTotal)
      return (1.0F/1.4E-45F);
    float unitBarWidth = (float) total / patternTotal;
    maxIndividualVariance *= unitBarWidth;
    float totalVariance = 0.0F;
    for (int n = 0; n < length; n++)
    {
      int counter = counters[n];
      float scaledPattern = pattern[n] * unitBarWidth;
      float variance;
      if ((variance = (counter > scaledPattern) ? counter - scaledPattern : scaledPattern - counter) > maxIndividualVariance)
        return Float.POSITIVE_INFINITY;
      totalVariance += variance;
    }
    return totalVariance / total;
  }
}
