/*
 * Shows the generate_tutorial layout inside the base dialog's container. Tapping lay_try_huzikun
 * starts the intent from a_2.qrCodeReaderIntent with TransitionType.TUTORIAL and then dismisses
 * the dialog. The dismiss listener registered in bindListeners does nothing.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.ui.activity.qrcode.TransitionType;

public final class TutorialDialog extends BaseDialog implements DialogInterface.OnDismissListener {
  public TutorialDialog(Context context) {
    super(context);
  }
  
  @Override protected final void onInitViews() {
    LinearLayout layContainer =  (LinearLayout) findViewById(R.id.lay_container);
    LayoutInflater.from(context).inflate(R.layout.generate_tutorial, layContainer, true);
  }

  @Override protected final void bindListeners() {
    super.bindListeners();
    setOnDismissListener(this);

    findViewById(R.id.lay_try_huzikun).setOnClickListener(this);
  }
    
  @Override public final void onClick(View view) {
    super.onClick(view);

    switch (view.getId()) {
      case R.id.lay_try_huzikun:
        // The activity is started from the dialog's context before the dialog is dismissed.
        context.startActivity(a_2.qrCodeReaderIntent(context, TransitionType.TUTORIAL));
        this.dismiss();
        break;
      default:
        break;
    }

  }

  @Override public final void onDismiss(DialogInterface dialog) {
  }
}
