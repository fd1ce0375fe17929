package com.elsavik.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stand-in for the phone's screen: a SurfaceHolder whose canvas draws on a Bitmap, for the start
 * and the tests to hand to a wallpaper engine.
 */
public class BitmapSurfaceHolder implements SurfaceHolder
{
	private final Bitmap mBitmap;

	public BitmapSurfaceHolder( int width, int height )
	{
		mBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
	}

	/**
	 * Shows a wallpaper's engine on this screen, as the system does when the wallpaper is set.
	 */
	public void show( WallpaperService.Engine engine )
	{
		engine.onCreate( this );
		engine.onSurfaceCreated( this );
		engine.onSurfaceChanged( this, PixelFormat.RGBA_8888, mBitmap.getWidth(), mBitmap.getHeight() );
		engine.onVisibilityChanged( true );
	}

	public Bitmap getBitmap()
	{
		return mBitmap;
	}

	public Canvas lockCanvas()
	{
		return new Canvas( mBitmap );
	}

	public Canvas lockCanvas( Rect dirty )
	{
		return lockCanvas();
	}

	/**
	 * Canvases from lockCanvas draw straight onto mBitmap, so posting does nothing here, unlike a
	 * real surface holder.
	 */
	public void unlockCanvasAndPost( Canvas canvas ) {}

	public Rect getSurfaceFrame()
	{
		return new Rect( 0, 0, mBitmap.getWidth(), mBitmap.getHeight() );
	}

	/**
	 * A real holder returns its Surface; this stub gives null.
	 */
	public Surface getSurface()
	{
		return null;
	}

	public void addCallback( Callback callback ) {}
	public void removeCallback( Callback callback ) {}
	public boolean isCreating() { return false; }
	public void setType( int type ) {}
	public void setFixedSize( int width, int height ) {}
	public void setSizeFromLayout() {}
	public void setFormat( int format ) {}
	public void setKeepScreenOn( boolean screenOn ) {}
}
