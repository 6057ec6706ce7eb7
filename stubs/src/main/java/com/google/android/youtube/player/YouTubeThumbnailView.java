package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Stand-in for the thumbnail view of the YouTube Android Player API
 * (com.google.android.youtube.player.YouTubeThumbnailView), which is not served. Initialisation
 * always succeeds, and a loaded video shows a plain placeholder instead of the video's picture.
 * Callbacks arrive on the main thread, as with the real view.
 */
public class YouTubeThumbnailView extends ImageView {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public YouTubeThumbnailView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/** Initialises the view (the developer key is not checked) and hands a loader to the listener. */
	public void a(String developerKey, final i listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.a(new Loader());
			}
		});
	}

	/** The thumbnail loader of this view. */
	private final class Loader implements g {

		private j listener;
		private boolean released = false;

		@Override
		public void a(j listener) {
			this.listener = listener;
		}

		@Override
		public void a(final String videoId) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A load after release is silently dropped here, where the real loader throws
					// IllegalStateException; listener.b() is never called.
					if (released) {
						return;
					}
					setImageDrawable(new ColorDrawable(Color.DKGRAY));
					setContentDescription(videoId);
					if (listener != null) {
						listener.a();
					}
				}
			});
		}

		@Override
		public void a() {
			released = true;
			listener = null;
		}
	}
}
