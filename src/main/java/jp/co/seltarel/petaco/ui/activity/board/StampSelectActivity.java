/*
 * Reads the page id before super.onCreate so it is set when the hooks run, builds its whole view
 * in initViews, and finishes there with a cancel when no stamp sets exist. The drawer calls back
 * onStampSelected, which builds a one-element sticker list and returns it with RESULT_OK.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.aviary.android.feather.async_tasks.AsyncImageManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.ItemKind;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.ItemsetList;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.widget.drawer.OnStampSelectedListener;
import jp.co.seltarel.petaco.ui.widget.drawer.StampItemDrawer;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * Stamp picker opened from the plus menu. It shows the downloaded stamp sets in the stamp drawer
 * and returns the picked stamp as a new STAMP sticker for the page given in "page_id", under
 * "stickers". A tap outside the drawer cancels.
 */
public class StampSelectActivity extends BaseFragmentActivity implements OnStampSelectedListener {

    private long pageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // -99999 marks a missing page_id; the value still goes into the new sticker's page id
        // unchanged.
        pageId = getIntent().getLongExtra("page_id", -99999L);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The root fills the screen, and taps that the drawer does not consume reach this
        // listener, which is how a tap outside the drawer cancels.
        FrameLayout root = new FrameLayout(this);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        setContentView(root);

        List<ItemsetList> stampSets = ItemManager.getInstance().getGroupedItemSets(ItemKind.STAMP);
        // With no stamp sets there is nothing to pick, so a cancel is returned at once, and the
        // return skips building the drawer.
        if (stampSets.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        StampItemDrawer drawer = new StampItemDrawer(this, stampSets, this);
        // Full width, keyboard drawer height, pinned to the bottom; the rest of the root stays a
        // tap-to-cancel area.
        root.addView(drawer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.keyboard_drawer_height), Gravity.BOTTOM));
    }

    /**
     * A stamp of a set that is enabled but not yet available is refused, as in the memo editor.
     */
    @Override
    public void onStampSelected(Sticker2 stamp) {
        StickerPack stampSet = ItemManager.getInstance().getItemSet(stamp.getItemsetId());
        // A disabled set passes this check, as does an enabled and available one; only
        // enabled-but-unavailable is refused, and the picker stays open for another pick.
        if (stampSet.isEnabled() && !stampSet.isAvailable()) {
            DialogUtil.showToast(getResources().getString(R.string.alert_this_item_not_use_msg), Toast.LENGTH_SHORT);
            return;
        }
        // The style goes in while the new sticker is still a plain memo: setStyle stores it only
        // for memo and schedule types.
        Sticker sticker = new Sticker();
        sticker.setStyle(stamp);
        sticker.setType(ContentType.STAMP.getFlags());
        sticker.setWidth(stamp.getWidth());
        sticker.setHeight(stamp.getHeight());
        sticker.setPageId(pageId);
        AsyncImageManager.placeAtDefault(sticker);

        // A list of one, since the result carries stickers as a parcelable array list under
        // "stickers".
        ArrayList<Sticker> stickers = new ArrayList<Sticker>();
        stickers.add(sticker);
        Intent result = new Intent();
        result.putParcelableArrayListExtra("stickers", stickers);
        setResult(RESULT_OK, result);
        finish();
    }
}
