/*
 * Base view for a sticker's detail screen: a contents area chosen by the subclass, a row of
 * reaction icons, a comment list, a top action bar, a bottom bar with the comment input and
 * emoticon button, and an overlay for an item picked for the next comment. The constructor builds
 * these pieces and hands them to initLayout, where the subclass arranges them. setContents must
 * run before setSticker or bindContents, setCommentAdapter before the comment methods, and
 * setKeyboardLayout before taps outside the panels. Unless actionBarOverlay is set, measuring and
 * layout reserve room for both bars.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.model.Member;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.ui.popup.ItemSelectedListener;
import jp.co.seltarel.petaco.ui.popup.MenuPopup;
import jp.co.seltarel.petaco.ui.popup.ReactionListener;
import jp.co.seltarel.petaco.ui.popup.ReactionsPopup;
import jp.co.seltarel.petaco.ui.widget.drawer.KeyboardDrawerLayout;

public abstract class StickerDetailViewer extends FrameLayout implements OnClickListener, OnLongClickListener {

    private Context context;
    /**
     * Item to attach to the next comment; null means none. bindContents compares it with the item
     * itemView shows to pick the animation.
     */
    protected Sticker2 commentItem;
    protected Sticker sticker;
    private Badge owner;
    /**
     * Set by setContents and used to resolve member ids; it is null until then.
     */
    private BoardManager2 stickerManager;
    private int margin;

    /**
     * When false, onMeasure and onLayout keep the action bar and bottom bar out of the space given
     * to the other children.
     */
    private boolean actionBarOverlay = false;

    protected ViewGroup contentsView;
    protected View contentsFooter;
    protected ViewGroup actionBar;
    protected UserListItem userIcon;
    protected TextView nameText;
    protected AsyncItemView itemView;
    protected View commentFooter;
    private ViewGroup reactionsContainer;
    private EditText commentEditor;
    protected FrameLayout itemContainer;
    protected ListView commentList;
    protected ItemListAdapter commentAdapter;
    private KeyboardDrawerLayout keyboardLayout;
    protected View bottomBar;
    private View reactionsLayout;

    protected View emoticonButton;
    private ReactionsPopup reactionPopup;

    protected View menuButton;
    protected MenuPopup menuPopup;

    private ImageView commentItemClearButton;
    private View dimmedView;

    /**
     * Pixel offsets passed to showAsDropDown when the menu popup opens below the menu button.
     */
    private int popupOffsetX;
    private int popupOffsetY;

    private GestureDetector gestureDetector;

    public StickerDetailViewer(final Context context) {
        super(context);
        this.context = context;
        Resources res = context.getResources();
        int basePadding = res.getDimensionPixelSize(R.dimen.sticker_detail_padding);
        margin = res.getDimensionPixelSize(R.dimen.general_sticker_margin);
        // Fills the width and wraps the height, centered, with the same margin on every side.
        LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER;
        l.setMargins(margin, margin, margin, margin);
        this.setLayoutParams(l);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Both abstract calls here, getContentsLayoutResource and initLayout, run during
        // construction, before subclass field initializers, so overrides must not depend on
        // subclass fields. The pieces are inflated unattached, and initLayout decides where they
        // go.
        contentsView = (ViewGroup) inflater.inflate(getContentsLayoutResource(), this, false);
        contentsView.setOnLongClickListener(this);

        reactionsLayout = inflater.inflate(R.layout.fragment_sticker_detail_reactions, this, false);
        reactionsContainer = (ViewGroup) reactionsLayout.findViewById(R.id.stickers_detail_emotion_container);

        commentList = new CommentListView(context);
        commentList.setDivider(null);
        commentList.setDividerHeight(0);
        commentList.setSelector(R.color.font_default_transparent_color);

        // Inflated with commentList as parent only to get its layout params; showCommentFooter
        // attaches it later.
        commentFooter = inflater.inflate(R.layout.fragment_sticker_detail_comment_footer, commentList, false);
        contentsFooter = inflater.inflate(R.layout.fragment_sticker_detail_footer, this, false);

        initLayout(contentsView, reactionsLayout, commentList, contentsFooter);

        List<Integer> longClickableViews = getLongClickMenuListenerViewIds();

        // findViewById searches this view's tree, so each returned id must belong to a view
        // initLayout has already added; a missing one gives null and a NullPointerException here.
        for (Integer longClickId : longClickableViews) {
            findViewById(longClickId).setOnLongClickListener(this);
        }

        actionBar = (ViewGroup) inflater.inflate(R.layout.fragment_sticker_detail_action_bar, this, false);
        // Inflating with a parent and attachToRoot false gives FrameLayout params, so the cast
        // holds. The height is then fixed to the action bar dimension rather than taken from the
        // layout itself.
        LayoutParams actionBarLayoutParams = (LayoutParams) actionBar.getLayoutParams();
        actionBarLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        actionBarLayoutParams.height = res.getDimensionPixelSize(R.dimen.general_action_bar_height);
        actionBar.setLayoutParams(actionBarLayoutParams);
        addView(actionBar);

        userIcon = (UserListItem) contentsFooter.findViewById(R.id.sticker_detail_icon_user);
        userIcon.setOnClickListener(this);
        nameText = (TextView) contentsFooter.findViewById(R.id.sticker_detail_text_name);

        bottomBar = inflater.inflate(R.layout.fragment_sticker_detail_bottom_bar, this, false);
        // The params object is changed in place and is the same one addView uses, so no
        // setLayoutParams call is needed.
        LayoutParams bottomBarLayoutParams = (LayoutParams) bottomBar.getLayoutParams();
        bottomBarLayoutParams.gravity = Gravity.BOTTOM;
        addView(bottomBar);

        commentEditor = (EditText) bottomBar.findViewById(R.id.sticker_detail_comment_input);
        emoticonButton = bottomBar.findViewById(R.id.sticker_detail_comment_reaction_button);
        emoticonButton.setOnClickListener(this);

        // Holds the overlay item image and its clear button; onLayout sets its vertical position
        // just above the bottom bar.
        itemContainer = new FrameLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        itemContainer.setBackgroundResource(R.color.sticker_detail_comment_item_container_bg);
        addView(itemContainer, layoutParams);

        itemView = new AsyncItemView(context);
        itemView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int overlayItemSize = res.getDimensionPixelSize(R.dimen.sticker_detail_comment_overlay_item_size);
        // The item slot is 1.5 times wider than tall: an overlay size of 80 px gives 120 by 80.
        layoutParams = new LayoutParams((int) (overlayItemSize * 1.5), overlayItemSize);

        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        int overlayItemPadding = res.getDimensionPixelSize(R.dimen.sticker_detail_comment_overlay_item_padding);
        itemView.setPadding(overlayItemPadding, overlayItemPadding, overlayItemPadding, overlayItemPadding);
        itemContainer.addView(itemView, layoutParams);

        commentItemClearButton = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        int commentItemClearButtonPadding = res.getDimensionPixelSize(R.dimen.sticker_detail_comment_clear_item_padding);
        commentItemClearButton.setImageResource(R.drawable.board_icon_close_x);
        commentItemClearButton.setPadding(commentItemClearButtonPadding, commentItemClearButtonPadding, commentItemClearButtonPadding, commentItemClearButtonPadding);
        itemContainer.addView(commentItemClearButton, layoutParams);

        reactionPopup = new ReactionsPopup(context);
        // Both dismiss listeners clear their button's selected state, so the button resets however
        // the popup closes, not only through the button.
        reactionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                emoticonButton.setSelected(false);
            }
        });

        menuPopup = new MenuPopup(context);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                menuButton.setSelected(false);
            }
        });
        // Focusable in touch mode so the popup content receives key events and the listener below
        // can see the menu key.
        menuPopup.getContentView().setFocusableInTouchMode(true);
        // A repeat count of 0 on ACTION_DOWN reacts once per press, not to auto-repeat or to the
        // key release.
        menuPopup.getContentView().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // hide popup on second hardware menu button push
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    menuPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        // These ids are searched in the whole tree after the action bar and bottom bar were added,
        // so they may come from any layout attached so far.
        dimmedView = findViewById(R.id.fragment_sticker_detail_shadow);
        menuButton = findViewById(R.id.fragment_sticker_detail_menu_button);
        menuButton.setOnClickListener(this);
        popupOffsetX = res.getDimensionPixelSize(R.dimen.sticker_detail_menu_popup_margin_x);
        popupOffsetY = res.getDimensionPixelSize(R.dimen.sticker_detail_menu_popup_margin_y);

        // Fed every touch from dispatchTouchEvent; confirmed single taps reach
        // StickerDetailTapListener.
        gestureDetector = new GestureDetector(getContext(), new StickerDetailTapListener());
    }

    protected abstract int getContentsLayoutResource();

    /**
     * Called once from the constructor with the contents view, the reactions layout, the comment
     * list and the contents footer. None of them is attached yet, so the subclass must add them.
     */
    protected abstract void initLayout(ViewGroup contentsView, View commentHeader, ListView commentList, View commentContentsFooter);

    abstract void bindCommentAdapter(ItemListAdapter commentAdapter);

    /**
     * onLongClick calls this again on every long click, so an override should return the same ids
     * each time. The empty default leaves long-click menus off.
     */
    protected List<Integer> getLongClickMenuListenerViewIds() {
        return new ArrayList<Integer>();
    }

    /**
     * Reuses the manager from the last setContents call; before one has run, the manager is null
     * and the member lookup fails.
     */
    public void setSticker(Sticker sticker) {
        setContents(stickerManager, sticker);
    }

    /**
     * Shows one more comment when a limit is set and not yet reached: a limit of 3 with 5 items
     * becomes 4. A limit of -1, or one already at the item count, stays as it is; the list is
     * refreshed in every case.
     */
    public final void advanceCommentPosition() {
        int oldLimit = commentAdapter.getVisibleLimit();
        if (oldLimit != -1 && oldLimit < commentAdapter.getItems().size()) {
            commentAdapter.setVisibleLimit(oldLimit + 1);
        }
        commentAdapter.notifyDataSetChanged();
    }

    public final void addComment(BoardPost comment) {
        commentAdapter.addItem(comment);
    }

    public ItemListAdapter getCommentAdapter() {
        return commentAdapter;
    }

    /**
     * The subclass binds the adapter before the list receives it, and onCommentAdapterChanged runs
     * last, once the list shows the new adapter.
     */
    public void setCommentAdapter(ItemListAdapter commentAdapter) {
        this.commentAdapter = commentAdapter;
        bindCommentAdapter(this.commentAdapter);
        commentList.setAdapter(this.commentAdapter);
        onCommentAdapterChanged();
    }

    /**
     * Stores the manager and sticker, resolves the sticker's editor as owner, then rebinds
     * everything.
     */
    public void setContents(BoardManager2 sticker2Manager, Sticker sticker) {
        stickerManager = sticker2Manager;
        this.sticker = sticker;
        owner = sticker2Manager.getMember(sticker.getEditorId());
        bindContents();
    }

    protected boolean shouldHighlight() {
        return true;
    }

    /**
     * Updates reaction icons in place instead of rebuilding them. An icon whose user is still
     * among the reactions gets the current type, other icons are removed, and users left without
     * an icon get a new one at the end. For example, icons for users 1 and 2 with reactions from
     * users 2 and 3 keep 2 updated, drop 1 and add 3.
     */
    public void bindContents() {
        // A copy, so removing matched users below leaves the sticker's own map untouched.
        Map<Long, Member> reactions = new HashMap<Long, Member>(sticker.getReactions());
        List<View> toBeRemoved = new ArrayList<View>();

        for (int i = 0; i < reactionsContainer.getChildCount(); i++) {
            ReactionUserIcon userReaction = (ReactionUserIcon) reactionsContainer.getChildAt(i);
            Long userId = userReaction.getUser().getId();
            if (reactions.containsKey(userId)) {
                userReaction.setReaction(reactions.get(userId).getType());
                reactions.remove(userId);
            } else {
                toBeRemoved.add(userReaction);
            }
        }

        for (Long id : reactions.keySet()) {
            ReadReceipt newReaction = stickerManager.getMember(id);
            Member user = reactions.get(id);
            ReactionUserIcon icon = new ReactionUserIcon(context, newReaction, user.getType());
            reactionsContainer.addView(icon);
        }

        // Removal waits until the index loop is over, since removing children during it would
        // shift the indices and skip icons.
        for (View view : toBeRemoved) {
            reactionsContainer.removeView(view);
        }

        userIcon.setUser(owner);

        Resources res = getResources();

        // The line beside the owner icon shows the edit date formatted with aviary_edit_date.
        nameText.setText(a_2.formatSeconds(R.string.aviary_edit_date, sticker.getEditedAt()));
        setEditorTextColor(res.getColor(shouldHighlight() ? R.color.sticker_detail_name_highlighted : R.color.sticker_detail_name_normal));

        // Picks an animation from the pending comment item and the shown item. An item appearing
        // fades the container in; an item cleared fades the container out and hides it at the end;
        // a different item swaps the image with a quick fade and a bounce; with neither, the
        // container is hidden at once. The same non-null item on both sides changes nothing.
        if (commentItem != null && itemView.getItem() == null) {
            itemView.setItemResource(commentItem);

            Animation itemFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_item_fade_in);
            itemFadeInAnimation.setDuration(150);

            itemContainer.startAnimation(itemFadeInAnimation);
            itemContainer.setVisibility(VISIBLE);
        } else if (commentItem == null && itemView.getItem() != null) {
            // Here commentItem is null, so this clears the image before the container's fade-out
            // starts.
            itemView.setItemResource(commentItem);

            Animation itemFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_item_fade_out);
            itemFadeOutAnimation.setDuration(150);
            itemFadeOutAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    itemContainer.setVisibility(GONE);
                }
            });

            itemContainer.startAnimation(itemFadeOutAnimation);
        } else if (commentItem != itemView.getItem()) {
            Animation itemFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_item_fade_out_quick);
            itemFadeOutAnimation.setDuration(100);
            itemFadeOutAnimation.setAnimationListener(new AnimationAdapter() {
                @Override
                public final void onAnimationEnd(Animation animation) {
                    // The new item is set only when the fade-out ends, so the old image stays
                    // visible while it fades.
                    itemView.setItemResource(null);

                    itemView.setItemResource(commentItem);

                    Animation itemFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_item_fade_in_bounce);
                    itemFadeInAnimation.setDuration(150);
                    itemFadeInAnimation.setInterpolator(new OvershootInterpolator());

                    itemView.startAnimation(itemFadeInAnimation);
                }
            });

            itemView.startAnimation(itemFadeOutAnimation);
        } else if (commentItem == null && itemView.getItem() == null) {
            itemContainer.setVisibility(GONE);
        }
    }

    public void onCommentAdapterChanged() {
    }

    /**
     * With 1000 px available and bars of 100 and 80 px, the other children are measured in 820 px,
     * and the final height adds the bars back. The bar heights come from the previous measure
     * pass, so they are 0 on the first one.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!actionBarOverlay) {
            int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
            int availableHeightMode = MeasureSpec.getMode(heightMeasureSpec);

            int actionBarHeight = actionBar.getMeasuredHeight();
            int bottomBarHeight = bottomBar.getMeasuredHeight();

            // ommit "actionBarHeight + bottomBarHeight"
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(availableHeight - actionBarHeight - bottomBarHeight, availableHeightMode));

            setMeasuredDimension(getMeasuredWidth(), actionBarHeight + getMeasuredHeight() + bottomBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * FrameLayout places every child first. Then all children except the two bars move down by the
     * action bar height, and the item container is placed last so its bottom meets the bottom
     * bar's top: a bottom bar top of 900 and a container height of 120 give 780 to 900. This last
     * step also runs in overlay mode.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // move-down all of the views by action bar height
        if (!actionBarOverlay) {
            int actionBarHeight = actionBar.getMeasuredHeight();
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child == actionBar || child == bottomBar) {
                    continue;
                }

                int dy = actionBarHeight;

                int newTop = child.getTop() + dy;
                int newBottom = child.getBottom() + dy;

                child.layout(child.getLeft(), newTop, child.getRight(), newBottom);
            }
        }

        // move item container on top of bottom bar
        int newTop = bottomBar.getTop() - itemContainer.getMeasuredHeight();
        int newBottom = bottomBar.getTop();

        itemContainer.layout(itemContainer.getLeft(), newTop, itemContainer.getRight(), newBottom);
    }

    public ViewGroup getActionBar() {
        return actionBar;
    }

    /**
     * Read only in onMeasure and onLayout; this setter requests no new layout, so the change shows
     * on the next pass.
     */
    protected void setActionBarOverlay(boolean overlay) {
        this.actionBarOverlay = overlay;
    }

    public void setOnSelectDetailMenuItem(ItemSelectedListener listener) {
        menuPopup.setItemListener(listener);
    }

    public void setOnRactionSelectedListener(ReactionListener listener) {
        reactionPopup.setListener(listener);
    }

    public void setLongClickMenuDialog(AlertDialog dialog) {
        longClickMenuDialog = dialog;
    }

    /**
     * The user icon opens the owner's profile. The menu and reaction buttons toggle their popups
     * and keep their own selected state in step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sticker_detail_icon_user:
                new ProfileDialog(context, owner).show();
                break;

            case R.id.fragment_sticker_detail_menu_button:
                toggleMenuPopup();
                break;

            case R.id.sticker_detail_comment_reaction_button:
                if (reactionPopup.isShowing()) {
                    emoticonButton.setSelected(false);
                    reactionPopup.dismiss();
                } else {
                    emoticonButton.setSelected(true);
                    reactionPopup.showAt(bottomBar);
                }
                break;
        }
    }

    private AlertDialog longClickMenuDialog;

    /**
     * A dialog shows only for views whose ids are in getLongClickMenuListenerViewIds, and only
     * once setLongClickMenuDialog has supplied one. The return is false in every case, so the long
     * click is reported as not handled even after the dialog opens.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        boolean consumed = getLongClickMenuListenerViewIds().contains(id) && longClickMenuDialog != null;
        if (consumed) {
            DeviceManager.getInstance().vibrate2();
            longClickMenuDialog.show();
        }
        return false;
    }

    /**
     * Every event goes to the gesture detector first and is always passed on to the children. When
     * the detector reports it handled, true is returned whatever the children did.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector.onTouchEvent(ev)) {
            super.dispatchTouchEvent(ev);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Needs setKeyboardLayout first. Returns true when a keyboard or drawer was open and has been
     * closed, so the caller treats the tap as used.
     */
    protected boolean closeKeyboardIfOpen() {
        if (keyboardLayout.isKeyboardOpen() || keyboardLayout.isDrawerVisible()) {
            keyboardLayout.showKeyboardOrHideDrawer(false);
            keyboardLayout.hideKeyboard();
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the point is outside each of the dimmed view, the menu button, the bottom bar
     * and the item container; hidden or gone ones count as outside.
     */
    protected final boolean isTouchOutsideViews(float x, float y) {
        return !isPointInsideVisibleView(dimmedView, x, y)
                && !isPointInsideVisibleView(menuButton, x, y)
                && !isPointInsideVisibleView(bottomBar, x, y)
                && !isPointInsideVisibleView(itemContainer, x, y);
    }

    /**
     * Compares x and y with the view's left, right, top and bottom using strict inequalities, so a
     * point on an edge counts as outside.
     */
    private static boolean isPointInsideVisibleView(View view, float x, float y) {
        return view.getVisibility() == VISIBLE
                && view.getLeft() < x && x < view.getRight()
                && view.getTop() < y && y < view.getBottom();
    }

    public void setKeyboardLayout(KeyboardDrawerLayout keyboardLayout) {
        this.keyboardLayout = keyboardLayout;
    }

    /**
     * The selected flag is set before the popup shows and cleared before dismiss; the dismiss
     * listener clears it again.
     */
    public final void toggleMenuPopup() {
        if (menuPopup.isShowing()) {
            menuButton.setSelected(false);
            menuPopup.dismiss();
        } else {
            menuButton.setSelected(true);
            menuPopup.showAsDropDown(menuButton, popupOffsetX, popupOffsetY);
        }
    }

    public MenuPopup getMenuPopup() {
        return menuPopup;
    }

    protected void setEditorTextColor(int color) {
        userIcon.setTextColor(color);
        nameText.setTextColor(color);
    }

    public View getContentsView() {
        return contentsView;
    }

    public View getCommentItemClearButton() {
        return commentItemClearButton;
    }

    public final void scrollCommentsToTop() {
        commentList.smoothScrollToPosition(0);
    }

    public final void scrollToEnd() {
        scrollToEndDelayed(true);
    }

    /**
     * Waits 200 ms before scrolling and reads the item count only then. The count is the target
     * position, so the list goes to its end, either smoothly or by a jump.
     */
    public final void scrollToEndDelayed(final boolean smooth) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = commentAdapter.getItems().size();
                if (smooth) {
                    commentList.smoothScrollToPosition(size);
                } else {
                    commentList.setSelection(size);
                }
            }
        }, 200);
    }

    public String getCommentContent() {
        return commentEditor.getText().toString();
    }

    public void setCommentItem(Sticker2 item) {
        this.commentItem = item;
        bindContents();
    }

    public Sticker2 getCommentItem() {
        return commentItem;
    }

    public final void clearCommentInput() {
        commentEditor.setText("");
    }

    /**
     * Adds the footer at most once, as a non-selectable view; hideCommentFooter removes it only
     * when a footer is present.
     */
    public final void showCommentFooter() {
        if (commentList.getFooterViewsCount() == 0) {
            commentList.addFooterView(commentFooter, null, false);
        }
    }

    public final void hideCommentFooter() {
        if (commentList.getFooterViewsCount() > 0) {
            commentList.removeFooterView(commentFooter);
        }
    }

    public final void showEmoticonButton() {
        emoticonButton.setVisibility(View.VISIBLE);
    }

    public final void hideEmoticonButton() {
        emoticonButton.setVisibility(View.GONE);
    }

    /**
     * A confirmed single tap outside the panels first closes the keyboard or drawer, and only when
     * neither was open does it toggle the menu popup.
     */
    private final class StickerDetailTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (isTouchOutsideViews(e.getX(), e.getY())) {
                if (!closeKeyboardIfOpen()) {
                    toggleMenuPopup();
                }
            }
            return false;
        }
    }
}
