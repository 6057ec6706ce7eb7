/*
 * Shows a confirmation message naming the given Board and, when OK is tapped, hands that Board to
 * the registered OnConfirmListener2. The constructor fills txt_message from the
 * posting_confirm_message format, onInitViews inflates posting_confirm into lay_container, and
 * bindListeners wires OK and cancel to onClick. Two flags change what onClick does: clickable can
 * turn off both buttons, and autoDismiss can keep the dialog open after OK so that the listener's
 * owner closes it.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * Asks the user to confirm deleting the given page, and passes the page to the listener on OK.
 */
public final class ConfirmationDialog extends BaseDialog implements DialogInterface.OnDismissListener {
  private Board model;
  
  private OnConfirmListener2 listener;
  
  public ConfirmationDialog(Context context, Board model) {
    super(context);
    
    this.model = model;
    
    Resources res = AppGlobalApplication.getInstance().getResources();
    
    TextView txtMessage = (TextView) findViewById(R.id.txt_message);
    // A name of "Trip" is inserted as "(Trip)", while a null or empty name inserts an empty string
    // so the message shows no empty parentheses.
    if(StringChecks.isNullOrEmpty(this.model.getName())) {
      txtMessage.setText(String.format(res.getString(R.string.posting_confirm_message), ""));
    } else {
      txtMessage.setText(String.format(res.getString(R.string.posting_confirm_message), "(" + this.model.getName() + ")"));
    }
  }
  
  @Override protected final void onInitViews() {
    LinearLayout layContainer =  (LinearLayout) findViewById(R.id.lay_container);
    LayoutInflater.from(context).inflate(R.layout.posting_confirm, layContainer, true);
  }

  @Override protected final void bindListeners() {
    super.bindListeners();
    setOnDismissListener(this);

    findViewById(R.id.btn_ok).setOnClickListener(this);
    findViewById(R.id.btn_cancel).setOnClickListener(this);
  }
  
  private boolean autoDismiss = true;
  
  /**
   * After this call OK no longer dismisses the dialog, though cancel still does.
   */
  public final void disableAutoDismiss(boolean disabled) {
    autoDismiss = false;
  }
  
  public final void setOnConfirmListener(OnConfirmListener2 listener) {
    this.listener = listener;
  }
  
  private boolean clickable = true;
  /**
   * After this call both buttons are ignored, although super.onClick still runs before the check.
   */
  public final void disableClicks(boolean disabled) {
    clickable = false;
  } 
    
  @Override public final void onClick(View v) {
    super.onClick(v);

    if (clickable == false) return;
    
    switch (v.getId()) {
      case R.id.btn_ok:
        // The listener is optional and runs before any dismissal, so it still sees the dialog
        // open.
        if (listener != null) listener.onConfirm(model);
        
        a_2.trackDialogEvent(this, "ok");
        
        if (autoDismiss == true) dismiss();
        
        break;
      case R.id.btn_cancel:
        a_2.trackDialogEvent(this, "cancel");
        
        dismiss();
        
        break;
      default:
        break;
    }
  }

  @Override public final void onDismiss(DialogInterface dialog) {
  }
}
