/*
 * Converts between dp and pixels using densityDpi / 160 as the scale, rounding by adding 0.5
 * before truncation.
 */
package com.obnofen.internal.driver.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class WindowsTool extends Activity{
 
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		Log.i("DEFAULT_MARGIN_X", "DEFAULT_MARGIN_X scale:"+scale);
		// For example, 10 dp at 480 dpi gives 10 * 3 + 0.5 = 30.5, which becomes 30 px.
		return (int) (dpValue * (scale/160) + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		return (int) (pxValue * 160 / scale + 0.5f);
	}
}
