package com.google.android.youtube.player;

/**
 * Stand-in for YouTubeThumbnailView.OnInitializedListener of the YouTube Android Player API, which
 * is not served: a(g) on success with the view's thumbnail loader, a(c) on failure.
 */
public interface i {

	void a(g loader);

	void a(c result);
}
