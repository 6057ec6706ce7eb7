/*
 * Puts the special-thanks content into the base dialog's content area. It then hands the contact
 * entry a listener that holds this dialog, so the listener can close it.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.seltarel.petaco.R;

public final class SpecialThanksDialog extends BaseDialog {


    public SpecialThanksDialog(Context context) {
        super(context);
    }

    @Override
    protected void onInitViews() {
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.dialog_content_layout);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to contentLayout, so the contact view found next lies inside this
        // dialog's view tree.
        inflater.inflate(R.layout.dialog_special_thanks, contentLayout, true);
        findViewById(R.id.special_thanks_contact).setOnClickListener(new SpecialThanksDialog$1(this));
    }
}
