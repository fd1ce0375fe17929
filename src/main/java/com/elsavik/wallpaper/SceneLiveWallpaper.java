/*
 * Runs one Scene on the wallpaper surface from a loop that reposts itself on the main looper.
 * setupScenes fills the arrays when the service is created; each engine builds the scene of the
 * smallest key by reflection and hands it that key's bundle. Surface changes resize and
 * reinitialise the scene and restart the fade, and visibility starts and stops the loop. Each
 * frame clears, draws the static part and the effect, then lays the fade colour over them.
 */
package com.elsavik.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Live wallpaper that draws one Scene. Subclasses fill mScenes, and mBundles under the same keys,
 * in setupScenes; the engine shows the scene of the first key.
 */
public abstract class SceneLiveWallpaper extends WallpaperService 
{
	private static final String LOG_TAG = SceneLiveWallpaper.class.getSimpleName();
	private static final long FADE_TIME = 1000L;

	protected SparseArray<Class<? extends Scene>> mScenes;
	protected SparseArray<Bundle> mBundles;

	private int mClearColour;
	private int mFadeColour;

	/**
	 * @param clearColour the colour a scene is cleared with between frames
	 * @param fadeColour the colour a scene fades in from at start
	 */
	public SceneLiveWallpaper( int clearColour, int fadeColour ) 
	{
		mClearColour = clearColour;
		mFadeColour = fadeColour;
	}

	protected abstract void setupScenes();

	@Override
	public void onCreate() 
	{
		super.onCreate();
		setupScenes();
	}

	@Override
	public Engine onCreateEngine() 
	{
		return new SceneEngine();
	}

	private class SceneEngine extends Engine 
	{
		private final Handler mHandler = new Handler( Looper.getMainLooper() );
		private final Runnable mDrawFrame = new Runnable() 
		{
			public void run() 
			{
				drawFrame();
			}
		};
		private Scene mScene;
		private SurfaceHolder mHolder;
		private boolean mVisible;
		private long mLastFrame;
		private long mFadeLeft;
		private Bitmap mBackground;

		@Override
		public void onCreate( SurfaceHolder surfaceHolder ) 
		{
			super.onCreate( surfaceHolder );
			setTouchEventsEnabled( true );
			// SparseArray keeps keys in ascending order, so index 0 is the smallest key;
			// setupScenes must have put at least one scene.
			int key = mScenes.keyAt( 0 );
			try 
			{
				// getConstructor finds only a public constructor taking exactly a Context, so each
				// scene class needs one.
				mScene = mScenes.get( key ).getConstructor( Context.class ).newInstance( SceneLiveWallpaper.this );
			} 
			catch( ReflectiveOperationException e ) 
			{
				throw new IllegalStateException( "Cannot make scene " + mScenes.get( key ), e );
			}
			if( mScene instanceof BundleScene && mBundles != null )
			{
				( (BundleScene) mScene ).setBundle( mBundles.get( key ) );
			}
		}

		@Override
		public void onSurfaceCreated( SurfaceHolder holder ) 
		{
			super.onSurfaceCreated( holder );
			mHolder = holder;
		}

		@Override
		public void onSurfaceChanged( SurfaceHolder holder, int format, int width, int height ) 
		{
			super.onSurfaceChanged( holder, format, width, height );
			mHolder = holder;
			mScene.reset();
			// The size is set before initialiseScene so that the scene sees the new surface size
			// there.
			mScene.mWidth = width;
			mScene.mHeight = height;
			mScene.initialiseScene();
			// The saved background has the old size, so it is dropped and rebuilt on the next
			// frame.
			mBackground = null;
			mFadeLeft = mScene.fadeInAtStart() ? FADE_TIME : 0L;
			mLastFrame = SystemClock.uptimeMillis();
			if( mVisible )
			{
				drawFrame();
			}
		}

		@Override
		public void onVisibilityChanged( boolean visible ) 
		{
			mVisible = visible;
			if( visible )
			{
				// Without this the first idleTime after being hidden would include the hidden
				// time, and a fade in progress would end at once.
				mLastFrame = SystemClock.uptimeMillis();
				drawFrame();
			}
			else
			{
				mHandler.removeCallbacks( mDrawFrame );
			}
		}

		@Override
		public void onSurfaceDestroyed( SurfaceHolder holder ) 
		{
			super.onSurfaceDestroyed( holder );
			mVisible = false;
			mHolder = null;
			mHandler.removeCallbacks( mDrawFrame );
		}

		@Override
		public void onTouchEvent( MotionEvent event ) 
		{
			mScene.onTouchEvent( event );
			super.onTouchEvent( event );
		}

		@Override
		public void onDestroy() 
		{
			mHandler.removeCallbacks( mDrawFrame );
			mScene.reset();
			super.onDestroy();
		}

		private void drawFrame() 
		{
			// A direct call from a callback could otherwise leave a second pending run, giving two
			// loops.
			mHandler.removeCallbacks( mDrawFrame );
			// Before the first onSurfaceChanged the width is 0; returning here posts nothing, so
			// the loop waits for the next surface or visibility callback.
			if( mHolder == null || mScene.mWidth == 0 )
			{
				return;
			}
			long now = SystemClock.uptimeMillis();
			long idleTime = now - mLastFrame;
			mLastFrame = now;

			long delay = FADE_TIME;
			Canvas canvas = mHolder.lockCanvas();
			if( canvas != null )
			{
				try 
				{
					delay = drawScene( canvas, idleTime );
				} 
				finally 
				{
					// Unlocking in finally posts the canvas even when the scene throws; the
					// exception still propagates, so no next frame is posted.
					mHolder.unlockCanvasAndPost( canvas );
				}
			}
			else
			{
				Log.w( LOG_TAG, "no canvas to draw on" );
			}
			if( mVisible )
			{
				mHandler.postDelayed( mDrawFrame, delay );
			}
		}

		private long drawScene( Canvas canvas, long idleTime ) 
		{
			int width = mScene.mWidth;
			int height = mScene.mHeight;
			if( mScene.clearBetweenFrames() )
			{
				canvas.drawColor( mClearColour );
			}
			if( mScene.saveBackgroundForEffect() )
			{
				if( mBackground == null )
				{
					mBackground = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
					if( !mScene.draw( new Canvas( mBackground ), height, width, idleTime ) )
					{
						mBackground = null;
					}
				}
				if( mBackground != null )
				{
					canvas.drawBitmap( mBackground, 0, 0, null );
				}
			}
			else
			{
				mScene.draw( canvas, height, width, idleTime );
			}
			// Effects are drawn every frame over the cleared or background canvas, and their delay
			// sets when drawFrame runs next.
			long delay = mScene.drawEffect( canvas, height, width, idleTime );

			if( mFadeLeft > 0 )
			{
				// The fade colour covers the scene fully at first and is gone after FADE_TIME.
				int alpha = (int) ( 255 * mFadeLeft / FADE_TIME );
				// With 1000 ms left alpha is 255; after a 400 ms frame 600 ms is left, giving 255
				// * 600 / 1000 = 153. The fade colour keeps its RGB and has its alpha replaced.
				canvas.drawColor( ( mFadeColour & 0x00FFFFFF ) | ( alpha << 24 ) );
				mFadeLeft -= idleTime;
			}
			return delay;
		}
	}
}
