/*
 * Drives the installed app as a device would, but headless. Every step is followed by idling the
 * main looper so that posted work, broadcasts and timers run before the next step and before
 * anything is printed. Steps run in a fixed order: launch, push message, keys, Qt calls,
 * wallpapers. Lines printed here start with START: so they stand out from the app's own log.
 */
package com.brilarel.deadpoolapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.elsavik.wallpaper.BitmapSurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric, doing the host's part and no more. It installs the
 * app, launches the activity, then, as asked by system properties:
 * -Dmessage=JSON hands a push message to the GCM service and taps the notification it posts;
 * -Dkeys=BACK,VOLUME_UP,... presses keys; -Dqt="method arg ...;..." calls the activity's public
 * methods as the Qt side does; -Dwallpaper=N,... runs those wallpapers (all four by default, none if empty),
 * saving its last frame as target/wallpaperN.png. The app's log goes to the console.
 */
@RunWith( RobolectricTestRunner.class )
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		PackageManager packages = app.getPackageManager();
		// Installing grants the permissions that the manifest asks for.
		shadowOf( app ).grantPermissions( packages.getPackageInfo( app.getPackageName(), PackageManager.GET_PERMISSIONS ).requestedPermissions );
		// The device's player plays every sound for a second.
		ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );

		// The launcher intent from the manifest, so the activity starts the way the home screen
		// starts it.
		Intent launch = packages.getLaunchIntentForPackage( app.getPackageName() );
		DeadpoolAppActivity activity = Robolectric.buildActivity( DeadpoolAppActivity.class, launch ).setup().get();
		System.out.println( "START: launched " + launch.getComponent().flattenToShortString() );
		idle( 100 );

		String message = System.getProperty( "message" );
		if( message != null )
		{
			Intent gcm = new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "from", "start" ).putExtra( "data", message );
			Robolectric.buildService( DeadpoolAppGcmService.class, gcm ).create().startCommand( 0, 1 );
			idle( 100 );
			NotificationManager notifications = (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE );
			// Every posted notification is tapped by launching its saved content intent as a new
			// activity.
			for( Notification n : shadowOf( notifications ).getAllNotifications() )
			{
				System.out.println( "START: notification \"" + n.extras.getCharSequence( Notification.EXTRA_TITLE ) + "\": "
						+ n.extras.getCharSequence( Notification.EXTRA_TEXT ) + "; tapping it" );
				Robolectric.buildActivity( DeadpoolAppActivity.class, shadowOf( n.contentIntent ).getSavedIntent() ).setup();
				idle( 100 );
			}
		}

		// An unset property gives "", which split turns into one empty entry, skipped below.
		for( String key : System.getProperty( "keys", "" ).split( "," ) )
		{
			if( !key.isEmpty() )
			{
				// Names are given without the KEYCODE_ prefix, so BACK becomes KEYCODE_BACK.
				int code = KeyEvent.keyCodeFromString( "KEYCODE_" + key );
				// Only the down event is sent; the printed result is what dispatchKeyEvent
				// returned.
				System.out.println( "START: key " + key + " handled: " + activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, code ) ) );
			}
		}

		for( String call : System.getProperty( "qt", "" ).split( ";" ) )
		{
			if( !call.isBlank() )
			{
				// "setDefaultRingtone a.mp3 b.mp3" becomes the words setDefaultRingtone, a.mp3 and
				// b.mp3.
				callFromQt( activity, call.trim().split( " +" ) );
				// Two seconds lets a sound of the one-second length set above play to its end.
				idle( 2000 );
				if( ShadowToast.getLatestToast() != null )
				{
					System.out.println( "START: toast " + ShadowToast.getTextOfLatestToast() );
					// Reset so a later call without a toast does not print this one again.
					ShadowToast.reset();
				}
			}
		}

		// Integer.parseInt throws on anything but a number, stopping the run.
		for( String n : System.getProperty( "wallpaper", "1,2,3,4" ).split( "," ) )
		{
			if( !n.isBlank() )
			{
				showWallpaper( app, Integer.parseInt( n.trim() ) );
			}
		}
	}

	private static void idle( long ms )
	{
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( ms ) );
	}

	private static void callFromQt( DeadpoolAppActivity activity, String[] words ) throws Exception
	{
		// getMethods lists public methods, inherited ones included; the first with a matching name
		// and argument count is called.
		for( Method method : DeadpoolAppActivity.class.getMethods() )
		{
			Class<?>[] types = method.getParameterTypes();
			if( method.getName().equals( words[0] ) && types.length == words.length - 1 )
			{
				Object[] args = new Object[types.length];
				for( int i = 0; i < types.length; i++ )
				{
					String word = words[i + 1];
					// So "getSetWallpaperIntent 2" passes the int 2. A View parameter gets the
					// window's decor view, its word only filling the count; any other parameter
					// receives the word as a String.
					args[i] = types[i] == int.class ? (Object) Integer.parseInt( word )
							: types[i] == View.class ? activity.getWindow().getDecorView() : word;
				}
				Object result = method.invoke( activity, args );
				// Each extra of a returned Intent is appended as key=value to the printed result.
				if( result instanceof Intent && ( (Intent) result ).getExtras() != null )
				{
					Bundle extras = ( (Intent) result ).getExtras();
					for( String key : extras.keySet() )
					{
						result = result + " " + key + "=" + extras.get( key );
					}
				}
				System.out.println( "START: " + String.join( " ", words ) + " -> " + result );
				return;
			}
		}
		// Reached when no public method has that name and number of arguments.
		throw new IllegalArgumentException( "no public method " + String.join( " ", words ) );
	}

	private static void showWallpaper( Application app, int n ) throws Exception
	{
		DisplayMetrics display = app.getResources().getDisplayMetrics();
		// asSubclass fails with ClassCastException unless WallpaperN is a WallpaperService.
		Class<? extends WallpaperService> wallpaper = Class.forName( "com.brilarel.deadpoolapp.Wallpaper" + n ).asSubclass( WallpaperService.class );
		BitmapSurfaceHolder screen = new BitmapSurfaceHolder( display.widthPixels, display.heightPixels );
		screen.show( Robolectric.buildService( wallpaper ).create().get().onCreateEngine() );
		// Three seconds of frames, longer than the engine's 1000 ms fade.
		idle( 3000 );
		String file = "target/wallpaper" + n + ".png";
		// Relative to the working directory; the target directory must already exist.
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			screen.getBitmap().compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "START: Wallpaper" + n + " ran 3 s on a " + display.widthPixels + "x" + display.heightPixels + " screen; last frame in " + file );
	}
}
