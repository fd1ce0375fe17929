/*
 * Passes Snow a one-drawable array chosen by type, then sets its gravity vector.
 */
package com.elsavik.wallpaper.effects;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elsavik.wallpaper.R;

/**
 * Dust motes: Snow's flakes with the dust drawable of the given type (0 dust, 1 dust2), drifting
 * slowly to the right and wobbling.
 */
public class Dust extends Snow {
	/**
	 * type indexes this array, so only 0 and 1 are valid; other values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[][] MOTES = { { R.drawable.dust }, { R.drawable.dust2 } };

	public Dust(Context context, BitmapFactory.Options options, RectF bounds,
			int number, int type) {
		super(context, options, MOTES[type], bounds, number);
		setGravityVector(new PointF(0.15f, 0.05f));
	}
}
