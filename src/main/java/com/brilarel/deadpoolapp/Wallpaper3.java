/*
 * Live wallpaper service that registers SceneLogo under key 1 and passes Color.BLACK for both
 * constructor values.
 */
package com.brilarel.deadpoolapp;

import android.graphics.Color;
import android.util.SparseArray;

import com.elsavik.wallpaper.SceneLiveWallpaper;

public class Wallpaper3 extends SceneLiveWallpaper
{
	public Wallpaper3()
	{
		super( Color.BLACK, Color.BLACK );
	}
	 
	protected void setupScenes() 
	{
		mScenes = new SparseArray<>();
		mScenes.put( 1, SceneLogo.class );
	}
}
