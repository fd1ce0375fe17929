/*
 * Animates falling snowflake bitmaps over a canvas. The constructor decodes one bitmap per
 * resource id and creates a number of flakes, each with a random start point, a random bitmap and
 * a fall speed between 4 and 5.5. Each draw call moves every flake by its last step and blends a
 * new step toward the shared gravity vector. It respawns flakes that leave the bounds and paints
 * them with one paint rebuilt at the start of that call. Gravity and the Brownian switch may
 * change between frames; after dispose releases the bitmaps, draw paints nothing.
 */
package com.elsavik.wallpaper.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elsavik.wallpaper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Snow {
	private Bitmap[] mSparkBitmaps;
	private RectF mBounds;
	private Context mContext;

	private static final int[] SPARKS = { R.drawable.snowflake1,
			R.drawable.snowflake2, R.drawable.snowflake3,
			R.drawable.snowflake4, R.drawable.snowflake5 };

	protected BitmapFactory.Options mOptions;

	private List<Snowflake> mSparks;

	private Paint mWhitePaint;

	/**
	 * Every flake reads this direction on every frame; its length scales the step size as well as
	 * steering it.
	 */
	private PointF mGravityVector;

	public Snow(Context context, BitmapFactory.Options options, RectF bounds,
			int number) {
		this(context, options, SPARKS, bounds, number);
	}

	public Snow(Context context, BitmapFactory.Options options, int[] sparks,
			RectF bounds, int number) {
		mContext = context;
		mBounds = bounds;
		mGravityVector = new PointF(0f, 1f);

		Random r = new Random(System.currentTimeMillis());

		mSparkBitmaps = new Bitmap[sparks.length];
		for (int i = 0; i < sparks.length; i++) {
			mSparkBitmaps[i] = getScaledImage(sparks[i], options);
		}

		mSparks = new ArrayList<Snowflake>();
		for (int i = 0; i < number; i++) {
			// Random.nextInt rejects a bound of zero or less, so sparks needs at least one entry.
			int drawable = r.nextInt(sparks.length);
			float gravity = 4f + (float) Math.random() * 1.5f;
			Snowflake p = new Snowflake(gravity, drawable);
			mSparks.add(p);
		}
	}

	/**
	 * The object itself is stored, so later changes to its x or y show up in the next frame.
	 */
	public void setGravityVector(PointF gravityVector) {
		mGravityVector = gravityVector;
	}

	public void disableBrownianMovement() {
		for (Snowflake flake : mSparks) {
			flake.disableBrownianMovement();
		}
	}

	public void enableBrownianMovement() {
		for (Snowflake flake : mSparks) {
			flake.enableBrownianMovement();
		}
	}

	/**
	 * With null options, each call builds fresh options that decode at the image's own pixel size;
	 * given options are used as passed, and mOptions keeps whichever set the last decode used.
	 */
	protected Bitmap getScaledImage(int resId, BitmapFactory.Options options) {

		// Load up the bitmap.
		if (options == null) {
			mOptions = new BitmapFactory.Options();
			// This prevents the system from attempting to inflate the image to
			// match
			// a target density.
			mOptions.inTargetDensity = 0;
			mOptions.inScaled = false;
			mOptions.inSampleSize = 1;
		} else {
			mOptions = options;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId, mOptions);
		return bitmap;
	}

	/**
	 * The paint must exist before any flake draws, since each flake sets its alpha on it and draws
	 * with it.
	 */
	public void draw(Canvas overlay) {
		mWhitePaint = new Paint();
		mWhitePaint.setColor(0x99FFFFFF);
		mWhitePaint.setStrokeWidth(1f);
		mWhitePaint.setAntiAlias(true);

		for (Snowflake spark : mSparks) {
			spark.draw(overlay);
		}
	}

	public void onTouch(float xo, float yo) {

	}

	/**
	 * After this, flake draw calls return at once because the bitmap array is null.
	 */
	public void dispose() {
		if (mSparkBitmaps != null) {
			for (int i = 0; i < mSparkBitmaps.length; i++) {
				mSparkBitmaps[i].recycle();
				mSparkBitmaps[i] = null;
			}
			mSparkBitmaps = null;
		}
	}

	private class Snowflake {
		private PointF mLoc;
		private PointF mMove;
		private float mGravity;
		private int mSparkNum;
		private float mScale;
		private int mAlpha;
		private double mBrownRadians;
		private int mRotation;
		private boolean mApplyBrownian;

		public Snowflake(float gravity, int sparkNum) {
			mGravity = gravity;
			mSparkNum = sparkNum;
			mScale = 1f + (float) Math.random() * 1f;
			mApplyBrownian = true;
			reset();
		}

		public void disableBrownianMovement() {
			mApplyBrownian = false;
		}

		public void enableBrownianMovement() {
			mApplyBrownian = true;
		}

		public void reset() {
			mLoc = new PointF((float) (Math.random() * mBounds.width()),
					(float) (Math.random() * mBounds.height()));
			mMove = new PointF(0f, 0f);
			// Scale lies in [1, 2), so alpha runs from 130 at scale 1 toward 255; scale 1.5 gives
			// 255 - 62 = 193, making larger flakes more opaque.
			mAlpha = 255 - (int) ((2f - mScale) * 125);
			mBrownRadians = -(Math.PI / 2) + Math.random() * Math.PI;

			mRotation = (int) ((Math.random() * 360.0) - 180);
		}

		public void draw(Canvas overlay) {
			if (mSparkBitmaps == null || overlay == null) {
				return;
			}

			mLoc.offset(mMove.x, mMove.y);

			// The angle lies in [-90°, 90°), so with the default (0, 1) vector the rotated y part
			// equals the angle's cosine and is never negative: flakes drift sideways but never
			// rise.
			if (mApplyBrownian) {
				// Randomize the direction
				if (Math.random() < 0.3f) {
					mBrownRadians = -(Math.PI / 2) + Math.random() * Math.PI;
				}

				// Rotate the gravity vector randomly to create Brownian
				// movement
				double cs = Math.cos(mBrownRadians);
				double sn = Math.sin(mBrownRadians);
				double px = mGravityVector.x * cs - mGravityVector.y * sn;
				double py = mGravityVector.x * sn + mGravityVector.y * cs;

				// Calculate the delta movement
				mMove.x = mMove.x * 0.8f + (float) (0.2f * px * mGravity * mScale);
				mMove.y = mMove.y * 0.8f + (float) (0.2f * py * mGravity * mScale);
			} else {
				// Each frame keeps 80% of the old step and adds 20% of gravity times scale along
				// the vector, so with gravity 5 and scale 1.5 the step settles near 7.5 pixels per
				// frame.
				mMove.x = mMove.x * 0.8f + (0.2f * mGravityVector.x * mGravity * mScale);
				mMove.y = mMove.y * 0.8f + (0.2f * mGravityVector.y * mGravity * mScale);
			}

			// Reset the position if necessary
			if (mLoc.y > mBounds.bottom+60
					|| mLoc.x < mBounds.left - 60
					|| mLoc.x > mBounds.right + 60 ) {
				
				// Pick one of the virtual lines from where to start
				double virtualLinePos = Math.random();
				// Respawn points sit 50 pixels outside the bounds, inside the 60-pixel reset
				// margin, so a fresh flake is not reset again at once; left and top get 33% each
				// and right the other 34%.
				if ( virtualLinePos < 0.33f ){
					// Left side virtual line
					mLoc = new PointF(mBounds.left-50f, (float)Math.random()*mBounds.height());
				} else if ( virtualLinePos >= 0.33f && virtualLinePos < 0.66f){
					// Top side virtual line
					mLoc = new PointF((float)Math.random()*mBounds.width(), -50f);
				} else { 
					// Right side virtual line
					mLoc = new PointF(mBounds.right+50f, (float)Math.random()*mBounds.height());
				}
				
				// Each respawn moves the flake on to the next loaded image, wrapping at the end of
				// the array.
				mSparkNum = (mSparkNum + 1) % mSparkBitmaps.length;
				mMove = new PointF(0f, 0f);
				mScale = 1f + (float) Math.random() * 1f;
				mAlpha = 255 - (int) ((2f - mScale) * 125);
				mBrownRadians = -(Math.PI / 2) + Math.random() * Math.PI;

				mRotation = (int) ((Math.random() * 360.0) - 180);
			}

			// Move the animation
			mWhitePaint.setAlpha(mAlpha);

			Matrix m = new Matrix();
			// Centring the bitmap on the origin first makes the rotation spin it about its own
			// middle rather than its corner.
			m.setTranslate(-mSparkBitmaps[mSparkNum].getWidth()/2f, -mSparkBitmaps[mSparkNum].getHeight()/2f);
			m.postRotate(mRotation);
			m.postTranslate(mLoc.x, mLoc.y);
			// Scales about mLoc, so the flake stays centred where the bounds checks place it.
			m.postScale(mScale, mScale, mLoc.x, mLoc.y);
			// The spin grows by 10 to 19 degrees each frame.
			mRotation += ((int) (Math.random() * 10)+10);

			overlay.drawBitmap(mSparkBitmaps[mSparkNum], m, mWhitePaint);
		}
	}
}
