/*
 * Shared LinearLayout parameter objects for wrap-by-match, match-by-wrap and zero-width weight-1
 * sizing; each is one instance used by every caller, so its fields must not be changed.
 */
package com.valvirel.watasiha.programabletimer.util;

import android.widget.LinearLayout;

public class mLayout {
    public static final LinearLayout.LayoutParams lp_wm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    public static final LinearLayout.LayoutParams lp_mw = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    public static final LinearLayout.LayoutParams lp_0w1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
}
