/*
 * A FrameLayout inflates view_sim_item into itself and keeps references to its card, icon, arrow,
 * title and summary. The setters pass values and click listeners to those child views. setSelected
 * copies the selected state to the children and switches the card background. The card's content
 * description is the title followed by the summary. It is computed only in findView and
 * setSelected, so setTitle and setSummary leave it as it was until the next setSelected.
 */
package com.miui.euicc.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.miui.euicc.R

class SimView : FrameLayout {
    /**
     * These child references stay null if the inflated layout lacks the matching id, and every use
     * goes through a safe call.
     */
    private var cardView: View? = null
    private var textTitle: TextView? = null
    private var textSummary: TextView? = null
    private var imageIcon: ImageView? = null
    private var imageArrow: ImageView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(context)
    }

    private fun init(context: Context) {
        // With attachToRoot true, the layout's views become children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.view_sim_item, this, true)
        // Code-built instances default to full width and content height. A parent may replace
        // these params when the view is added.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        findView()
    }

    private fun findView() {
        cardView = findViewById(R.id.card_view)
        imageIcon = findViewById(R.id.image_icon)
        imageArrow = findViewById(R.id.button_arrow)
        textTitle = findViewById(R.id.text_title)
        textSummary = findViewById(R.id.text_summary)

        cardView?.let {
            val titleText = textTitle?.text?.toString()
            val summaryText = textSummary?.text?.toString()
            // The two texts are joined with no separator, and a missing view contributes the
            // literal "null". A title "SIM 1" and summary "Active" give "SIM 1Active".
            it.contentDescription = "$titleText$summaryText"
        }

        // In right-to-left layouts the arrow is mirrored horizontally.
        if (isRtlMode(this)) {
            imageArrow?.scaleX = -1f
        }
    }

    /**
     * Direction comes from the resource configuration, not from the view's resolved layout
     * direction.
     */
    private fun isRtlMode(view: SimView): Boolean {
        val config = view.resources.configuration
        return config.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    fun setTitle(title: CharSequence) {
        textTitle?.text = title
    }

    fun setSummary(summary: CharSequence) {
        textSummary?.text = summary
    }

    fun setSummary(summaryResId: Int) {
        textSummary?.setText(summaryResId)
    }

    fun setIcon(iconResId: Int) {
        imageIcon?.setImageResource(iconResId)
    }

    /**
     * The arrow and the card have separate listeners, so a tap on the arrow can act differently
     * from a tap on the rest of the item.
     */
    fun setOnArrowClickListener(listener: OnClickListener) {
        imageArrow?.setOnClickListener(listener)
    }

    fun setOnItemClickListener(listener: OnClickListener?) {
        cardView?.setOnClickListener(listener)
    }

    /**
     * super.setSelected is never called, so the frame's own selected state does not change; only
     * the children and the card background do.
     */
    override fun setSelected(selected: Boolean) {
        imageIcon?.isSelected = selected
        imageArrow?.isSelected = selected
        textTitle?.isSelected = selected
        textSummary?.isSelected = selected
        if (selected) {
            cardView?.setBackgroundResource(R.drawable.view_sim_item_selected_background)
        } else {
            cardView?.setBackgroundResource(R.drawable.view_sim_item_background)
        }
        cardView?.let {
            val titleText = textTitle?.text?.toString()
            val summaryText = textSummary?.text?.toString()
            it.contentDescription = "$titleText$summaryText"
        }
    }
}
