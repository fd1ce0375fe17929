/*
 * Live wallpaper service that registers SceneFire under key 1 and passes -1 for both constructor
 * values.
 */
package com.brilarel.deadpoolapp;

import android.util.SparseArray;

import com.elsavik.wallpaper.SceneLiveWallpaper;

public class Wallpaper2 extends SceneLiveWallpaper
{
	public Wallpaper2()
	{
		super( -1, -1 );
	}
	 
	protected void setupScenes() 
	{
		mScenes = new SparseArray<>();
		mScenes.put( 1, SceneFire.class );
	}
}
