/*
 * Live wallpaper service that registers SceneGeneric under key 1, with a bundle under the same key
 * that selects the particle background, the snow effect and the particle foreground.
 */
package com.brilarel.deadpoolapp;

import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;

import com.elsavik.wallpaper.SceneLiveWallpaper;

public class Wallpaper4 extends SceneLiveWallpaper
{
	public Wallpaper4()
	{
		super( Color.BLACK, Color.BLACK );
	}
	 
	protected void setupScenes() 
	{
		mScenes = new SparseArray<>();
		mScenes.put( 1, SceneGeneric.class );

		mBundles = new SparseArray<>();
		Bundle b = new Bundle();
		b.putInt( SceneGeneric.BACKGROUND_RESOURCE_ID, R.drawable.particle_bg );
		b.putInt( SceneGeneric.OVERLAY_EFFECT, SceneGeneric.SNOW_EFFECT);
		// No light mask key is set, so SceneGeneric reads -1 and skips the mask layer.
		b.putInt( SceneGeneric.FOREGROUND_RESOURCE_ID, R.drawable.particle_fg );

		mBundles.put(1, b );
	}
}
