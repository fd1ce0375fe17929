/*
 * Robolectric tests that run the app's wallpapers and the library's effects on a 160 x 240 bitmap
 * surface and judge frames by exact pixel colours. show builds a service, hands its engine to the
 * surface and idles the main looper, which runs the engine's posted frames; frameAfter idles
 * further and copies what is on screen. Some tests also drive scenes and effects directly, without
 * an engine.
 */
package com.brilarel.deadpoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.SparseArray;

import com.elsavik.wallpaper.BitmapSurfaceHolder;
import com.elsavik.wallpaper.SceneLiveWallpaper;
import com.elsavik.wallpaper.effects.Fog;
import com.elsavik.wallpaper.effects.Snow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class WallpaperTest
{
	/**
	 * The colour the particle_bg drawable fills the screen with, as the out-of-range effect test
	 * expects over every pixel; Wallpaper4's frames show it too.
	 */
	private static final int BACKGROUND = 0xFF1A2340;

	/** SceneGeneric with the bundle a test sets, shown through the library's engine. */
	public static class GenericWallpaper extends SceneLiveWallpaper
	{
		/**
		 * Robolectric makes the service with the no-argument constructor, so a test sets the
		 * bundle here before show.
		 */
		static Bundle sBundle;

		public GenericWallpaper()
		{
			super( 0xFF000000, 0xFF000000 );
		}

		protected void setupScenes()
		{
			mScenes = new SparseArray<>();
			// Key 1 is the only key, so the engine shows this scene with the bundle below.
			mScenes.put( 1, SceneGeneric.class );
			mBundles = new SparseArray<>();
			mBundles.put( 1, sBundle );
		}
	}

	private BitmapSurfaceHolder screen;

	private Bitmap show( Class<? extends WallpaperService> wallpaper, long ms )
	{
		screen = new BitmapSurfaceHolder( 160, 240 );
		screen.show( Robolectric.buildService( wallpaper ).create().get().onCreateEngine() );
		return frameAfter( ms );
	}

	private Bitmap frameAfter( long ms )
	{
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
		// Copied so a frame kept by a test stays as it was while later frames are drawn.
		return screen.getBitmap().copy( Bitmap.Config.ARGB_8888, false );
	}

	private static int count( Bitmap frame, int colour )
	{
		int n = 0;
		for( int y = 0; y < frame.getHeight(); y++ )
		{
			for( int x = 0; x < frame.getWidth(); x++ )
			{
				// Counts exact ARGB matches, so a pixel blended even slightly with another colour
				// does not count.
				n += frame.getPixel( x, y ) == colour ? 1 : 0;
			}
		}
		return n;
	}

	private static int[] pixels( Bitmap bitmap )
	{
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels( pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight() );
		return pixels;
	}

	private static void assertShowsAndMoves( Bitmap first, Bitmap later, int... colours )
	{
		for( int colour : colours )
		{
			assertTrue( Integer.toHexString( colour ), count( later, colour ) > 0 );
		}
		// The two frames must differ, showing the scene moves.
		assertFalse( Arrays.equals( pixels( first ), pixels( later ) ) );
	}

	@Test
	public void wallpaper1PlaysTheWiggleFrames()
	{
		Bitmap first = show( Wallpaper1.class, 10 );
		assertShowsAndMoves( first, frameAfter( 100 ), 0xFF202020, 0xFFD32F2F );
	}

	@Test
	public void wallpaper2DrawsFireWithSparks()
	{
		Bitmap first = show( Wallpaper2.class, 10 );
		assertShowsAndMoves( first, frameAfter( 100 ), 0xFF5A0A00, 0xFFFF7A00 );
	}

	@Test
	public void wallpaper3FadesTheLogoInOnBlack()
	{
		// Idling 0 ms shows only the first frame, drawn under the fade at full alpha, so every
		// pixel is black; 1500 ms is past the 1000 ms fade.
		Bitmap first = show( Wallpaper3.class, 0 );
		assertEquals( 160 * 240, count( first, 0xFF000000 ) );
		assertShowsAndMoves( first, frameAfter( 1500 ), 0xFF000000, 0xFFD32F2F );
	}

	@Test
	public void wallpaper4DrawsBackgroundSparksAndForeground()
	{
		Bitmap first = show( Wallpaper4.class, 10 );
		Bitmap later = frameAfter( 100 );
		assertShowsAndMoves( first, later, BACKGROUND, 0xFF7A1010 );
		// The bottom-centre pixel must carry the foreground's colour.
		assertEquals( 0xFF7A1010, later.getPixel( 80, 239 ) );
	}

	private Bitmap generic( int effect, int lightMask, long ms )
	{
		GenericWallpaper.sBundle = new Bundle();
		GenericWallpaper.sBundle.putInt( SceneGeneric.BACKGROUND_RESOURCE_ID, R.drawable.particle_bg );
		GenericWallpaper.sBundle.putInt( SceneGeneric.OVERLAY_EFFECT, effect );
		GenericWallpaper.sBundle.putInt( SceneGeneric.LIGHTMASK_RESOURCE_ID, lightMask );
		return show( GenericWallpaper.class, ms );
	}

	@Test
	public void genericEffectsDrawOverTheBackgroundAndOutOfRangeDrawsNone()
	{
		for( int effect : new int[] { SceneGeneric.FOG_EFFECT, SceneGeneric.DUST_EFFECT, SceneGeneric.DUST_EFFECT_2 } )
		{
			Bitmap frame = generic( effect, -1, 200 );
			assertTrue( "effect " + effect, count( frame, BACKGROUND ) < 160 * 240 );
		}
		// Effect 7 is out of range and must draw nothing over the background.
		assertEquals( 160 * 240, count( generic( 7, -1, 200 ), BACKGROUND ) );
	}

	@Test
	public void genericLightMaskFadesOut()
	{
		assertTrue( count( generic( SceneGeneric.NO_EFFECT, R.drawable.logo, 10 ), BACKGROUND ) < 160 * 240 );
		// After 1500 ms the light mask has faded completely.
		assertEquals( 160 * 240, count( frameAfter( 1500 ), BACKGROUND ) );
	}

	@Test
	public void wigglePlaysForwardsAndBackBetweenEndsWithinItsFrames() throws Exception
	{
		// Decoded unscaled, as SceneFrames decodes its frames, so the drawn pixels can match them
		// exactly.
		BitmapFactory.Options unscaled = new BitmapFactory.Options();
		unscaled.inScaled = false;
		List<Bitmap> frames = new ArrayList<>();
		for( int i = 0; i < 20; i++ )
		{
			int id = R.drawable.class.getField( String.format( "wiggle%02d", i ) ).getInt( null );
			frames.add( BitmapFactory.decodeResource( RuntimeEnvironment.getApplication().getResources(), id, unscaled ) );
		}
		SceneWiggle wiggle = new SceneWiggle( RuntimeEnvironment.getApplication() );
		wiggle.initialiseScene();
		Bitmap shown = Bitmap.createBitmap( 64, 64, Bitmap.Config.ARGB_8888 );
		List<Integer> played = new ArrayList<>();
		for( int i = 0; i < 300; i++ )
		{
			// Every step returns 50 ms, the scene's frame time.
			assertEquals( 50L, wiggle.drawEffect( new Canvas( shown ), 64, 64, 50L ) );
			int frame = 0;
			// Finds which frame the shown bitmap equals; 20 means none matched.
			while( frame < 20 && !Arrays.equals( pixels( frames.get( frame ) ), pixels( shown ) ) )
			{
				frame++;
			}
			played.add( frame );
		}

		// The first pass plays every frame, then each turn stays within the 20 frames: a new start
		// of 0 to 7 and an end at least 10 frames after it.
		assertEquals( List.of( 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 ), played.subList( 0, 20 ) );
		int start = 0;
		int turns = 0;
		// Stops one short of the end so played.get( i + 1 ) exists.
		for( int i = 20; i < played.size() - 1; i++ )
		{
			int frame = played.get( i );
			// Each frame is one away from the previous, so an end frame is never shown twice in a
			// row.
			assertEquals( 1, Math.abs( frame - played.get( i - 1 ) ) );
			// A local minimum marks a turn at a start, a local maximum a turn at an end, checked
			// against the latest start seen.
			if( played.get( i - 1 ) > frame && played.get( i + 1 ) > frame )
			{
				assertTrue( frame <= 7 );
				start = frame;
				turns++;
			}
			if( played.get( i - 1 ) < frame && played.get( i + 1 ) < frame )
			{
				assertTrue( frame >= start + 10 && frame < 20 );
				turns++;
			}
		}
		assertTrue( turns > 10 );
	}

	/** The highest alpha drawn at or right of x, or at or below y. */
	private static int alphaBeyond( Bitmap frame, int x, int y )
	{
		int alpha = 0;
		for( int j = 0; j < frame.getHeight(); j++ )
		{
			for( int i = j >= y ? 0 : x; i < frame.getWidth(); i++ )
			{
				// >>> 24 keeps the top byte, the alpha, without sign extension.
				alpha = Math.max( alpha, frame.getPixel( i, j ) >>> 24 );
			}
		}
		return alpha;
	}

	@Test
	public void snowAndFogDrawWhereTheyArePlacedInTheirBounds()
	{
		RectF bounds = new RectF( 0, 0, 100, 100 );
		Bitmap snow = Bitmap.createBitmap( 300, 300, Bitmap.Config.ARGB_8888 );
		new Snow( RuntimeEnvironment.getApplication(), null, bounds, 200 ).draw( new Canvas( snow ) );
		// Flakes are centred in the bounds; a 14 px flake at scale 2 reaches under 20 px further.
		assertTrue( alphaBeyond( snow, 0, 0 ) > 0 );
		// Nothing may be drawn at or right of x 125, nor at or below y 125, of the 300 px bitmap.
		assertEquals( 0, alphaBeyond( snow, 125, 125 ) );

		Bitmap fog = Bitmap.createBitmap( 400, 400, Bitmap.Config.ARGB_8888 );
		new Fog( RuntimeEnvironment.getApplication(), null, bounds, 100 ).draw( new Canvas( fog ) );
		// A cloud's corner is in the bounds; an 80 x 24 cloud at scale 2 reaches 160 x 48 further.
		assertTrue( alphaBeyond( fog, 0, 0 ) > 0 );
		assertEquals( 0, alphaBeyond( fog, 262, 150 ) );
	}

	@Test
	public void fogCloudFadesOnlyWhileInTheTopPart() throws Exception
	{
		Fog fog = new Fog( RuntimeEnvironment.getApplication(), null, new RectF( 0, 0, 100, 100 ), 1 );
		Field clouds = Fog.class.getDeclaredField( "mSparks" );
		clouds.setAccessible( true );
		// Reflection reaches the single cloud's private location so the test can place it.
		Object cloud = ( (List<?>) clouds.get( fog ) ).get( 0 );
		Field place = cloud.getClass().getDeclaredField( "mLoc" );
		place.setAccessible( true );
		int[] alphas = new int[3];
		// The cloud is placed at y 80, 20 and 80 again, each time drawn on a fresh 400 px bitmap.
		float[] heights = { 80, 20, 80 };
		for( int i = 0; i < 3; i++ )
		{
			( (PointF) place.get( cloud ) ).set( 10, heights[i] );
			Bitmap frame = Bitmap.createBitmap( 400, 400, Bitmap.Config.ARGB_8888 );
			fog.draw( new Canvas( frame ) );
			alphas[i] = alphaBeyond( frame, 0, 0 );
		}
		assertTrue( alphas[1] < alphas[0] );
		// Back at 80 it must be as opaque as before, so the fade follows position, not time or
		// draw count.
		assertEquals( alphas[0], alphas[2] );
	}
}
