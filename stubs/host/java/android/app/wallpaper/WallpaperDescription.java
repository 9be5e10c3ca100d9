// Stand-in for the device's android.app.wallpaper.WallpaperDescription (API 36). Robolectric 4.18.1's
// WallpaperManager shadow names it in its signatures and android-all 15 lacks it, so without it the
// host cannot load WallpaperManager and set-as-wallpaper cannot run. Nothing calls a member of it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
