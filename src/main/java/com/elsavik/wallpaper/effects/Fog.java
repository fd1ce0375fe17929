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

/**
 * Drifting fog layer: clouds ease rightwards along the gravity vector (1, 0), wobbling by a random
 * angle, and respawn off the left edge.
 */
public class Fog {
	private Bitmap[] mSparkBitmaps;
	private RectF mBounds;
	private Context mContext;

	private static final int[] SPARKS = { R.drawable.fog1,
			R.drawable.fog2, R.drawable.fog3,
			R.drawable.fog4, R.drawable.fog5 };

	protected BitmapFactory.Options mOptions;

	private List<Cloud> mSparks;

	private Paint mWhitePaint;

	private PointF mGravityVector;

	public Fog(Context context, BitmapFactory.Options options, RectF bounds,
			int number) {
		mContext = context;
		mBounds = bounds;
		mGravityVector = new PointF(1f, 0f);

		Random r = new Random(System.currentTimeMillis());

		mSparkBitmaps = new Bitmap[SPARKS.length];
		for (int i = 0; i < SPARKS.length; i++) {
			mSparkBitmaps[i] = getScaledImage(SPARKS[i], options);
		}

		mSparks = new ArrayList<Cloud>();
		for (int i = 0; i < number; i++) {
			// Random.nextInt rejects a bound of zero or less, so SPARKS needs at least one entry.
			int drawable = r.nextInt(SPARKS.length);
			float wind = (float) (Math.random() * 10f);
			float gravity = 4f + (float) Math.random() * 1.5f;
			Cloud p = new Cloud(gravity, wind, drawable);
			mSparks.add(p);
		}
	}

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

	public void draw(Canvas overlay) {
		// Cloud.draw reads mWhitePaint, so it has to be set here before any cloud draws.
		mWhitePaint = new Paint();
		mWhitePaint.setColor(0x99FFFFFF);
		mWhitePaint.setStrokeWidth(1f);
		mWhitePaint.setAntiAlias(true);

		for (Cloud spark : mSparks) {
			spark.draw(overlay);
		}
	}

	public void onTouch(float xo, float yo) {

	}

	/**
	 * Once mSparkBitmaps is null, every cloud's draw returns early.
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

	private class Cloud {
		private PointF mLoc;
		private PointF mMove;
		private float mGravity;
		private float mWind;
		private int mSparkNum;
		private float mScale;
		private int mAlpha;
		private double mBrownRadians;
		private int mRotation;

		public Cloud(float gravity, float wind, int sparkNum) {
			mGravity = gravity;
			mSparkNum = sparkNum;
			mWind = wind;
			mScale = 1f + (float) Math.random() * 1f;

			reset();
		}

		public void reset() {
			mLoc = new PointF((float) (Math.random() * mBounds.width()),
					mBounds.height() * 0.4f + (float)(Math.random() * mBounds.height() * 0.6f)); 
			mMove = new PointF(0f, 0f);
			// Scale lies in [1, 2), so alpha runs from 130 at scale 1 toward 255 at scale 2;
			// bigger clouds are more opaque.
			mAlpha = 255 - (int) ((2f - mScale) * 125);
			// An angle in [-π/2, π/2) turns (1, 0) into a vector whose x part is never negative,
			// so clouds never steer left.
			mBrownRadians = -(Math.PI / 2) + Math.random() * Math.PI;

			mRotation = 180;
		}

		public void draw(Canvas overlay) {
			if (mSparkBitmaps == null || overlay == null) {
				return;
			}

			mLoc.offset(mMove.x, mMove.y);

			// Randomize the direction
			if (Math.random() < 0.3f) {
				mBrownRadians = -(Math.PI / 2) + Math.random() * Math.PI;
			}

			// Rotate the gravity vector randomly to create Brownian movement
			double cs = Math.cos(mBrownRadians);
			double sn = Math.sin(mBrownRadians);
			double px = mGravityVector.x * cs - mGravityVector.y * sn;
			double py = mGravityVector.x * sn + mGravityVector.y * cs;

			// Calculate the delta movement
			mMove.x = mMove.x * 0.8f + (float) (0.2f * px * mGravity * mScale);
			mMove.y = mMove.y * 0.8f + (float) (0.2f * py * mGravity * mScale);

			// Reset the position if necessary
			if (mLoc.x > mBounds.right + 500f || mLoc.y > mBounds.bottom + 200f) {
				// Respawns 500 pixels left of the bounds, in the lower 60% of the height.
				mLoc = new PointF(mBounds.left - 500f,
						mBounds.height() * 0.4f + (float)(Math.random() * mBounds.height() * 0.6f)); // Left side
				mSparkNum = (mSparkNum + 1) % mSparkBitmaps.length;
				mMove = new PointF(0f, 0f);
				mScale = 1f + (float) Math.random() * 1f;
				mAlpha = 255 - (int) ((2f - mScale) * 125);
				mBrownRadians = -(Math.PI / 2) + Math.random() * Math.PI;

				mRotation = 180;
			}
			
			// Fade out clouds that drift above the lower part of the screen
			int alpha = mAlpha;
			if (mLoc.y < mBounds.height() * 0.4f) {
				// The factor is 1 at the top and 0 at 40% of the height; with height 1000 a cloud
				// at y = 200 keeps half its alpha. mAlpha stays, so the cloud regains it lower down.
				double alphaReduceFactor = ((mBounds.height() * 0.4f) - mLoc.y) / (mBounds.height() * 0.4f);
				alpha = (int) Math.max(0, (1.0 - alphaReduceFactor) * mAlpha);
			}

			// Move the animation
			mWhitePaint.setAlpha(alpha);

			Matrix m = new Matrix();
			// Scales about mLoc, so the cloud's corner stays where the reset checks place it.
			m.setTranslate(mLoc.x, mLoc.y);
			m.postScale(mScale, mScale, mLoc.x, mLoc.y);
			mRotation = (int)(mRotation * 0.7f + 0.3f * (float)(Math.random() * 10f - 5f));
			
			if ( mRotation > 360){
				mRotation -= 360;
			} else if ( mRotation < 0){
				mRotation += 360;
			}

			overlay.drawBitmap(mSparkBitmaps[mSparkNum], m, mWhitePaint);
		}
	}
}
