package com.google.android.youtube.player;

/**
 * Stand-in for YouTubeThumbnailLoader.OnThumbnailLoadedListener of the YouTube Android Player API,
 * which is not served: a() when the thumbnail is shown, b() when it could not be loaded.
 */
public interface j {

	void a();

	void b();
}
