/*
 * Spinner adapter that shows leave reasons as text rows. It uses one row layout for both the
 * selected item and the drop-down entries. Rows are inflated through the owning activity's layout
 * inflater and filled from the list held here.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.seltarel.petaco.R;

final class LeaveReasonAdapter extends ArrayAdapter<String> {

    private LeaveActivity activity;

    private List<String> reasons;

    public LeaveReasonAdapter(LeaveActivity activity, Context context,
            List<String> reasons) {
        super(context, R.layout.row_leave_spinner, reasons);
        this.activity = activity;
        this.reasons = reasons;
    }

    public final String getReason(int position) {
        // An out-of-range position throws from List.get.
        return reasons.get(position);
    }

    @Override
    public final String getItem(int position) {
        // Reads from the list kept here, which is the same list that was handed to the superclass.
        return getReason(position);
    }

    @Override
    public final View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Reuses the recycled row when one is given. Otherwise it inflates a new row without attaching
     * it, because the spinner adds it to the parent itself.
     */
    private View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (null == convertView) {
            view = activity.getLayoutInflater()
                    .inflate(R.layout.row_leave_spinner, parent, false);
        }
        TextView text = (TextView) view.findViewById(R.id.row_leave_spinner_text);
        text.setText(getReason(position));
        return view;
    }
}
