/*
 * Draws a configurable live-wallpaper scene in layers: a background scaled to the view height, an
 * optional light mask that fades out over about one second, an optional particle effect, and an
 * optional foreground. Every layer uses the same matrix, so they stay aligned. setBundle must run
 * before initialiseScene, which loads the bitmaps and starts the light animation. drawEffect
 * creates the chosen effect on its first call, and reset disposes of it so the next frame rebuilds
 * it.
 */
package com.brilarel.deadpoolapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.elsavik.wallpaper.BundleScene;
import com.elsavik.wallpaper.Scene;
import com.elsavik.wallpaper.effects.Dust;
import com.elsavik.wallpaper.effects.Fog;
import com.elsavik.wallpaper.effects.Snow;

public class SceneGeneric extends Scene implements BundleScene 
{
	private static final String LOG_TAG = SceneGeneric.class.getSimpleName();

	public static final int NO_EFFECT = 0;
	public static final int SNOW_EFFECT = 1;
	public static final int FOG_EFFECT = 2;
	public static final int DUST_EFFECT = 3;
	public static final int DUST_EFFECT_2 = 4;
	
	/**
	 * Nine particle images passed to Snow.
	 */
	private static final int[] SPARKS = 
	{
		R.drawable.particle1_1, R.drawable.particle1_2, R.drawable.particle1_3,
		R.drawable.particle2_1, R.drawable.particle2_2, R.drawable.particle2_3,
		R.drawable.particle3_1, R.drawable.particle3_2, R.drawable.particle3_3
	};
	
	// BACKGROUND
	
	public static final String BACKGROUND_RESOURCE_ID = "background-resource-id";
	public static final String OVERLAY_EFFECT = "overlay-effect";
	/**
	 * Bundles must use this constant, not a retyped key, for the value to be read.
	 */
	public static final String LIGHTMASK_RESOURCE_ID = "ligh-mask-resource-id";
	public static final String FOREGROUND_RESOURCE_ID = "foreground-resource-id";
	
	/**
	 * Used when no bundle is supplied.
	 */
	protected int mBackgroundId = R.drawable.particle_bg;
	
	private Bitmap mLightMask;
	private Bitmap mBackground;
	private Bitmap mForeground;
	private float mBGHeight;
	private float mBGWidth;
	private float mBGScale = 1.0f;
	private int mForegroundId = -1;
	private int mLightAlpha;
	private Paint mLightPaint;
	
	private  static final long PAUSETIME = 2000L;
	private long mTime = 0L;
	private static final long RUNTIME = 1000L;
	private Interpolator mDInterpol = new DecelerateInterpolator();
	
	private int effectToUse = NO_EFFECT;
	private Snow mSnow;
	private Fog mFog;
	
	private int mLightMaskId = -1;
	private float lightAnimationPosition; 
	private Interpolator lightAnimationCurve;
	private int lightAnimationRepeats;
	
	private Dust mDust;
	
	public SceneGeneric( Context context ) 
	{
		super( context );
	}
	
	@Override
	public void setBundle( Bundle b )
	{
		if( b != null )
		{
			mBackgroundId = b.getInt( BACKGROUND_RESOURCE_ID );
			effectToUse = b.getInt( OVERLAY_EFFECT );
			// Unknown values fall back to no effect; for example 7 becomes NO_EFFECT.
			if( effectToUse < NO_EFFECT || effectToUse > DUST_EFFECT_2 )
			{
				effectToUse = NO_EFFECT;
			}
			// A missing key gives -1, and the > 0 checks below treat -1 and 0 as "no layer".
			mLightMaskId = b.getInt( LIGHTMASK_RESOURCE_ID, -1 );
			mForegroundId = b.getInt( FOREGROUND_RESOURCE_ID, -1 );
		}
	}
	
	@Override
	public void initialiseScene()
	{
		mBackground = getScaledImage( mBackgroundId, false );
		mBGHeight = mBackground.getHeight();
		mBGWidth = mBackground.getWidth();
		// Scale makes the background fill the height; a 960 px bitmap on a 1920 px view gives 2.0,
		// and any extra width is cropped.
		mBGScale = mHeight / mBGHeight;
		
		if( mLightMaskId > 0 )
		{
			mLightMask = getScaledImage( mLightMaskId, false );
			mLightPaint = new Paint();
			
			mLightAlpha = 255;
			// The position runs from 1 down to 0 in drawEffect, and the alpha follows the curve
			// evaluated at that position.
			lightAnimationPosition = 1.0f;
			
			// Bloody magic numbers everywhere..... :/
			//
			if( Math.random() < 0.2f ) // 20%
			{
				lightAnimationCurve = new DecelerateInterpolator();
				lightAnimationRepeats = 0;
			}
			else
			{
				lightAnimationCurve = new BounceInterpolator();
				lightAnimationRepeats = 0;
			}
		}
		
		if( mForegroundId > 0 )
		{
			mForeground = getScaledImage( mForegroundId, false );
		}
		
		mTime = 0L;
	}

