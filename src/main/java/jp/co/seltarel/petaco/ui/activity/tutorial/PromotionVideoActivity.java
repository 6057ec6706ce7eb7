/*
 * Screen that lists one thumbnail card per TutorialScene, each wired to a single shared
 * PromotionVideoActionListener that handles share and play taps. The boolean intent extra "modal"
 * chooses the action bar layout, which close button id gets the click listener, and whether
 * finishing fades out. Opening the screen cancels the promotion alarm and marks the video as
 * opened. On destroy, every thumbnail's loader is released.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.alarm.AlarmScheduler;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.settings.LaunchSource;

public class PromotionVideoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Created during field initialization with this activity. The same instance is given to every
     * thumbnail.
     */
    private TutorialStepListener videoListener = new PromotionVideoActionListener(this);

    private boolean modalMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_promotion_video);
        // modalMode is false when the extra is absent.
        modalMode = getIntent().getBooleanExtra("modal", false);
        super.onCreate(savedInstanceState);
        AlarmScheduler.getInstance().cancelPromotion(this);
        // The flag is written only once; later visits skip the write.
        if(!userManager.isPromotionVideoOpened()) {
            userManager.markPromotionVideoOpened();
        }
    }

    @Override
    protected final void initViews() {
        //ActionBarの設定 (ホームアイコン非表示)
        actionBar.setDisplayOptions(0, 2);
        actionBar.setDisplayShowCustomEnabled(true);
        // The modal layout carries the exit button and the other layout carries the close button,
        // matching the ids bound in initData.
        if(modalMode) {
            actionBar.setCustomView(R.layout.actionbar_promotion_video_modal);
        } else {
            actionBar.setCustomView(R.layout.actionbar_promotion_video);
        }

        TextView noticeText = (TextView) findViewById(R.id.promotion_video_notice_text);
        noticeText.setText(R.string.promotion_video_mess);

        int layerOffset = getResources()
                .getDimensionPixelSize(R.dimen.layer_offset);
        int horizontalPadding = getResources()
                .getDimensionPixelSize(R.dimen.offset_horizontal_padding);

        LinearLayout layout = (LinearLayout) findViewById(R.id.promotion_video_list);
        // One card is added per enum constant, in declaration order.
        TutorialScene[] types = TutorialScene.values();
        for (TutorialScene type : types) {
            PromotionVideoThumbnailView thumbnailView = new PromotionVideoThumbnailView(
                    PromotionVideoActivity.this, type);
            thumbnailView.setOnPromotionVideoListener(videoListener);
            LinearLayout.LayoutParams thumbnailParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Left, top and bottom margins use horizontalPadding, while the right margin uses
            // layerOffset.
            thumbnailParams.setMargins(horizontalPadding, horizontalPadding,
                    layerOffset, horizontalPadding);
            layout.addView(thumbnailView, thumbnailParams);
        }

        // The movie entry still gets its click listener in initData, but a GONE view cannot be
        // tapped.
        if (!settings.isPromotionMovieEnabled()) {
            findViewById(R.id.promotion_video_movie).setVisibility(View.GONE);
        }

        super.initViews();
    }

    @Override
    protected final void initData() {
        // Only the id from the layout chosen in initViews is bound. Both ids lead to finish in
        // onClick.
        if(modalMode) {
            findViewById(R.id.actionbar_modal_exit).setOnClickListener(this);
        } else {
            findViewById(R.id.actionbar_modal_close).setOnClickListener(this);
        }
        findViewById(R.id.promotion_video_movie).setOnClickListener(this);
        super.initData();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.actionbar_modal_exit:
            case R.id.actionbar_modal_close:
                this.finish();
                break;
            case R.id.promotion_video_movie:
                // Opens the launch intent tagged with the promotion-video source, then plays the
                // forward transition.
                startActivity(ImageEditorLauncher.createLaunchIntent(activity, LaunchSource.PROMOTION_VIDEO));
                transitionForward();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        //modalならばフェードアウトで閉じる
        if(modalMode) {
            // Called right after super.finish so the override applies to this exit. 0 means the
            // revealed screen gets no enter animation, and this screen fades out.
            overridePendingTransition(0, R.anim.cw_fadeout);
        }
    }

    @Override
    protected void onDestroy() {
        // Children that are not thumbnail cards are skipped. Loaders are released before
        // super.onDestroy runs.
        LinearLayout list = (LinearLayout) findViewById(R.id.promotion_video_list);
        for (int i = 0; i < list.getChildCount(); ++i) {
            View childAt = list.getChildAt(i);
            if (childAt instanceof PromotionVideoThumbnailView) {
                PromotionVideoThumbnailView view = (PromotionVideoThumbnailView) childAt;
                view.releaseLoader();
            }
        }

        super.onDestroy();
    }
}
