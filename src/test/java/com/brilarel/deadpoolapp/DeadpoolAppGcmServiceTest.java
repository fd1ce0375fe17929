/*
 * Robolectric tests that drive the GCM service with a push intent and check the notification it
 * posts and what reaches Qt, read through DeadpoolAppActivityTest.qt.
 */
package com.brilarel.deadpoolapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class DeadpoolAppGcmServiceTest
{
	private static List<Notification> receive( String data )
	{
		Intent message = new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "from", "1234" ).putExtra( "data", data );
		// startCommand( 0, 1 ) passes no flags and start id 1; idling then lets posted work finish
		// before notifications are read.
		Robolectric.buildService( DeadpoolAppGcmService.class, message ).create().startCommand( 0, 1 );
		shadowOf( Looper.getMainLooper() ).idle();
		Context app = RuntimeEnvironment.getApplication();
		// Returns every notification posted so far, including those from earlier calls in the same
		// test.
		return shadowOf( (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE ) ).getAllNotifications();
	}

	@Test
	public void messagePostsNotificationThatOpensActivityAndReachesOpenActivity()
	{
		String data = "{\"alert\":\"Hello\"}";
		// An open activity must receive the message too, as the first Qt line shows.
		Robolectric.buildActivity( DeadpoolAppActivity.class ).setup();
		Notification notification = receive( data ).get( 0 );
		assertEquals( "Deadpool", notification.extras.getCharSequence( Notification.EXTRA_TITLE ) );
		assertEquals( "Hello", notification.extras.getCharSequence( Notification.EXTRA_TEXT ) );
		assertEquals( R.drawable.icon, notification.getSmallIcon().getResId() );

		// The saved intent is what tapping the notification would start; launching it gives the
		// second Qt line with the same raw JSON.
		Intent tap = shadowOf( notification.contentIntent ).getSavedIntent();
		Robolectric.buildActivity( DeadpoolAppActivity.class, tap ).setup();
		assertEquals( List.of( "receivedNotification: " + data, "receivedNotificationAtStartup: " + data ), DeadpoolAppActivityTest.qt() );
	}

	@Test
	public void dataThatIsNotJsonOrLacksAlertPostsAndSendsNothing()
	{
		Robolectric.buildActivity( DeadpoolAppActivity.class ).setup();
		assertTrue( receive( "not json" ).isEmpty() );
		assertTrue( receive( "{\"other\":1}" ).isEmpty() );
		assertTrue( DeadpoolAppActivityTest.qt().isEmpty() );
	}
}
