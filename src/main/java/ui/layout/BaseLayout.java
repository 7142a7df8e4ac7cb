/*
 * An abstract ConstraintLayout that also implements n_2. A public static enabled flag is shared by
 * all instances and is false by default.
 */
package ui.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.n_2;

public abstract class BaseLayout extends ConstraintLayout implements n_2 {
    public static boolean enabled = false;
    // 受保护构造器，隐藏外部直接实例化
    protected BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
