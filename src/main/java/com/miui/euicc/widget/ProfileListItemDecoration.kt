/*
 * An item decoration gives a bottom offset of footer_free_space to items whose adapter view type
 * is 2. Every other item gets 0.
 */
package com.miui.euicc.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.miui.euicc.R

class ProfileListItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        // type is null only when no adapter is attached, and that case also gives no offset.
        val type = adapter?.getItemViewType(position)
        outRect.bottom = if (type != null && 2 == type) {
            view.context.resources.getDimensionPixelSize(R.dimen.footer_free_space)
        } else {
            0
        }
    }
}
