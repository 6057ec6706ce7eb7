/*
 * Square marker view drawn with the tutorial shadow that pulses over a spot. show plays an
 * entrance animation whose end starts the looping scale animation. hide plays an exit animation
 * and sets the view GONE. The three animations are loaded once in the constructor and reused on
 * every call.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;

public class TutorialCircleView extends View {

	private Animation showAnimation;
	Animation loopAnimation;
	private Animation hideAnimation;

	public TutorialCircleView(Context context) {
		super(context);

		// Width and height both take this one dimension, so the view is always square.
		int size = getResources()
				.getDimensionPixelSize(R.dimen.tutorial_indicator_scale);
		setLayoutParams(new ViewGroup.LayoutParams(size, size));

		loopAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.tutorial_indicator_loop_scale);

		showAnimation = AnimationUtils
				.loadAnimation(getContext(), R.anim.circle_show);
		showAnimation.setAnimationListener(new AnimationAdapter() {
			@Override
			public final void onAnimationEnd(Animation animation) {
				startAnimation(loopAnimation);
			}
		});

		hideAnimation = AnimationUtils
				.loadAnimation(getContext(), R.anim.tutorial_hide);

		setBackgroundResource(R.drawable.tutorial_shadow);
	}

	public final void show() {
		startAnimation(showAnimation);
		setVisibility(VISIBLE);
	}

	public final void hide() {
		startAnimation(hideAnimation);
		setVisibility(GONE);
	}

}
