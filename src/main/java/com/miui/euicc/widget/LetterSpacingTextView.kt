/*
 * A TextView imitates letter spacing. It keeps the caller's text as given and displays a copy with
 * a no-break space between characters. Each inserted space is scaled horizontally through
 * ScaleXSpan. getText returns the stored original, not the spaced copy. Calling setSpacing
 * rebuilds the displayed text from that stored original.
 */
package com.miui.euicc.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ScaleXSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class LetterSpacingTextView : AppCompatTextView {
    private lateinit var originalText: CharSequence
    private var spacing = 0f

    constructor (context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun getSpacing(): Float {
        return spacing
    }

    fun setSpacing(spacing: Float) {
        this.spacing = spacing
        applySpacing()
    }

    private fun applySpacing() {
        // The super constructor calls setText before originalText is initialized.
        if (originalText == null) {
            return
        }
        val builder = StringBuilder()
        for (i in 0 until originalText!!.length) {
            builder.append(originalText!![i])
            if (i + 1 < originalText!!.length) {
                builder.append("\u00A0")
            }
        }
        val finalText: Spannable = SpannableString(builder.toString())
        if (builder.toString().length >= 2) {
            // In the spaced string the inserted spaces sit exactly at the odd indices. For "abc",
            // shown as "a b c", those are 1 and 3.
            for (i in 1 until builder.toString().length step 2) {
                // The scale is (spacing + 1) / 10. Spacing.NORMAL (0) gives 0.1 of a space's
                // width, and spacing 9 gives a full space.
                finalText.setSpan(
                    ScaleXSpan(((spacing + 1) / 10)),
                    i,
                    i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Calling super skips the override, so originalText keeps the unspaced text and setText
        // does not recurse.
        super.setText(finalText, TextView.BufferType.SPANNABLE)
    }

    override fun getText(): CharSequence? {
        return originalText
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        originalText = text
        applySpacing()
    }

    object Spacing {
        const val NORMAL = 0.0f
    }
}
