/*
 * Help dialog that adds one TextView with the tutorial's explanation into the content area
 * provided by BaseDialog.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

/**
 * Explains the "whom is this board for" step of the tutorial.
 */
public final class TutorialHelpDialog extends BaseDialog {

    public TutorialHelpDialog(final Context context) {
        super(context);

        final TextView textView = new TextView(context);
        textView.setText(R.string.tutorial_whom_help);

        // dialog_content_layout must exist in BaseDialog's layout as a LinearLayout; otherwise
        // findViewById returns null and addView fails.
        final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_content_layout);
        mainLayout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
