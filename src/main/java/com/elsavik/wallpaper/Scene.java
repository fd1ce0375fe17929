/*
 * Base of every scene the engine drives. The engine builds it by reflection with a Context and
 * sets its size, then calls initialiseScene; each frame it calls draw and then drawEffect on the
 * same canvas. The boolean flags tell the engine how to prepare that canvas before draw runs.
 */
package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * One animated scene of a SceneLiveWallpaper. The engine sets mWidth and mHeight to the surface
 * size before initialiseScene, then asks for a frame every time the delay drawEffect returns has
 * passed.
 */
public abstract class Scene 
{
	protected Context mContext;
	protected int mWidth;
	protected int mHeight;
	protected Paint mPaint;

	public Scene( Context context ) 
	{
		mContext = context;
		mPaint = new Paint();
		// Filtering smooths bitmaps that subclasses draw scaled through this shared paint.
		mPaint.setFilterBitmap( true );
	}

	/**
	 * Decodes a drawable. Without scaling the bitmap keeps the file's own size, whatever the
	 * screen density.
	 */
	protected Bitmap getScaledImage( int resId, boolean scaled ) 
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = scaled;
		return BitmapFactory.decodeResource( mContext.getResources(), resId, options );
	}

	public abstract void initialiseScene();

	/**
	 * Draws the part that does not move. Returns false when there was nothing to draw yet, so a
	 * saved background is made again on the next frame.
	 */
	public abstract boolean draw( Canvas canvas, int height, int width, long idleTime );

	/**
	 * Draws the moving part; idleTime is the ms since the previous frame. Returns the delay in ms
	 * until the next frame.
	 */
	public abstract long drawEffect( Canvas canvas, int height, int width, long idleTime );

	public abstract void onTouchEvent( MotionEvent event );

	/**
	 * The engine calls this before each size change and when it is destroyed.
	 */
	public abstract void reset();

	/**
	 * True makes the engine fill the canvas with its clear colour before draw.
	 */
	public abstract boolean clearBetweenFrames();

	/**
	 * True makes the engine render draw once into a surface-sized bitmap and copy that bitmap onto
	 * each frame.
	 */
	public abstract boolean saveBackgroundForEffect();

	public abstract boolean fadeInAtStart();
}
