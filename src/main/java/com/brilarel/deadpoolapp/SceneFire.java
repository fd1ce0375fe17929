/*
 * Builds a SceneGeneric on the fire drawable, with a bundle made here rather than by a wallpaper
 * that picks the snow overlay effect.
 */
package com.brilarel.deadpoolapp;

import android.content.Context;
import android.os.Bundle;

/**
 * Wallpaper2's scene: the fire picture with sparks rising over it.
 */
public class SceneFire extends SceneGeneric 
{
	public SceneFire( Context context ) 
	{
		super( context );
		Bundle b = new Bundle();
		b.putInt( OVERLAY_EFFECT, SNOW_EFFECT );
		setBundle( b );
		mBackgroundId = R.drawable.fire;
	}
}
