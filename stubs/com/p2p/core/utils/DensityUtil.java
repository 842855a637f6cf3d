/*
 * Stand-in for the P2P camera SDK's screen-density helper (the SDK can't be had here).
 */
package com.p2p.core.utils;

import android.content.Context;

public class DensityUtil {

	/** The dp length in pixels on the context's screen, rounded. */
	public static int dip2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