	@Override
	public boolean draw( Canvas canvas, int height, int width, long idleTime ) 
	{
		return true;
	}
	
	@Override
	public long drawEffect( Canvas canvas, int height , int width,  long idleTime )
	{
		Matrix m = new Matrix();
		
		// The translate centres the unscaled bitmap and the scale about the view centre enlarges
		// it in place; for a 540x960 bitmap on a 1080x1920 view, it translates by (270, 480), then
		// scales 2.0 about (540, 960) to cover the view exactly.
		m.setTranslate( mWidth / 2 - mBGWidth / 2f, mHeight / 2 - mBGHeight / 2f );
 		m.postScale( mBGScale, mBGScale, mWidth / 2, mHeight / 2 );
 		
		canvas.drawBitmap( mBackground, m, mPaint );
		
		if( mLightMaskId > 0 )
		{
			// idleTime is in milliseconds, so the position drops by the elapsed seconds; at 100 ms
			// per frame the fade lasts 10 frames.
			lightAnimationPosition -= (float) idleTime / 1000.0f;
			if( lightAnimationPosition > 0 )
			{	
				float animationValue = lightAnimationCurve.getInterpolation( lightAnimationPosition );
				mLightAlpha = (int)( animationValue * 255 );
				// Clamped to a valid Paint alpha, 0–255.
				if( mLightAlpha < 0 ) mLightAlpha = 0;
				if( mLightAlpha > 255) mLightAlpha = 255;
			}
			else
			{
				// Once the position reaches 0 the mask stays fully transparent, though it is still
				// drawn.
				mLightAlpha = 0;
				if( lightAnimationRepeats > 0 )
				{
					lightAnimationRepeats--;
					lightAnimationPosition = 0.0f;
				}
			}
			
			mLightPaint.setAlpha( mLightAlpha );
			canvas.drawBitmap( mLightMask, m, mLightPaint );
		}
		
		// +EFFECTS:
		//
		RectF r;
		// Each effect is built on first use with this call's width and height, and keeps that size
		// until reset disposes of it.
		switch( effectToUse )
		{
			case SNOW_EFFECT:
				if( mSnow == null )
				{			
					r = new RectF( 0, 0, width, height );
					mSnow = new Snow( mContext, null, SPARKS, r, 300 );
					mSnow.setGravityVector( new PointF( 0.9393f, -0.3429f ) );          
					mSnow.disableBrownianMovement();
				}
				
				mSnow.draw( canvas );
				break;
				
			case FOG_EFFECT:
				if( mFog == null )
				{			
					r = new RectF( 0, 0, width, height );
					mFog = new Fog( mContext, null, r, 150 );
				}
				
				mFog.draw( canvas );
				break;
				
			case DUST_EFFECT:
				if( mDust == null )
				{			
					r = new RectF( 0, 0, width, height );
					mDust = new Dust( mContext, null, r, 400, 0 );
				}
				
				mDust.draw( canvas );
			break;
			
			// Both dust variants share mDust and differ only in particle count and the last
			// constructor argument.
			case DUST_EFFECT_2:
				if( mDust == null )
				{			
					r = new RectF( 0, 0, width, height );
					mDust = new Dust( mContext, null, r, 200, 1 );
				}
				
				mDust.draw( canvas );
			break;
		}
		// -EFFECT
		//
		
		if( mForegroundId > 0 )
		{
			// Drawn last with the background's matrix, so it sits above the effect and lines up
			// with the background.
			canvas.drawBitmap( mForeground, m, mPaint );
		}
		
		mTime += idleTime;
		
		return 10L;
	}
	
	@Override
	public void onTouchEvent( MotionEvent ev ) {}

	@Override
	public void reset() 
	{
		// Disposing and nulling each effect makes the next drawEffect rebuild it at the current
		// size; the light animation restarts only in initialiseScene.
		if( mSnow != null )
		{
			mSnow.dispose();
			mSnow = null;
		}
		
		if( mFog != null )
		{
			mFog.dispose();
			mFog = null;
		}
		
		if( mDust != null )
		{
			mDust.dispose();
			mDust = null;
		}
		
		mTime = 0L;
	}
	
	@Override
	public boolean clearBetweenFrames()
	{
		return false;
	}
	
	@Override
	public boolean saveBackgroundForEffect()
	{
		return false;
	}
	
	@Override
	public boolean fadeInAtStart()
	{
		return false;
	}
}
