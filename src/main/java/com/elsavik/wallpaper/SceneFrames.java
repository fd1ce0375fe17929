/*
 * Plays a list of drawables forwards and back. initialiseScene decodes every frame unscaled and
 * rewinds. Each drawEffect then draws the current frame and steps by the direction; at an end it
 * clamps to it, turns and calls the hooks. initialiseScene must run before the first drawEffect.
 */
package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Frame animation that plays forwards from the start frame to the end frame and back again. At
 * each turn the subclass hears the new direction (1 forwards, -1 backwards) and may move the ends.
 */
public abstract class SceneFrames extends Scene 
{
	private int[] mFrameIds;
	private Bitmap[] mFrames;
	private int mStartFrame;
	private int mEndFrame;
	private int mCurrentFrame;
	private int mDirection = 1;
	private long mFrameTime = 100L;

	public SceneFrames( Context context, int[] frames ) 
	{
		super( context );
		mFrameIds = frames;
		mEndFrame = frames.length - 1;
	}

	public void setFrameRate( int fps ) 
	{
		// fps must be above zero, as 1000L / 0 throws; 20 fps gives 50 ms, and 3 fps gives 333 ms
		// after truncation.
		mFrameTime = 1000L / fps;
	}

	public int getStartFrame() 
	{
		return mStartFrame;
	}

	public void setStartFrame( int frame ) 
	{
		mStartFrame = frame;
	}

	public void setEndFrame( int frame ) 
	{
		mEndFrame = frame;
	}

	protected abstract void onChangeDirection( int newDirection );

	protected abstract void onRestartLoop();

	@Override
	public void initialiseScene() 
	{
		mFrames = new Bitmap[mFrameIds.length];
		for( int i = 0; i < mFrameIds.length; i++ )
		{
			mFrames[i] = getScaledImage( mFrameIds[i], false );
		}
		mCurrentFrame = mStartFrame;
		mDirection = 1;
	}

	@Override
	public boolean draw( Canvas canvas, int height, int width, long idleTime ) 
	{
		// Nothing here is static, so true keeps any background the engine saved instead of
		// retrying it each frame.
		return true;
	}

	@Override
	public long drawEffect( Canvas canvas, int height, int width, long idleTime ) 
	{
		// Fits the frame to the screen height, centred.
		Bitmap frame = mFrames[mCurrentFrame];
		float frameWidth = frame.getWidth() * (float) height / frame.getHeight();
		float left = ( width - frameWidth ) / 2f;
		canvas.drawBitmap( frame, null, new RectF( left, 0, left + frameWidth, height ), mPaint );

		mCurrentFrame += mDirection;
		// With 20 frames, drawing frame 18 steps to 19, which is the end: it clamps, turns back,
		// and 19 is drawn next, once. The >= also catches an end moved below the current frame.
		if( mDirection == 1 && mCurrentFrame >= mEndFrame )
		{
			mCurrentFrame = mEndFrame;
			mDirection = -1;
			onChangeDirection( mDirection );
		}
		else if( mDirection == -1 && mCurrentFrame <= mStartFrame )
		{
			mCurrentFrame = mStartFrame;
			mDirection = 1;
			onChangeDirection( mDirection );
			onRestartLoop();
		}
		return mFrameTime;
	}

	@Override
	public void reset() 
	{
		mCurrentFrame = mStartFrame;
		mDirection = 1;
	}
}
