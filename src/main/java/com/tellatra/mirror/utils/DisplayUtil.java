package com.tellatra.mirror.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {
	/** The screen's width and height in pixels. */
	public static Point getScreenMetrics(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/** The screen's height / width, the ratio of a full-screen preview. */
	public static float getScreenRate(Context context){
		Point p = getScreenMetrics(context);
		// Float division, so the fraction survives; a 320x470 screen gives about 1.47. A zero
		// width gives infinity.
		return (float) p.y / p.x;
	}
}
