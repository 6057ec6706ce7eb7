/*
 * A tutorial dialog built on BaseDialog that inflates its own body into the base dialog's content
 * area, then wires up a title, an icon and two text buttons. Callers set button labels and
 * DialogInterface listeners before show(). show hides the negative button when its label is empty.
 * A click on either button runs that button's listener with which = 0 and then dismisses. The
 * dismissed flag, set in dismiss, makes later clicks do nothing.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.ui.dialog.BaseDialog;
import jp.co.seltarel.petaco.util.StringChecks;

public final class TutorialDialog
    extends BaseDialog
    implements View.OnClickListener
{

    public TutorialDialog(Context context)
    {
        super(context);
    }

    @Override
    protected final void onInitViews()
    {
        LinearLayout linearlayout = (LinearLayout)findViewById(R.id.dialog_content);
        // Attaching with attachToRoot true puts the inflated children under dialog_content, so the
        // findViewById calls below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.dialog_tutorial, linearlayout, true);
        titleView = (TextView)findViewById(2131165592);
        positiveButton = (TextView)findViewById(2131165594);
        positiveButton.setOnClickListener(this);
        negativeButton = (TextView)findViewById(2131165593);
        negativeButton.setOnClickListener(this);
        iconView = (ImageView)findViewById(2131165354);
    }

    @Override
    public final void onClick(View view)
    {
        // Ignores clicks that arrive after dismiss has run, so a listener cannot fire twice for
        // the same dialog.
        if(!dismissed)
        {
            switch(view.getId())
            {
            case 2131165593:
                // Both listeners are optional and both receive 0 as which, so a shared listener
                // cannot tell the buttons apart by that argument.
                if(negativeListener != null)
                    negativeListener.onClick(this, 0);
                dismiss();
                break;
            case 2131165594:
                if(positiveListener != null)
                    positiveListener.onClick(this, 0);
                dismiss();
                break;
            default:
                break;
            }
            // Reached for every view id, including ids matched by neither case.
            super.onClick(view);
        }
    }

    /**
     * Takes a string resource id, and relies on onInitViews having already set positiveButton.
     */
    public final void setPositiveButton(int i, DialogInterface.OnClickListener onclicklistener)
    {
        positiveButton.setText(i);
        positiveListener = onclicklistener;
    }

    public final void setNegativeButton(int i, DialogInterface.OnClickListener onclicklistener)
    {
        negativeButton.setText(i);
        negativeListener = onclicklistener;
    }

    /** Shows or hides the message line under the title. */
    public final void setMessageVisibility(int visibility)
    {
        findViewById(R.id.tutorial_dialog_message).setVisibility(visibility);
    }

    public final void setIcon(int i)
    {
        iconView.setImageResource(i);
    }

    @Override
    public final void setTitle(CharSequence charsequence)
    {
        titleView.setText(charsequence);
    }

    @Override
    public final void setTitle(int i)
    {
        titleView.setText(i);
    }

    @Override
    public final void show()
    {
        // The label is checked only at show time, so setNegativeButton must be called before show
        // for the button to stay visible.
        if(StringChecks.isNullOrEmpty(negativeButton.getText()))
            negativeButton.setVisibility(View.GONE);
        super.show();
    }

    @Override
    public final void dismiss()
    {
        // Set before super.dismiss so that clicks delivered while the dialog closes are ignored.
        dismissed = true;
        super.dismiss();
    }

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private TextView titleView;
    private TextView positiveButton;
    private TextView negativeButton;
    private ImageView iconView;
    private boolean dismissed = false;
}
