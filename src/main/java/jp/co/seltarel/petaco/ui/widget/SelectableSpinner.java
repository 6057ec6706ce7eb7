/*
 * Spinner that also passes every setSelection(int) call to a separate listener, even when the
 * position does not change, a case the standard item-selected listener does not report.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SelectableSpinner extends Spinner {

    private OnItemSelectedListener listener;

    public SelectableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (listener != null) {
            // Parent and view are passed as null and the id as 0, so the listener may rely only on
            // the position.
            listener.onItemSelected(null, null, position, 0);
        }
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener){
        this.listener = listener;
    }

}
