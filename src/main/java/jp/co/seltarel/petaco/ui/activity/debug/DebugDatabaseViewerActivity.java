/*
 * Debug screen that lists every record of one database table as text, one row per record. onCreate
 * resets the shared static rows list, fills it through loadRows and hands the list to
 * DatabaseRowAdapter, which reads the same static list. A long press copies the pressed row's text
 * and shows a toast.
 */
package jp.co.seltarel.petaco.ui.activity.debug;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.dao.BoardDao;
import jp.co.seltarel.petaco.dao.CommentDao;
import jp.co.seltarel.petaco.dao.Dao;
import jp.co.seltarel.petaco.dao.GroupDaoImpl;
import jp.co.seltarel.petaco.dao.ItemDaoImpl;
import jp.co.seltarel.petaco.dao.ItemsetDaoImpl;
import jp.co.seltarel.petaco.dao.PageDaoImpl;
import jp.co.seltarel.petaco.dao.StickerDaoImpl;
import jp.co.seltarel.petaco.dao.UserDao;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.util.DialogUtil;

public class DebugDatabaseViewerActivity extends Activity {
  /**
   * Static so that DatabaseRowAdapter can read it directly; each onCreate replaces it with a new
   * list.
   */
  static ArrayList<String> rows = null;
  DatabaseRowAdapter adapter = null;
  private ListView listView = null;
  Activity activity = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = this;

    setContentView(R.layout.debug_database_viewer_activity);

    // Must be created before loadRows fills it and before the adapter first asks for its size.
    rows = new ArrayList<String>();
    listView = (ListView) findViewById(R.id.listView);

    loadRows();

    adapter = new DatabaseRowAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemLongClickListener(itemLongClickListener);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

  }

  /**
   * Passes the pressed row's text to a_2.copyToClipboard and then shows the clipboard-copied
   * toast.
   */
  private android.widget.AdapterView.OnItemLongClickListener itemLongClickListener =
      new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
          String text = (String) adapter.getItem(position);
          a_2.copyToClipboard((Context) activity, (CharSequence) text);
          DialogUtil.showToast(R.string.clipboard_copied, 0);
          // Returns false, so the long press is reported as not consumed.
          return false;
        }
      };

  /**
   * Chooses a DAO from the "table" intent extra; any name outside the listed cases returns early
   * and leaves the list empty.
   */
  private void loadRows() {
    String table = getIntent().getStringExtra("table");
    Dao dao = null;

    if (table.equals("user")) {
      dao = new UserDao();
    } else if (table.equals("board")) {
      dao = new GroupDaoImpl();
    } else if (table.equals("sticker")) {
      Logger.debug("loadDataFromDB");
      dao = new StickerDaoImpl();
    } else if (table.equals("itemset")) {
      dao = new ItemsetDaoImpl();
    } else if (table.equals("item")) {
      dao = new ItemDaoImpl();
    } else if (table.equals("page")) {
      dao = new PageDaoImpl();
    } else if (table.equals("comment")) {
      dao = new CommentDao();
    } else if (table.equals("achievement")) {
      dao = new BoardDao();
    } else {
      return;
    }

    // Each record becomes one row through its toString output, kept in the order findAll returns.
    for (Object model : dao.findAll()) {
      rows.add(model.toString());
    }
  }
}
