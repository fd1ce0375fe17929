package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for Qt for Android's QtActivity, which no registry serves. Like Qt, it loads the Qt
 * side's native library named by the activity's meta-data android.app.lib_name; here that is
 * stubs/qt/deadpoolapp.c, which stands in for the app's Qt/C++ side.
 */
public class QtActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		try
		{
			ActivityInfo info = getPackageManager().getActivityInfo( getComponentName(), PackageManager.GET_META_DATA );
			// Only lib_name is loaded here; Qt's activity also loads Qt's own libraries first.
			System.loadLibrary( info.metaData.getString( "android.app.lib_name" ) );
		}
		catch( PackageManager.NameNotFoundException e )
		{
			throw new IllegalStateException( e );
		}
	}
}
