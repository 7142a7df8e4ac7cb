package detector.corner;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.MathUtils;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;

/**
 * Finds the corners of a barcode-like region by growing a rectangle from a start point
 * until its borders contain no black pixels.
 */
public final class CornerDetector {
    private final BitMatrix image;
    private final int height;
    private final int width;
    /// 初始检查范围
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    /**
     * Detects a candidate barcode-like rectangular region within an image. It
     * starts around the center of the image, increases the size of the candidate
     * region until it finds a white rectangular region.
     *
     * @param image barcode image to find a rectangle in
     * @throws NotFoundException if the initial search area is outside the image
     */
    public CornerDetector(final BitMatrix image) throws NotFoundException {
        // The default start is a 10-pixel box around (getWidth()/2, getHeight()/2).
        this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
    }

    /**
     * Detects a candidate barcode-like rectangular region within an image. It
     * starts at the specified point and increases the size of the candidate
     * region until it finds a white rectangular region.
     *
     * @param image barcode image to find a rectangle in
     * @param initSize initial size of search area around center
     * @param x x position of search center
     * @param y y position of search center
     * @throws NotFoundException if the initial search area is outside the image
     */
    public CornerDetector(final BitMatrix image, int initSize, final int x, final int y) throws NotFoundException {
        this.image = image;

        this.height = image.getHeight();
        this.width = image.getWidth();
        // For example, initSize 10 at x = 50 gives left 45 and right 55. An odd size rounds down,
        // so 11 also gives halfsize 5.
        int halfsize = initSize / 2;
        this.left = x - halfsize;
        this.right = x + halfsize;
        this.top = y - halfsize;
        this.bottom = y + halfsize;

        // The starting box must lie fully inside the bounds, or no search is attempted.
        if (this.top < 0 || this.left < 0 || this.bottom >= height || this.right >= width) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Shifts each found corner by one pixel, depending on which half of the image the first point lies in.
     * @return the four adjusted corner points
     */
    private ResultPoint[] expandCorners(final ResultPoint p1, final ResultPoint p2, final ResultPoint p3, final ResultPoint p4) {
        float p1x = p1.getX();
        float p1y = p1.getY();
        float p2x = p2.getX();
        float p2y = p2.getY();
        float p3x = p3.getX();
        float p3y = p3.getY();
        float p4x = p4.getX();
        float p4y = p4.getY();

        final ResultPoint[] result;
        // The branch is chosen by the first point's x against half of width. detect passes pointD
        // first.
        if (p1x < width / 2.0f) {
            // The output order is the inputs' p4, p2, p3, p1. For example, with p1 = (10, 20) and
            // width 100, the last point is (11, 19).
            result = new ResultPoint[] {
                    new ResultPoint(p4x - 1.0f, p4y + 1.0f),
                    new ResultPoint(p2x + 1.0f, p2y + 1.0f),
                    new ResultPoint(p3x - 1.0f, p3y - 1.0f),
                    new ResultPoint(p1x + 1.0f, p1y - 1.0f)
            };
        } else {
            result = new ResultPoint[] {
                    new ResultPoint(p4x + 1.0f, p4y + 1.0f),
                    new ResultPoint(p2x + 1.0f, p2y - 1.0f),
                    new ResultPoint(p3x - 1.0f, p3y + 1.0f),
                    new ResultPoint(p1x - 1.0f, p1y - 1.0f)
            };
        }
        return result;
    }

    /**
     * 给定的范围内是否存在黑色像素
     * @param left 范围起始
     * @param right 范围终止
     * @param fixed 不变化的部分
     * @param horizontal 是水平还是垂直
     * @return true orfalse
     */
    private boolean hasBlackInRange(int left, int right, int fixed, boolean horizontal) {
        // Both ends of the range are inclusive.
        if (horizontal) {
            for (int x = left; x <= right; x++) {
                if (image.get(x, fixed)) {
                    return true;
                }
            }
        } else {
            for (int y = left; y <= right; y++) {
                if (image.get(fixed, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * determine whether a line contains black pixels
     * @param x1 x1
     * @param y1 y1
     * @param x2 x2
     * @param y2 y2
     * @return a Point if a black point is found or else null
     */
    private ResultPoint findBlackPointOnLine(float x1, float y1, float x2, float y2) {
        // Points are sampled from (x1, y1) toward, but not including, (x2, y2). For example, from
        // (0,3) to (3,0) the distance is 4.24, giving span 4 with a step of 0.75 on each axis. A
        // span of 0 samples nothing and returns null.
        int span = MathUtils.round(MathUtils.distance(x1, y1, x2, y2));
        float stepX = (x2 - x1) / span;
        float stepY = (y2 - y1) / span;
        for (int i = 0; i < span; i++) {
            int x = MathUtils.round(x1 + i * stepX);
            int y = MathUtils.round(y1 + i * stepY);
            if (image.get(x, y)) {
                return new ResultPoint(x, y);
            }
        }
        return null;
    }

    /**
     * Grows the search rectangle until its borders are white, then looks for a black point near each corner.
     *
     * @return the four corner points
     * @throws NotFoundException if the rectangle leaves the image or a corner cannot be found
     */
    public ResultPoint[] detect() throws NotFoundException {

        int left = this.left;
        int right = this.right;
        int top = this.top;
        int bottom = this.bottom;

        boolean sizeExceeded = false;
        boolean found = true;
        boolean leftChange = false;
        boolean rightChange = false;
        boolean topChange = false;
        boolean bottomChange = false;
        while (found) {
            // The four sides are grown again on each pass while any of them met a black pixel.
            found = false;

            // 防止上次遍历一次也没有找到色点
            boolean tChange = true;
            // Until this side has met black, it keeps growing over white columns too. Once it has,
            // it stops at the first white column.
            while ((tChange || !rightChange) && right < width) {
                tChange = hasBlackInRange(top, bottom, right, false);
                if (tChange) {
                    right++;
                    rightChange = true;
                    found = true;
                } else if (!rightChange) {
                    right++;
                }
            }

            // Reaching the bound on any side abandons the search.
            if (right >= width) {// 右边界超出图像
                sizeExceeded = true;
                break;
            }

            tChange = true;
            while ((tChange || !bottomChange) && bottom < height) {
                tChange = hasBlackInRange(left, right, bottom, true);
                if (tChange) {
                    bottom++;
                    bottomChange = true;
                    found = true;
                } else if (!bottomChange) {
                    bottom++;
                }
            }

            if (bottom >= height) {// 下边界超出图像
                sizeExceeded = true;
                break;
            }

            tChange = true;
            while ((tChange || !leftChange) && left >= 0) {
                tChange = hasBlackInRange(top, bottom, left, false);
                if (tChange) {
                    left--;
                    leftChange = true;
                    found = true;
                } else if (!leftChange) {
                    left--;
                }
            }

            if (left < 0) {// 左边界超出图像
                sizeExceeded = true;
                break;
            }

            tChange = true;
            while ((tChange || !topChange) && top >= 0) {
                tChange = hasBlackInRange(left, right, top, true);
                if (tChange) {
                    top--;
                    found = true;
                    topChange = true;
                } else if (!topChange) {
                    top--;
                }
            }

            if (top < 0) {// 上边界超出图像
                sizeExceeded = true;
                break;
            }
        }

        ResultPoint pointA = null;
        ResultPoint pointB = null;
        ResultPoint pointC = null;
        ResultPoint pointD = null;

        if (!sizeExceeded) {
            // The width of the box limits the diagonal search at every corner.
            int span = right - left;

            // go try to find point A which is on left-bottom 
            int step = 1;
            // Each try scans a diagonal that cuts off the corner. Every step moves it one pixel
            // further inward until a black pixel is found.
            while (pointA == null && step < span) {
                pointA = findBlackPointOnLine(left, bottom - step, left + step, bottom);
                step++;
            }

            if (pointA != null) {
                // go try to find point B which is on top-left
                step = 1;
                while (pointB == null && step < span) {
                    pointB = findBlackPointOnLine(left, top + step, left + step, top);
                    step++;
                }
            } else {// 没有在左下找到色点
                throw NotFoundException.getNotFoundInstance();
            }

            if (pointB != null) {
                // go try to find point C which is on top-right
                step = 1;
                while (pointC == null && step < span) {
                    pointC = findBlackPointOnLine(right, top + step, right - step, top);
                    step++;
                }
            } else {// 没有在左上找到色点
                throw NotFoundException.getNotFoundInstance();
            }

            if (pointC != null) {
                // go try to find point D which is on right-bottom
                step = 1;
                while (pointD == null && step < span) {
                    pointD = findBlackPointOnLine(right, bottom - step, right - step, bottom);
                    step++;
                }
            } else {// 没有在右上找到色点
                throw NotFoundException.getNotFoundInstance();
            }
        } else {// 搜索范围超出图像
            throw NotFoundException.getNotFoundInstance();
        }

        // Like the other corners, a missing pointD ends detection with NotFoundException.
        if (pointD == null) {// 没有在右下找到
            throw NotFoundException.getNotFoundInstance();
        }

        // The corners are passed in the order D, A, C, B.
        return expandCorners(pointD,pointA,pointC,pointB);
    }
}
