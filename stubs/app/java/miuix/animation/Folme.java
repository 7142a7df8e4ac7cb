package miuix.animation;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the maker's miuix Folme animation library (the library can't be had): a press
 * animation that fades and scales the target view while it is touched.
 */
public final class Folme {
    private final View target;

    private Folme(View target) {
        this.target = target;
    }

    public static Folme useAt(View view) {
        return new Folme(view);
    }

    public TouchStyle touch() {
        return new TouchStyle(target);
    }

    /**
     * How the target looks while pressed.
     */
    public static final class TouchStyle {
        private static final long DURATION_MS = 100;
        private final View target;
        private float alpha = 1f;
        private float scale = 1f;

        TouchStyle(View target) {
            this.target = target;
        }

        public TouchStyle setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public TouchStyle setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Animates the target while the given view is pressed. The touch listener never consumes
         * the event, so clicks still reach the view.
         */
        @SuppressLint("ClickableViewAccessibility")
        public void handleTouchOf(View view, boolean enabled) {
            if (view == null || target == null || !enabled) {
                return;
            }
            view.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        animateTo(alpha, scale);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        animateTo(1f, 1f);
                        break;
                    default:
                        break;
                }
                return false;
            });
        }

        private void animateTo(float toAlpha, float toScale) {
            target.animate().alpha(toAlpha).scaleX(toScale).scaleY(toScale).setDuration(DURATION_MS).start();
        }
    }
}
