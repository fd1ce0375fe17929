/*
 * Robolectric tests of the activity, judged by what it hands to Qt, which shows up as log lines
 * tagged Qt, and by the shadows of the services it uses. Each test starts from an activity that
 * setUp takes through its launch lifecycle. Broadcasts and delayed work run only when a test idles
 * the main looper.
 */
package com.brilarel.deadpoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bugsnag.android.Bugsnag;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith( RobolectricTestRunner.class )
public class DeadpoolAppActivityTest
{
	private ActivityController<DeadpoolAppActivity> controller;
	private DeadpoolAppActivity activity;

	@Before
	public void setUp()
	{
		// setup() takes the activity through create, start and resume, so it is in the foreground.
		controller = Robolectric.buildActivity( DeadpoolAppActivity.class ).setup();
		activity = controller.get();
	}

	/**
	 * Gives the messages of all Qt-tagged log lines in order; other test classes read it too.
	 */
	static List<String> qt()
	{
		List<String> messages = new ArrayList<>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "Qt" ) )
		{
			messages.add( item.msg );
		}
		return messages;
	}

	@Test
	public void startSetsMusicStreamAndStartsBugsnag()
	{
		assertEquals( AudioManager.STREAM_MUSIC, activity.getVolumeControlStream() );
		assertNotNull( Bugsnag.getClient() );
	}

	@Test
	public void notificationAtStartupReachesQt()
	{
		// The tap carries the push message JSON under NotificationMessage; a second activity
		// launched with it must report the JSON to Qt as it starts.
		Intent tap = new Intent( activity, DeadpoolAppActivity.class ).putExtra( "NotificationMessage", "{\"alert\":\"hi\"}" );
		Robolectric.buildActivity( DeadpoolAppActivity.class, tap ).setup();
		assertTrue( qt().contains( "receivedNotificationAtStartup: {\"alert\":\"hi\"}" ) );
	}

	private void broadcast( String message )
	{
		// The package makes the broadcast explicit to this app, and the permission limits it to
		// receivers holding C2D_MESSAGE.
		activity.sendBroadcast( new Intent( "deadpoolapp.notificationReceiver" ).putExtra( "message", message )
				.setPackage( activity.getPackageName() ), Manifest.permission.C2D_MESSAGE );
		// Broadcasts are delivered on the main looper, so idling runs the receiver before the test
		// checks.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void messageWhileOpenReachesQtOnceAlsoAfterPauseAndResume()
	{
		broadcast( "one" );
		controller.pause().resume();
		broadcast( "two" );
		// List equality proves each message arrived exactly once, even after a pause and resume.
		assertEquals( List.of( "receivedNotification: one", "receivedNotification: two" ), qt() );

		controller.pause();
		broadcast( "paused" );
		// While paused the broadcast adds nothing.
		assertEquals( 2, qt().size() );
	}

	@Test
	public void backGoesToQtVolumeIsBlockedOtherKeysGoToSuper()
	{
		// Back is consumed and sent to Qt, yet the activity keeps running.
		assertTrue( activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) ) );
		assertEquals( List.of( "backButtonPressed" ), qt() );
		assertFalse( activity.isFinishing() );

		// Escape goes to super, which finishes an activity that closes on a touch outside.
		activity.setFinishOnTouchOutside( true );
		// Volume up returns false, and neither it nor escape adds a Qt message, as the final count
		// of 1 shows.
		assertFalse( activity.onKeyDown( KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP ) ) );
		assertTrue( activity.onKeyDown( KeyEvent.KEYCODE_ESCAPE, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE ) ) );
		assertTrue( activity.isFinishing() );
		assertEquals( 1, qt().size() );
	}

	@Test
	public void gaTrackSendsScreenViewThroughOneTracker() throws Exception
	{
		shadowOf( activity.getApplication() ).grantPermissions( "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE" );
		activity.gaTrack( "/home", "fr" );
		// Reference equality: the tracker is made once and reused.
		assertTrue( activity.getDefaultTracker() == activity.getDefaultTracker() );

		File db = activity.getDatabasePath( "google_analytics_v4.db" );
		String hit = null;
		// Polls the analytics SQLite database for up to ten seconds, 100 tries of 100 ms, idling
		// the main looper each time so pending work runs.
		for( int i = 0; i < 100 && hit == null; i++ )
		{
			Thread.sleep( 100 );
			shadowOf( Looper.getMainLooper() ).idle();
			if( db.exists() )
			{
				SQLiteDatabase d = SQLiteDatabase.openDatabase( db.getPath(), null, SQLiteDatabase.OPEN_READONLY );
				try( Cursor c = d.rawQuery( "SELECT hit_string FROM hits2", null ) )
				{
					hit = c.moveToFirst() ? c.getString( 0 ) : null;
				}
				catch( RuntimeException e )
				{
					// GA has not made its table yet
				}
				d.close();
			}
		}
		assertNotNull( hit );
		// The hit string is URL-encoded, so the screen name /home appears as %2Fhome.
		assertTrue( hit, hit.contains( "t=screenview" ) && hit.contains( "cd=%2Fhome" ) && hit.contains( "ul=fr" ) );
	}

	@Test
	public void setWallpaperIntentEnablesAndNamesTheWallpaper()
	{
		Intent intent = DeadpoolAppActivity.getSetWallpaperIntent( 2 );
		ComponentName wallpaper = new ComponentName( "com.brilarel.deadpoolapp", "com.brilarel.deadpoolapp.Wallpaper2" );
		assertEquals( WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction() );
		assertEquals( wallpaper, intent.getParcelableExtra( WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT ) );
		// getSetWallpaperIntent is static, yet the component must be left enabled in the package
		// manager.
		assertEquals( PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager().getComponentEnabledSetting( wallpaper ) );
	}

	@Test
	public void imageBecomesTheWallpaperAndNoImageIsOnlyLogged() throws Exception
	{
		File image = new File( activity.getCacheDir(), "image.png" );
		try( FileOutputStream out = new FileOutputStream( image ) )
		{
			// An 8 x 6 PNG, so a wallpaper 8 wide proves this file itself was set.
			Bitmap.createBitmap( 8, 6, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		activity.setImageAsWallpaper( image.getPath() );
		shadowOf( Looper.getMainLooper() ).idle();
		Bitmap wallpaper = shadowOf( WallpaperManager.getInstance( activity ) ).getBitmap( WallpaperManager.FLAG_SYSTEM );
		assertEquals( 8, wallpaper.getWidth() );
		assertEquals( "Wallpaper Set", ShadowToast.getTextOfLatestToast() );

		File text = new File( activity.getCacheDir(), "text.txt" );
		try( FileOutputStream out = new FileOutputStream( text ) )
		{
			out.write( "no image".getBytes() );
		}
		activity.setImageAsWallpaper( text.getPath() );
		assertNull( shadowOf( WallpaperManager.getInstance( activity ) ).getBitmap( WallpaperManager.FLAG_SYSTEM ) );
	}

	@Test
	public void shareLinkIsAChooserOverPlainText()
	{
		Intent chooser = DeadpoolAppActivity.getShareLinkIntent( "Share", "Name", "http://example.com" );
		// The chooser carries the send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		assertEquals( "Share", chooser.getCharSequenceExtra( Intent.EXTRA_TITLE ) );
		assertEquals( Intent.ACTION_SEND, send.getAction() );
		assertEquals( "text/plain", send.getType() );
		assertEquals( "Name", send.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "http://example.com", send.getStringExtra( Intent.EXTRA_TEXT ) );
	}

	@Test
	public void forceLandscapeSetsOrientation()
	{
		activity.forceLandscape();
		// forceLandscape leaves the orientation to the sensor; disableForceLandscape allows only
		// the two portrait ones.
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation() );
		activity.disableForceLandscape();
		assertEquals( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation() );
	}

	@Test
	public void defaultRingtoneScansBothFiles()
	{
		activity.setDefaultRingtone( "/sdcard/a.mp3", "/sdcard/b.mp3" );
		// containsAll, so the order of scanning does not matter.
		assertTrue( ShadowMediaScannerConnection.getSavedPaths().containsAll( List.of( "/sdcard/a.mp3", "/sdcard/b.mp3" ) ) );
	}

	@Test
	public void ringtoneFromAssetAndFileEndsOnQtAndStopIsNoEnd() throws Exception
	{
		// Every source is reported as 1000 ms long with no preparation delay, so 2 s of idling
		// plays each sound to its end.
		ShadowMediaPlayer.setMediaInfoProvider( ( DataSource source ) -> new ShadowMediaPlayer.MediaInfo( 1000, 0 ) );
		activity.playRingtone( "assets:/ringtone.mp3" );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 2 ) );
		assertEquals( List.of( "onRingtonePlayerStopped" ), qt() );

		File file = new File( activity.getCacheDir(), "tone.mp3" );
		// An empty file is enough, since the shadow player takes its length from the provider
		// above.
		new FileOutputStream( file ).close();
		activity.playRingtone( file.getPath() );
		// Stopping before the end sends nothing to Qt, so the count stays 1; playing to the end
		// then adds the second message.
		activity.stopRingtone();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 2 ) );
		assertEquals( 1, qt().size() );

		activity.playRingtone( file.getPath() );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 2 ) );
		assertEquals( 2, qt().size() );
	}

	@Test
	public void missingRingtoneIsOnlyLogged()
	{
		activity.playRingtone( "/no/such/file.mp3" );
		// get(0) also fails the test when nothing was logged under the app's tag.
		assertTrue( ShadowLog.getLogsForTag( "deadpoolapp" ).get( 0 ).msg.contains( "file.mp3" ) );
	}

	@Test
	public void debugViewIdsLogsFromRootAndLetsWebViewPlayMedia()
	{
		FrameLayout content = new FrameLayout( activity );
		LinearLayout inner = new LinearLayout( activity );
		WebView web = new WebView( activity );
		inner.addView( web );
		content.addView( inner );
		activity.setContentView( content );

		// debugViewIds must return the window's root view, the decor view, whatever view it is
		// given.
		assertTrue( activity.debugViewIds( inner, "ids" ) == activity.getWindow().getDecorView() );
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( web.getSettings().getMediaPlaybackRequiresUserGesture() );
		boolean logged = false;
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "ids" ) )
		{
			// Matches an indented line naming the WebView with -1, the value of View.NO_ID, as no
			// id was set on it.
			logged |= item.msg.matches( " +view: WebView\\(-1\\)" );
		}
		assertTrue( logged );
	}
}
