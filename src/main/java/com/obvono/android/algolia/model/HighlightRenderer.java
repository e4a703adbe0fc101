/*
 * Builds a SpannableStringBuilder by scanning for each start mark and copying the plain text
 * before it. It then copies the marked text up to the end mark and puts a bold StyleSpan over just
 * that copied range.
 */
package com.obvono.android.algolia.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Turns a highlighted value such as "a &lt;em&gt;b&lt;/em&gt; c" into text without the marks, with
 * each marked part shown in bold.
 */
public class HighlightRenderer {

    private static final String START_MARK = "<em>";
    private static final String END_MARK = "</em>";

    private Context context;

    public HighlightRenderer(Context context) {
        this.context = context;
    }

    public Spanned renderHighlights(String markupString) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (markupString == null) {
            return result;
        }
        int pos = 0;
        while (pos < markupString.length()) {
            int start = markupString.indexOf(START_MARK, pos);
            if (start < 0) {
                result.append(markupString.substring(pos));
                break;
            }
            result.append(markupString.substring(pos, start));
            // The end mark is searched after the start mark. For x, a start mark, ab, an end mark,
            // then y: start is 1 and end is 7. The part "ab" becomes bold over 1 to 3, and the
            // result is "xaby".
            int end = markupString.indexOf(END_MARK, start + START_MARK.length());
            if (end < 0) {
                // Unclosed mark: the rest of the text is highlighted.
                end = markupString.length();
            }
            int spanStart = result.length();
            result.append(markupString.substring(start + START_MARK.length(), end));
            result.setSpan(new StyleSpan(Typeface.BOLD), spanStart, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // min keeps pos in range when the mark was unclosed and end is already the string
            // length.
            pos = Math.min(end + END_MARK.length(), markupString.length());
        }
        return result;
    }
}
