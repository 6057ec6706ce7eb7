package jp.co.seltarel.petaco.ui.activity.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

final class DatabaseRowAdapter extends BaseAdapter {

  private DebugDatabaseViewerActivity activity = null;

  DatabaseRowAdapter(DebugDatabaseViewerActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public int getCount() {
    // Reads the activity's static list, so the activity must have created it before the list is
    // shown.
    return DebugDatabaseViewerActivity.rows.size();
  }

  // 특정 position 의 아이템을 반환한다. 일반적으로 Adapter 내부의 데이터 변수가 ArrayList 이면
  // ArrayList.get(position) 을 반환하면 된다.
  @Override
  public Object getItem(int position) {
    return DebugDatabaseViewerActivity.rows.get(position);
  }

  // 특정 position 의 아이템 ID 를 반환한다...만 리스트에서 별로 쓸일 없기 때문에..그냥 position을
  // 반환해도 상관없다.
  @Override
  public long getItemId(int position) {
    return position;
  }

  // 보여질 아이템의 뷰를 얻어온다. 각 아이템에 들어있는 값은 position 값과 함께
  // 보여지도록 했다.
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // 리스트의 각 아이템을 XML 파일로부터 얻어온다.
    // 우선 리스트뷰에 존재하는 뷰가 아닌 임의의 View 객체에 먼저 담고,
    if (v == null) {
      LayoutInflater vi =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Rows are inflated only when no recycled view is offered; recycled views keep old text if
      // the item is null.
      v = vi.inflate(R.layout.debug_database_viewer_row, null);
    }

    // num 에는 position 을, row 에는 해당 아이템의 값을 집어넣는다.
    String text = (String) getItem(position);
    if (text != null) {

      TextView num = (TextView) v.findViewById(R.id.num);
      TextView row = (TextView) v.findViewById(R.id.row);

      num.setText(String.valueOf(position));
      row.setText(text);
    }

    return v;
  }
}
