/*
 * Length filter that, besides cutting input to the limit, shows a toast whenever an edit hits or
 * passes the limit with no room left.
 */
package com.renbevik.leju.ui.input;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

public final class MaxLengthToastFilter extends InputFilter.LengthFilter {
    private int maxLength;

    private String message;

    private Context context;

    private Toast toast = null;

    public MaxLengthToastFilter(Context c, int max, String m) {
        super(max);
        maxLength = max;
        message = m;
        context = c;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        // Room left once the span being replaced is taken out; e.g. max 11, 10 chars in dest and 1
        // replaced give 11 - 9 = 2.
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            // One Toast is created on first need and reused, so repeated overflow shows it again.
            if (toast == null) {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
            return "";
        } else if (keep >= end - start) {
            // Null tells the framework to accept the insertion unchanged.
            return null; // keep original
        } else {
            // Only the first keep characters are inserted, and no toast is shown in this case.
            return source.subSequence(start, start + keep);
        }
    }

}
