/*
 * The engine calls setBundle once, right after building the scene by reflection.
 */
package com.elsavik.wallpaper;

import android.os.Bundle;

/**
 * A scene set up from the bundle that its wallpaper keeps under the scene's key.
 */
public interface BundleScene 
{
	void setBundle( Bundle b );
}
