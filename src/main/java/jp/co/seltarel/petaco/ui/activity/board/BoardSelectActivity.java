/*
 * Receives a share intent, turns its text or image into a Sticker and shows the user's boards in a
 * flow pager. access$3800 then opens PageSelectActivity with that sticker for request code 1.
 * onActivityResult passes that result back to the sharing caller and closes the screen when the
 * result reports success. Text becomes memo content and an image is stored as its stream URI. Any
 * other type, a missing image or an empty board list closes the screen.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.BoardManager;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.widget.FlowViewPager;
import jp.co.seltarel.petaco.util.DialogUtil;

public class BoardSelectActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Boards loaded in onCreate; an empty list closes the activity with result 0 and shows a
     * toast.
     */
    List<ChatRoom> dataList;
    private BoardManager groupManager;
    FlowViewPager viewPager;
    private BoardPagerAdapter2 pagerAdapter;
    Sticker sticker;

    public BoardSelectActivity() {
    }

    // Opens the page picker for the shared sticker.
    static void access$3800(BoardSelectActivity activity) {
        Sticker sticker = activity.sticker;
        Intent intent = new Intent(activity, PageSelectActivity.class);
        intent.putExtra("sticker", sticker);
        intent.addFlags(603979776);
        // Request code 1 is the one onActivityResult handles.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        case 1:
            // Whatever the page picker returned is forwarded as this activity's result, and only
            // -1 also finishes. There is no break, so execution falls through and
            // super.onActivityResult runs for code 1 too.
            this.setResult(resultCode);
            if(resultCode == -1) {
                this.finish();
            }
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case 2131165292:
            this.finish();
        default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // finish() does not end onCreate. After this call the sticker is still built, the boards
        // are loaded and the layout is set.
        if(!"android.intent.action.SEND".equals(action) || type == null) {
            this.finish();
        }

        this.sticker = new Sticker();
        if(type != null && type.startsWith("text/")) {
            this.sticker.setType(ContentType.MEMO.getFlags());
            // For example, subject "Hi" and text "there" give "Hi\nthere". Text alone gives just
            // the text, and neither gives an empty memo.
            String text = "";
            String subject = intent.getStringExtra("android.intent.extra.SUBJECT");
            if(subject != null) {
                text = subject.toString() + "\n";
            }

            String s = intent.getStringExtra("android.intent.extra.TEXT");
            if(s != null) {
                text = text + s.toString();
            }

            this.sticker.setContent(text);
        } else if(type != null && type.startsWith("image/")) {
            this.sticker.setType(ContentType.IMAGE.getFlags());
            Uri imageUri = (Uri)intent.getParcelableExtra("android.intent.extra.STREAM");
            if(imageUri != null) {
                this.sticker.setImageUrl(imageUri.toString());
            } else {
                // An image share with no stream extra leaves the sticker without a URL, so the
                // activity closes.
                this.finish();
            }
        } else {
            this.finish();
        }

        this.groupManager = new BoardManager();
        this.dataList = this.groupManager.getBoards();
        this.setContentView(2130903080);
        super.onCreate(savedInstanceState);
        if(this.dataList.size() == 0) {
            DialogUtil.showToast(2131493309, 0);
            this.setResult(0);
            this.finish();
        }
    }

    @Override
    protected final void initViews() {
        this.actionBar.setDisplayOptions(0, 2);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setCustomView(2130903069);
        ((TextView)this.findViewById(2131165281)).setText(2131493406);
        // The same view id finishes the activity in onClick.
        this.findViewById(2131165292).setOnClickListener(this);
        this.viewPager = (FlowViewPager)this.findViewById(2131165333);
        this.pagerAdapter = new BoardPagerAdapter2(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(new BoardSelectActivity$1(this));
    }
}
