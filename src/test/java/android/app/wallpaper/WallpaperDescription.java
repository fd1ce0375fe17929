package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric's ShadowWallpaperManager names but the SDK 35
 * runtime lacks; without it WallpaperManager cannot load under Robolectric. Never made.
 */
public final class WallpaperDescription
{
}
