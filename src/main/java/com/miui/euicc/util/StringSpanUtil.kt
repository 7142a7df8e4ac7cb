/*
 * Inserts a no-break space (U+00A0) between each pair of adjacent characters, either in a whole
 * string or only inside the first match of a substring. Both functions use the same loop, which
 * puts nothing after the last character.
 */
package com.miui.euicc.util

object StringSpanUtil {
    fun spaceOutMatch(targetText: String, originalText: String): String {
        val startIndex = originalText.indexOf(targetText)
        if (startIndex != -1) {
            val beforeString = originalText.substring(0, startIndex)
            val afterString = originalText.substring(startIndex + targetText.length)
            LogUtil.debug(
                "StringSpanUtil",
                "beforeString:($beforeString), afterString:($afterString)\n"
            )
            val builder = StringBuilder()
            for (i in targetText.indices) {
                builder.append(targetText[i])
                if (i + 1 < targetText.length) {
                    builder.append("\u00A0")
                }
            }
            LogUtil.debug("StringSpanUtil", "builderString:($builder)\n")
            return beforeString + builder + afterString
        }
        return originalText
    }

    fun spaceOutText(originalText: String): String {
        val builder = StringBuilder()
        for (i in originalText.indices) {
            builder.append(originalText[i])
            // This guard keeps a trailing space off, so "abc" becomes five characters: a, space,
            // b, space, c.
            if (i + 1 < originalText.length) {
                builder.append("\u00A0")
            }
        }
        return builder.toString()
    }
}
