package com.google.android.youtube.player;

/**
 * Stand-in for YouTubeThumbnailLoader of the YouTube Android Player API, which is not served:
 * a(j) sets the loaded listener, a(String) loads the thumbnail of a video, a() releases the loader.
 */
public interface g {

	void a(j listener);

	void a(String videoId);

	void a();
}
