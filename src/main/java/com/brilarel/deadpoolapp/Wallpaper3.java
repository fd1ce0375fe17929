package com.brilarel.deadpoolapp;

import android.util.SparseArray;

import com.elsavik.wallpaper.SceneLiveWallpaper;

public class Wallpaper3 extends SceneLiveWallpaper
{
	public Wallpaper3()
	{
		// Both colours are opaque black in ARGB.
		super( 0xFF000000, 0xFF000000 );
	}
	 
	protected void setupScenes() 
	{
		mScenes = new SparseArray<>();
		mScenes.put( 1, SceneLogo.class );
	}
}
