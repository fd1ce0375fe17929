/*
 * Hosts the Qt application on Android and gives it platform services: Google Analytics screen
 * hits, Bugsnag setup, live and static wallpapers, share choosers, screen orientation, ringtone
 * playback and media scanning. Events go to the native side through the four native methods: back
 * key presses, notification messages and the end of ringtone playback. A tap on a notification
 * starts the activity with a "NotificationMessage" extra, which onCreate reads. Messages that
 * arrive while the activity is in the foreground come as broadcasts to mMessageReceiver, which is
 * registered only between onResume and onPause. onCreate must run first, because it creates the
 * shared MediaPlayer and sets the static instance that getSetWallpaperIntent uses.
 */
package com.brilarel.deadpoolapp;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;

import org.qtproject.qt5.android.bindings.QtActivity;

public class DeadpoolAppActivity extends QtActivity 
	implements MediaPlayer.OnCompletionListener
{
	/**
	 * Implemented on the native side; Java calls into them to report key, notification and
	 * playback events.
	 */
	public native void backButtonPressed();
	public native void receivedNotification( String message );
	public native void receivedNotificationAtStartup( String message );
	public native void onRingtonePlayerStopped();
	
	/**
	 * Delivers broadcasts from DeadpoolAppGcmService while the app is open, to the activity that
	 * registered the receiver.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "message" extra holds the raw "data" string that the GCM service broadcasts, and
            // it is passed on unchanged.
            String message = intent.getStringExtra("message");
            DeadpoolAppActivity.this.receivedNotification(message);
        }
    };

	/**
	 * Set in onCreate so the static getSetWallpaperIntent can reach a PackageManager; it holds the
	 * most recently created instance.
	 */
	private static DeadpoolAppActivity mActivity;
	
	private Tracker gaTracker;
	/**
	 * A single player is reused by every playRingtone call; it is created in onCreate and released
	 * in onDestroy, so no playback method may run after onDestroy.
	 */
	private MediaPlayer ringtonePlayer;
	/**
	 * Set as a side effect of debugChildViewIds when the tree walk meets a WebView.
	 */
	private WebView innerWebView;
	
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		mActivity = this;
		
		// Request sound to use the multimedia playback value
		//
	    setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		ringtonePlayer = new MediaPlayer();
		// The activity itself receives completion, so onCompletion can tell the native side that
		// playback ended.
		ringtonePlayer.setOnCompletionListener( this );
		
		// Notification receiving...
		//
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    // The notification's PendingIntent in DeadpoolAppGcmService sets this extra, so it is
	    // present only when a notification tap launches the activity.
	    if( extras != null && extras.containsKey( "NotificationMessage" ) )
	    {
	    	String msg = extras.getString("NotificationMessage");
	    	// Catch the notification at first
	    	receivedNotificationAtStartup( msg );
	    }
	    
	    // Bugsnag
	    //
	    Bugsnag.init( this );
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Requiring C2D_MESSAGE delivers only broadcasts from senders that hold that permission,
		// as the GCM service does; registering here and unregistering in onPause limits delivery
		// to the foreground.
		registerReceiver( mMessageReceiver, new IntentFilter("deadpoolapp.notificationReceiver"), Manifest.permission.C2D_MESSAGE, null );
	}

	 @Override
	 protected void onSaveInstanceState( Bundle outState ) 
	 {
		super.onSaveInstanceState( outState );
	 }

	 @Override
	 public void onPause()
	 {
		 super.onPause();
		 // Must stay paired with the registration in onResume, because unregistering a receiver
		 // that is not registered throws IllegalArgumentException.
		 unregisterReceiver( mMessageReceiver );
	 }
	 

	 public void onDestroy()
	 {
		 super.onDestroy();	
		 setVolumeControlStream( AudioManager.USE_DEFAULT_STREAM_TYPE );
		 // Frees the player's native resources; ringtonePlayer is unusable after this point.
		 ringtonePlayer.release();
	 }

	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		 boolean result = false;
	     
	     // Volume keys skip super.onKeyDown, so QtActivity never sees them, and returning false
	     // reports them as unhandled.
	     if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_VOLUME_UP )
	     {
	    	 // Block the event
	     }
	     else if ( keyCode == KeyEvent.KEYCODE_BACK )
	     {
	    	 // Back is consumed and forwarded, so the native side decides what it does instead of
	    	 // the default finish.
	    	 backButtonPressed();
	    	 result = true;
	     }
	     else
	     {
	    	 result = super.onKeyDown(keyCode, event);    
	     }

	     return result;
	 }
	 
	 @Override
	 protected void onActivityResult( int requestCode, int resultCode, Intent data ) 
	 {
		 super.onActivityResult( requestCode, resultCode, data );
	 }

	 /**
	  * Synchronized lazy creation, so concurrent first calls still produce a single tracker.
	  */
	 synchronized public Tracker getDefaultTracker() 
	 {
		 if( gaTracker == null )
		 {
			 GoogleAnalytics analytics = GoogleAnalytics.getInstance( this.getApplication() );
			 // Hits queue locally and are dispatched in batches every 60 seconds.
			 analytics.setLocalDispatchPeriod(60); // Dispatch every 60 seconds
			 gaTracker = analytics.newTracker( "UA-XXXXXXXX-X" );
		 }
		 return gaTracker;
	 }
	 
	 public void gaTrack( String path, String language ) 
	 {
		 gaTracker = getDefaultTracker();

		 // Screen name and language persist on the shared tracker and apply to later hits until
		 // they are set again.
		 gaTracker.setScreenName( path );
		 gaTracker.setLanguage( language );
		 gaTracker.send( new HitBuilders.ScreenViewBuilder().build() );
	 }

	 /**
	  * Requires mActivity to be set by onCreate. For example, index 2 builds the class name
	  * "com.brilarel.deadpoolapp.Wallpaper2".
	  */
	 public static Intent getSetWallpaperIntent( int liveWallpaperIndex )
	 {
		 Log.i( "deadpoolapp", "CREATING LIVE WALLPAPER INTENT" );
		 
		 Intent intent = new Intent();
		 intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER); 
		 
		 String wallpaperID = String.format( "com.brilarel.deadpoolapp.Wallpaper%d", liveWallpaperIndex );
		 Log.i( "deadpoolapp", String.format("CLASS LIVE WALLPAPER %s", wallpaperID) );

		 // Enables the chosen WallpaperN component before handing it to the picker; DONT_KILL_APP
		 // keeps the running process alive through the state change.
		 mActivity.getPackageManager().setComponentEnabledSetting( new ComponentName("com.brilarel.deadpoolapp", wallpaperID),
					    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					    PackageManager.DONT_KILL_APP);
		  intent.putExtra( WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName("com.brilarel.deadpoolapp", wallpaperID) );
		  
		 return intent;
	 }
	 
	 public void setImageAsWallpaper( String fullImagePath ) 
	 {
		 try 
		 { 
			 BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			 
			 // Decodes at full size with default options; an exception from decoding or from
			 // setBitmap skips the toast and is only logged.
			 Bitmap bitmap = BitmapFactory.decodeFile( fullImagePath, bmOptions );	
			 
			 WallpaperManager wallpaperManager = WallpaperManager.getInstance( getApplicationContext() );
			 wallpaperManager.setBitmap( bitmap );

			 // runOnUiThread lets the toast show even when this method is called off the UI
			 // thread.
			 runOnUiThread( new Runnable() 
			 {
			     public void run() 
			     {
			    	Toast.makeText( DeadpoolAppActivity.this, "Wallpaper Set", Toast.LENGTH_SHORT).show();
			     }
			 });
		 } 
		 catch( Exception e ) 
		 {
			 Log.e( "deadpoolapp", "catch exception" + e.getMessage() );
		 }
	 }
	 
	 public static Intent getShareLinkIntent( String title, String name, String link )
	 {
		 // The result is a chooser titled with title, where name becomes the subject and link the
		 // text; FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the share target from the task when the
		 // task is reset.
		 Intent share_intent = new Intent( Intent.ACTION_SEND );
		 share_intent.setType( "text/plain" );
		 share_intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
		 share_intent.putExtra( Intent.EXTRA_SUBJECT, name );
		 share_intent.putExtra( Intent.EXTRA_TEXT, link );
		 
		 return Intent.createChooser( share_intent, title );
	 }
	 
	 
	 public void forceLandscape()
	 {
		 // SENSOR lets the sensor choose any orientation, landscape included;
		 // disableForceLandscape limits it to the two portrait orientations.
		 setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
	 }
	
	 public void disableForceLandscape()
	 {
		 setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
	 }
	 
	 // Audio
	 //
   
	 public void setDefaultRingtone( String audioFullPath, String audioFullPath2 )
	 {
		 String[] files = { audioFullPath, audioFullPath2 };
		 // A null MIME-type array lets the scanner infer types; the listener runs once per scanned
		 // path, so up to two toasts appear.
		 MediaScannerConnection.scanFile( getApplicationContext(), files, null,
			new MediaScannerConnection.OnScanCompletedListener()
			{
				public void onScanCompleted(String path, Uri uri)
				{
					Log.v("deadpoolapp","file " + path + " was scanned seccessfully: " + uri);
					runOnUiThread(new Runnable() 
	            	{
	            	     public void run()
	            	     {
	            	    	 Toast.makeText( DeadpoolAppActivity.this, "Go to settings to set as a ringtone or an alert" , Toast.LENGTH_LONG ).show();
	            	     }
	            	});
				}
	        });	 
	 }
	 
   	 public void playRingtone( String audioPath )
   	 {
   		 try
   		 {
   			 // reset returns the player to the idle state from any prior state (playing, stopped
   			 // or completed), which setDataSource requires.
   			 ringtonePlayer.reset();
   			 
   			 if( audioPath.startsWith("assets:/") )
   			 {
   				 // substring(8) strips the 8-character "assets:/" prefix, so
   				 // "assets:/sounds/a.mp3" opens "sounds/a.mp3".
   				 AssetFileDescriptor afd = getAssets().openFd( audioPath.substring(8) );
   				 ringtonePlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
   				 afd.close();
   			 }
   			 else
   			 {
   				 File file = new File( audioPath );
   				 FileInputStream is = new FileInputStream( file );
   				 try
   				 {
   					 ringtonePlayer.setDataSource( is.getFD() );
   				 }
   				 finally
   				 {
   					 is.close();
   				 }
   			 } 		 
   			  
   			 // prepare blocks until the source is ready; on any exception nothing plays and
   			 // onRingtonePlayerStopped is not called.
   			 ringtonePlayer.prepare();
   			 ringtonePlayer.start();
   		 }
   		 catch(Exception e)
   		 {
			 Log.e( "deadpoolapp", "catch exception" + e.getMessage() );
  		 }
   	 }
   	 
	 public void stopRingtone()
	 {
		 // Stopping does not trigger onCompletion, so the native side is not told about a manual
		 // stop.
		 ringtonePlayer.stop();
	 }

	 public void onCompletion(MediaPlayer mp)
	 {
	     // Called only when playback reaches its natural end.
	     onRingtonePlayerStopped();
	 }

	 // DEBUG-METHODS
	 //
	 // Walks up to the root view and logs the view hierarchy below it
	 //
	 public View debugViewIds( View view, String logtag ) 
	 { 
		Log.v( logtag, "traversing: " + view.getClass().getSimpleName() + ", id: " + view.getId() );
	 
		// Climbs until the parent is no longer a ViewGroup, then logs the whole tree from that
		// root and returns it.
		if( view.getParent() != null && view.getParent() instanceof ViewGroup ) 
		{
			return debugViewIds( (View)view.getParent(), logtag ); 
		} 
		else 
		{ 
			debugChildViewIds( view, logtag, 0 ); 
			return view; 
		} 
	 }
	 
	 private void debugChildViewIds( View view, String logtag, int indent ) 
	 { 
		// Depth-first walk in which indent equals the depth below the root, used as the number of
		// spaces before each log line.
		if( view instanceof ViewGroup ) 
		{
			ViewGroup g = (ViewGroup)view; 
			View child;
			for (int i=0; i < g.getChildCount(); i++ ) 
			{ 
				child = g.getChildAt( i ); 
				Log.v( logtag, padString( "view: " + child.getClass().getSimpleName() + "(" + child.getId()+")", indent ) );
				
				// Let the embedded WebView play media without a user gesture
				if( child instanceof WebView )
				{
					innerWebView = (WebView) child;
					// The setting is posted to the WebView's own queue so it is applied on the UI
					// thread.
					innerWebView.post( new Runnable()
					{
					    @Override
					    public void run() 
					    {
					    	innerWebView.getSettings().setMediaPlaybackRequiresUserGesture( false );
					    	Log.v("VIDEO-DEBUG","WebView set gesture require to false");
					    }
					});
				}
				
				debugChildViewIds( child, logtag, indent + 1 ); 
			} 
		} 
	 }

	 /**
	  * With spaces <= 0 the source comes back unchanged; for example ("view: X(5)", 2) returns "
	  * view: X(5)".
	  */
	 private String padString( String source, int spaces )
	 { 
        StringBuilder sb = null;
		  
		if( spaces > 0 ) 
		{
			sb = new StringBuilder( source.length() + spaces );
			for (int i = 0; i < spaces; i++) 
		    { 
				sb.append(' '); 
			} 
			source = sb.append( source ).toString(); 
		}
	
		return source; 
	 }
	
}
