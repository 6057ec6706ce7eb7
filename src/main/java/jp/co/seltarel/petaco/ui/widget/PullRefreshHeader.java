/*
 * Drives a pull-to-refresh header from PagerCallback events. The status text's height follows the
 * drag, while the container's background and the text change as the pull crosses the refresh and
 * release points. Pixel thresholds are fixed from the screen density at construction. onOpened
 * resets the views and enters PULLING; onScrolled moves refreshState between PULLING and
 * OVER_REFRESHPOINT and releaseState between PULL and RELEASE; onFlingEnd resets again.
 * onFlingStart, onIdle and onClosed swap the text and background.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;

import java.util.Random;

public final class PullRefreshHeader implements PagerCallback {
	private final int[] waveDrawables = {2130837843, 2130837844};
	private final int[] cheerDrawables = {2130837845, 2130837846};
	FrameLayout container = null;
	private TextView statusText = null;

	private RefreshState refreshState = RefreshState.IDLE;
	private PullState releaseState = PullState.PULL;

	/** 普通の高さ */
	private int minHeight;
	/** キャラクターの大きさ分含む不動点の高さ */
	int maxHeight;
	/** リリースすれば更新開始 */
	private int refreshHeight;
	/** リリースしなくても、ある位置に達すると引っ張られているように伸びる */
	private int overHeight;

	/**
	 * Works only for views whose parent is a LinearLayout, since other params would fail the cast;
	 * null params are skipped.
	 */
	private static void setViewHeight(View view, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	public PullRefreshHeader(Context context, ViewGroup root) {
		container = (FrameLayout) root.findViewById(R.id.container);
		statusText = (TextView) root.findViewById(R.id.status_text);

		final float density = context.getResources().getDisplayMetrics().density;
		// At density 2 these give 40, 172, 110 and 136 px.
		minHeight = (int) (density * 20);
		maxHeight = (int) (density * 86);
		refreshHeight = (int) (density * 55);
		overHeight = (int) (density * 68);
	}

	private void reset() {
		refreshState = RefreshState.IDLE;
		statusText.setText(2131493369);
		setViewHeight(statusText, minHeight);
		container.setBackgroundResource(2130837839);
		setViewHeight(container, maxHeight);
		releaseState = PullState.PULL;
	}

	private void applyProgress(int totalSize, int scrolledSize) {
		if (totalSize > scrolledSize) {
			// Below the total, the height grows from minHeight toward totalSize in proportion to
			// the scrolled share: minHeight 40, total 200 and scrolled 100 give 40 + 160 × 0.5 =
			// 120. At or past the total, the height equals scrolledSize.
			setViewHeight(statusText, minHeight + (int) ((totalSize - minHeight) * ((float) scrolledSize / totalSize)));
		} else {
			setViewHeight(statusText, scrolledSize);
		}
	}

	@Override
	public final void onOpened() {
		reset();
		refreshState = RefreshState.PULLING;
	}

	@Override
	public final void onDragged(int totalSize, int scrolledSize) {
		applyProgress(totalSize, scrolledSize);
	}

	@Override
	public final void onFlingStart() {
		statusText.setText(2131493368);
		{
			Random r = new Random();
			container.setBackgroundResource(cheerDrawables[r.nextInt(waveDrawables.length)]);
		}
	}

	@Override
	public final void onScrolled(int totalSize, int scrolledSize) {
		// refreshState flips only when scrolledSize strictly crosses totalSize, so equal values
		// keep the current state.
		if (refreshState == RefreshState.PULLING && totalSize < scrolledSize) {
			refreshState = RefreshState.OVER_REFRESHPOINT;
			statusText.setText(2131493371);
		} else if (refreshState == RefreshState.OVER_REFRESHPOINT && totalSize > scrolledSize) {
			refreshState = RefreshState.PULLING;
			statusText.setText(2131493369);
		}
		applyProgress(totalSize, scrolledSize);

		// Passing totalSize while in PULL switches to RELEASE and animates the container's height
		// from its current size to maxHeight. The animation pivots on the bottom edge and
		// overshoots.
		if (releaseState == PullState.PULL && scrolledSize > totalSize) {
			releaseState = PullState.RELEASE;
			final int v = container.getHeight();
			container.setBackgroundResource(2130837840);
			final float scale = (float) maxHeight / v;
			ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, scale, 0f, v);
			animation.setInterpolator(new OvershootInterpolator(4));
			animation.setDuration(300);
			animation.setFillEnabled(true);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationAdapter() {
				@Override
				public final void onAnimationEnd(Animation animation) {
					// The real height is set before the animation is cleared, and the parent lays
					// out again, so the filled-after scale is replaced by an actual height.
					setViewHeight(container, maxHeight);
					container.getParent().requestLayout();
					container.setAnimation(null);
				}
			});
			container.startAnimation(animation);
		} else if (releaseState == PullState.PULL && scrolledSize > refreshHeight) {
			// 更新位置を超えた分だけ引っ張られているように伸ばす
			final int plus = scrolledSize - refreshHeight;
			// With density 2, total 300 and scrolled 205: plus is 95, totalGap 190, overGap 26 and
			// over 13, so the height is 172 − 110 + 205 − 13 = 254.
			final int totalGap = totalSize - refreshHeight;
			final int overGap = overHeight - refreshHeight;
			final int over = (int) (overGap * ((float) plus / totalGap));
			setViewHeight(container, maxHeight - refreshHeight + scrolledSize - over);
		} else if (releaseState == PullState.RELEASE && scrolledSize < refreshHeight) {
			// Dropping below refreshHeight returns to PULL, so the next crossing of totalSize
			// animates again.
			releaseState = PullState.PULL;
			container.setBackgroundResource(2130837839);
		}
	}

	@Override
	public final void onResized(int totalSize, int scrolledSize) {
		applyProgress(totalSize, scrolledSize);
	}

	@Override
	public final void onClosed() {
		statusText.setText(2131493370);
		{
			AnimationDrawable d = (AnimationDrawable) container.getContext().getResources().getDrawable(
					2130837616);
			ImageEditorLauncher.setBackground(container, d);
			// The animation drawable is started only after it is set as the background, so its
			// frames play on the container.
			d.start();
		}
	}

	@Override
	public final void onIdle() {
		statusText.setText(2131493367);
		{
			Random r = new Random();
			container.setBackgroundResource(waveDrawables[r.nextInt(waveDrawables.length)]);
		}
	}

	@Override
	public final void onFlingEnd() {
		reset();
	}
}
