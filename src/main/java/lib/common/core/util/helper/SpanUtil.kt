/*
 * Colours words within a string by attaching spans.
 */
package lib.common.core.util.helper

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object SpanUtil {
    /**
     * Colours each occurrence of each word in the text.
     */
    fun highlight(text: String, words: Array<String>): CharSequence {
        val span = SpannableString(text)
        // Empty words are dropped, because indexOf("") matches at every position and the loop
        // would never advance.
        for (word in words.filter { it.isNotEmpty() }) {
            var start = text.indexOf(word)
            while (start >= 0) {
                span.setSpan(ForegroundColorSpan(Color.parseColor("#E53935")), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search resumes after each match, so overlapping hits are not coloured: "aa"
                // in "aaa" matches only at 0.
                start = text.indexOf(word, start + word.length)
            }
        }
        return span
    }
}
