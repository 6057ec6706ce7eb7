/*
 * Shows a dialog with no title and a transparent background. Its image spins through the rotate
 * animation, which is set to repeat indefinitely, and setMessage changes its caption.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

public final class LoadingDialog extends Dialog {

  private View loadingView = null;
  private Context context = null;

	public LoadingDialog(final Context context) {
		super(context);

    this.context = context;

    // requestFeature has to run before setContentView, or Android throws.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

    setContentView(R.layout.loading_dialog);
    // A color of 0 is fully transparent, so only the layout's own content is visible.
    getWindow().setBackgroundDrawable(new ColorDrawable(0));

    loadingView = findViewById(R.id.loading_image);
    Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.rotate);
    animation.setRepeatCount(Animation.INFINITE);
    // LoopAnimationListener restarts the animation whenever it ends, in addition to the INFINITE
    // repeat count.
    animation.setAnimationListener(new LoopAnimationListener(this, animation));

    loadingView.startAnimation(animation);

	}

  public final void setMessage(final String s){
    TextView textView = (TextView)findViewById(R.id.loading_text);
    textView.setText(s);
  }

}
