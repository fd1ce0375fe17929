/*
 * A SceneGeneric on the logo drawable whose overrides make the engine fill each frame with its
 * clear colour first and fade the start in.
 */
package com.brilarel.deadpoolapp;

import android.content.Context;

/**
 * Wallpaper3's scene: the logo on the wallpaper's black, faded in at start.
 */
public class SceneLogo extends SceneGeneric 
{
	public SceneLogo( Context context ) 
	{
		super( context );
		mBackgroundId = R.drawable.logo;
	}

	@Override
	public boolean clearBetweenFrames()
	{
		return true;
	}

	@Override
	public boolean fadeInAtStart()
	{
		return true;
	}
}
