/*
 * Handles GCM messages: it parses the "data" string as JSON, posts a notification whose text is
 * the "alert" field, and broadcasts the raw string to DeadpoolAppActivity's receiver. Tapping the
 * notification opens the activity with the raw string in a "NotificationMessage" extra. If "data"
 * is missing, holds invalid JSON or lacks "alert", the exception is printed and nothing is shown
 * or broadcast.
 */
package com.brilarel.deadpoolapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class DeadpoolAppGcmService extends GcmListenerService 
{
	private int notificationId = 1;
		  
	@Override
	public void onMessageReceived( String from, Bundle data ) 
	{
		super.onMessageReceived( from, data );
			
		Log.i( "DeadpoolAppGcmService", "Received GCM Message: " + data.toString() );
		
		try
		{
			// Parsing comes first, so malformed data stops the method before any notification or
			// broadcast.
			JSONObject parseData = new JSONObject( data.getString("data") );

			Intent intent = new Intent( getApplicationContext(), DeadpoolAppActivity.class );
			intent.putExtra( "NotificationMessage", data.getString("data") );
			// A request code taken from the time, cut to an int, makes each message its own
			// PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of earlier
			// notifications.
			PendingIntent pIntent = PendingIntent.getActivity( getApplicationContext(),
			    (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT );
			
			Notification myNotification = new Notification.Builder( getApplicationContext() )
		      .setContentTitle( "Deadpool" )
		      .setContentText( parseData.getString("alert") )
		      .setSmallIcon( R.drawable.icon )
		      .setContentIntent( pIntent )
		      .setAutoCancel( true )
		      .build();
				
			NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
			
			// A random id in [0, Integer.MAX_VALUE) posts each message as a new notification
			// rather than replacing the last one.
			notificationManager.notify( (int) ( Math.random() * Integer.MAX_VALUE ), myNotification);
			
			Intent intentActivity = new Intent();
			intentActivity.putExtra( "message", data.getString("data") );
			intentActivity.setAction( "deadpoolapp.notificationReceiver" );
			// setPackage confines delivery to this app, and the C2D_MESSAGE permission matches the
			// receiver registered in onResume.
			intentActivity.setPackage( getPackageName() );
	
	        getApplicationContext().sendBroadcast(intentActivity, Manifest.permission.C2D_MESSAGE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}	
}
