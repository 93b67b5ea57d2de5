/*
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * methods: android-all 15 lacks it, and without it WallpaperManager can't load under Robolectric.
 * Tests only; nothing calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
