/*
 * Full-screen detail view for an image sticker. The image fills the contents area, and the comment
 * list lies over its lower part: at most half the height, pinned just above the bottom bar. The
 * constructor records the window's visible height once, and onMeasure uses it to fix the contents
 * view's height. bindContents starts the image load only while no URL is set yet. When
 * closeKeyboardIfOpen has no keyboard to close, it fades the action bar, comments, bottom bar and
 * footer in or out together.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.util.StringChecks;

public class ImageStickerDetailViewer extends StickerDetailViewer implements OnClickListener {

	private ImageLoaderView stickerImage;
	private View footerView;
	/**
	 * Filled once in the constructor from the decor view's visible display frame; visibleHeight is
	 * its height.
	 */
	private Rect visibleFrame = new Rect();
	private int visibleHeight;

	public ImageStickerDetailViewer(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) getContext();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

		// Example: a frame from top 50 to bottom 1920 gives visibleHeight 1870.
		visibleHeight = visibleFrame.bottom - visibleFrame.top;

		setActionBarOverlay(true);

		// Assumes the superclass has already given this view FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(lp);

		lp = (FrameLayout.LayoutParams) contentsView.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		contentsView.setLayoutParams(lp);

		setBackgroundResource(R.color.detail_viewer_background);
		
		// sticker_image must be an ImageLoaderView in the contents layout.
		stickerImage = (ImageLoaderView) findViewById(R.id.sticker_image);

		contentsFooter = findViewById(R.id.sticker_detail_contents_footer);

		getResources().getDimensionPixelSize(R.dimen.sticker_viewer_comment_padding);

		footerView = findViewById(R.id.standard_layout_comment_container);
	}

	@Override
	protected final void initLayout(ViewGroup contentsView, View opinionContainer,
			ListView commentList, View contentsHeaderView) {

		Resources resources = getContext().getResources();

		// contentsView is added before commentList, so the list draws above the image in the
		// frame.
		addView(contentsView);
		addView(commentList);

		int commentPadding = resources
				.getDimensionPixelSize(R.dimen.sticker_viewer_opinion_padding);

		commentList.setFadingEdgeLength(commentPadding);
		commentList.setVerticalFadingEdgeEnabled(true);
		commentList.setBackgroundResource(R.drawable.custom_list_selector);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		// Gravity BOTTOM gives the first position; onLayout then moves the list so it ends at the
		// bottom bar's top.
		flp.gravity = Gravity.BOTTOM;
		commentList.setLayoutParams(flp);

		LinearLayout headerView = new LinearLayout(getContext());
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setPadding(0, commentPadding / 2, 0, 0);

		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		int padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.opinion_text_layout_padding_horizontal);
		opinionContainer.setPadding(padding, 0, padding, padding);

		padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.announce_message_layout_padding);
		contentsHeaderView.setPadding(padding, padding, padding, padding);

		headerView.addView(contentsHeaderView);
		headerView.addView(opinionContainer);

		// The contents header and the opinion container live in the list header, so they scroll
		// with the comments.
		commentList.addHeaderView(headerView);
	}

	@Override
	final void bindCommentAdapter(ItemListAdapter commentAdapter) {
		Resources r = getContext().getResources();
		String manufacturer = DeviceManager.getInstance().getManufacturer();

		// Devices whose manufacturer string matches one vendor name, ignoring case, get a separate
		// item background colour.
		if (manufacturer.toLowerCase(Locale.getDefault()).equals("samsung")) {
			commentAdapter.setBackgroundColor(r.getColor(R.color.opinion_item_background_samsung));
		} else {
			commentAdapter.setBackgroundColor(r.getColor(R.color.opinion_item_background_default));
		}

		commentAdapter.setSecondaryTextColor(r.getColor(R.color.opinion_item_date));
		commentAdapter.setPrimaryTextColor(r.getColor(R.color.main_body_text_color));
	}

	@Override
	protected int getContentsLayoutResource() {
		return R.layout.image_sticker_detail_view;
	}
	
	@Override
	protected List<Integer> getLongClickMenuListenerViewIds() {
		List<Integer> longClickMenuListenerViewIds = super.getLongClickMenuListenerViewIds();
		// Adds the image to the long-click menu views; the list returned by the superclass must be
		// mutable.
		longClickMenuListenerViewIds.add(R.id.sticker_image);
		return longClickMenuListenerViewIds;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Example: a 1920 px height spec limits the comment list to at most 960 px.
		int commentsHeight = (int) (MeasureSpec.getSize(heightMeasureSpec) * 0.5);

		int commentWidth, commentHeight;

		commentWidth = widthMeasureSpec;
		commentHeight = MeasureSpec.makeMeasureSpec(commentsHeight, MeasureSpec.AT_MOST);

		commentList.measure(commentWidth, commentHeight);

		// Despite the names, the contents view gets its own measured width from super.onMeasure
		// and the height visibleHeight, both EXACTLY.
		commentWidth = MeasureSpec.makeMeasureSpec(visibleHeight, MeasureSpec.EXACTLY);
		commentHeight = MeasureSpec.makeMeasureSpec(contentsView.getMeasuredWidth(),
				MeasureSpec.EXACTLY);

		contentsView.measure(commentHeight, commentWidth);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int bottom = bottomBar.getTop();
		// Example: a bottom bar top at 1800 and a list height of 600 place the list from 1200 to
		// 1800.
		int top = bottom - commentList.getMeasuredHeight();
		int left = commentList.getLeft();
		int right = commentList.getRight();

		commentList.layout(left, top, right, bottom);
	}

	@Override
	public final void bindContents() {
		super.bindContents();

		// The load starts only while no URL is set, so binding again does not restart it.
		if (StringChecks.isNullOrBlankText(stickerImage.getImageUrl())) {
			String imageUrl;

			if (!AnnounceManager.isCached(sticker.getImageUrl())
					&& AnnounceManager.isCached(sticker.getThumbnailUrl())) {
				// When only the thumbnail is cached, its load starts first; the full-size URL is
				// set after it in every case and becomes the view's imageUrl.
				imageUrl = sticker.getThumbnailUrl();
				stickerImage.setImageUrl(imageUrl, sticker.getAuthorId());
			} else if (!AnnounceManager.isCached(sticker.getImageUrl())) {
			}

			imageUrl = sticker.getImageUrl();
			stickerImage.setImageUrl(imageUrl, sticker.getAuthorId());

		}

		menuPopup.showItem(R.id.menu_sticker_share);
		menuPopup.hideItem(R.id.menu_sticker_friend_add);
	}

	@Override
	protected final boolean closeKeyboardIfOpen() {
		// Returns true when the superclass closed the keyboard; otherwise toggles the surrounding
		// views and returns false.
		if (super.closeKeyboardIfOpen()) {
			return true;
		} else {
			toggleWithAnimation(actionBar);
			toggleWithAnimation(commentList);
			toggleWithAnimation(bottomBar);
			toggleWithAnimation(footerView);

			return false;
		}
	}

	private void toggleWithAnimation(final View view) {
		// On fade-out the view stays visible until the animation ends, then it is set GONE; on
		// fade-in it is set VISIBLE first so the animation can be seen.
		if (view.getVisibility() == VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			animation.setAnimationListener(new AnimationAdapter() {
				@Override
				public final void onAnimationEnd(Animation animation) {
					view.setAnimation(null);
					view.setVisibility(GONE);
				}
			});
			view.startAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			view.setVisibility(VISIBLE);
			view.startAnimation(animation);
		}
	}

	@Override
	public void setCommentAdapter(ItemListAdapter commentAdapter) {
		super.setCommentAdapter(commentAdapter);
		// Scrolls to the end once a new adapter is bound.
		scrollToEndDelayed(false);
	}

}
