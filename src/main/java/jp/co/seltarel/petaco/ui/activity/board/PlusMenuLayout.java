/*
 * Builds and drives a radial pop-up menu anchored to a plus button. setupMenu inflates one
 * labelled view for each MenuItem2 value and precomputes where each sits on an arc. open and
 * collapse animate those views out and back, while a touch listener on the layout maps finger
 * positions to arc slots. A press on the button opens the menu, the finger can slide onto an item,
 * and lifting on it plays a release animation, notifies the StickerSelectListener and then
 * collapses. menuState moves between NONE, OPENED and CLOSE_WAIT and decides which listener
 * consumes touches, while preference counters track how selections are completed and decide
 * whether a hint bubble appears.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.animation.BezierAnimation;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.ui.widget.AutoResizeTextView;

public class PlusMenuLayout extends FrameLayout {
    /**
     * Radius in pixels of the arc the items sit on; getMenuAt also measures touch distance against
     * it.
     */
    final int menuRadius;
    /**
     * Half the ring width, so a touch counts as on the ring when its distance from centerPoint
     * lies strictly between menuRadius minus and plus this value.
     */
    final int ringHalfWidth;
    /**
     * Distance in pixels the finger must travel from the raw down position before the gesture
     * counts as dragged.
     */
    final int touchSlop;

    /**
     * Null until setupMenu sets NONE; OPENED while items are shown, CLOSE_WAIT while a chosen item
     * or the plus button is still animating, during which the layout swallows touches.
     */
    OpenState menuState;
    MenuItem2 selectedMenuType;
    StickerSelectListener menuListener;
    private ScrollStateListener statusListener;

    ImageView plusButton;
    private ImageView hintArrow;
    private FrameLayout hintBubble;
    private TransitionDrawable backgroundTransition;
    /**
     * Insertion-ordered, so keySet follows MenuItem2.values(); open walks it forward for its
     * stagger and collapse walks it backward.
     */
    Map<MenuItem2, View> menuViews;

    /**
     * Per-item translation that carries a view from its laid-out spot onto the arc; the views are
     * only animated with fill-after, never moved, so every later animation must restate this
     * offset.
     */
    private Map<MenuItem2, Point> menuOffsets;
    /**
     * Arc angle in degrees for each item, 4 for the first and 4 more for each next one; views are
     * rotated by its negative.
     */
    private Map<MenuItem2, Integer> menuAngles;

    /**
     * Centre of the arc in layout coordinates, recomputed by each open(); null before the first
     * open.
     */
    Point centerPoint;
    private boolean hintShowing;

    boolean enabled;
    float touchDownX;
    float touchDownY;
    /**
     * Set once the finger moves beyond touchSlop from the down that opened the menu, or forced
     * true by a tap-up off the ring.
     */
    boolean dragged;
    /**
     * True when the opening touch was lifted off the ring without moving, leaving the menu open
     * for a separate tap; releaseMenu uses it to choose which preference to update.
     */
    boolean completedByDrag;

    private boolean contentsBlack;

    private View.OnTouchListener plusButtonTouchListener;
    private View.OnTouchListener layoutTouchListener;

    GestureDetector gestureDetector;

    /**
     * Converts a touch into the item under it and needs centerPoint from open(). The angle from
     * centerPoint is negated (screen y grows downward, so points above the centre turn positive),
     * shifted down by 0.0349 radians and split into bands 0.0698 radians wide, band i giving
     * MenuItem2.fromIndex(i). An atan2 of -0.10 gives 0.0651, below 0.0698, so index 0; -0.15
     * gives 0.1151, so index 1. Returns null off the ring, at zero or negative angle, or past the
     * last band.
     */
    private static MenuItem2 getMenuAt(PlusMenuLayout layout, float x, float y) {
        int length = MenuItem2.values().length;

        float offsetX = x - layout.centerPoint.x;
        float offsetY = y - layout.centerPoint.y;

        double angle = -(Math.atan2(offsetY, offsetX) + 0.03490658503988659);
        double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);

        if (distance > layout.menuRadius - layout.ringHalfWidth && distance < layout.menuRadius + layout.ringHalfWidth && angle > 0) {
            for (int i = 0; i < length; i++) {
                if (angle < 0.06981317007977318 * (i + 1)) {
                    return MenuItem2.fromIndex(i);
                }
            }
        }

        return null;
    }

    /**
     * Marks an item selected and reapplies its arc pose through createSelectionAnimation, because
     * starting a new animation replaces the fill-after one that holds the view on the arc.
     * Repeating the current item does nothing, so ACTION_MOVE events within one slot do not
     * restart animations; a different previous item is deselected first.
     */
    private static void selectMenu(PlusMenuLayout layout, MenuItem2 type) {
        if (layout.selectedMenuType != type) {
            if (layout.selectedMenuType != null && layout.selectedMenuType != type) {
                layout.deselectMenu();
            }

            layout.selectedMenuType = type;

            View menuView = layout.menuViews.get(type);

            menuView.setSelected(true);

            AnimationSet set = layout.createSelectionAnimation(type,
                                                               menuView.getWidth(),
                                                               menuView.getHeight());

            set.setFillAfter(true);
            set.setFillEnabled(true);

            menuView.startAnimation(set);
        }
    }

    /**
     * Reads sizes from resources and builds the listeners but attaches nothing; setupMenu must run
     * before the menu can open or touches reach these listeners.
     */
    public PlusMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        menuRadius = getResources().getDimensionPixelSize(R.dimen.plus_menu_radius);
        ringHalfWidth = getResources().getDimensionPixelSize(R.dimen.plus_menu_ring_width) / 2;
        touchSlop = getResources().getDimensionPixelSize(R.dimen.plus_menu_slop);

        menuState = null;
        selectedMenuType = null;

        menuListener = null;
        statusListener = null;

        plusButton = null;
        hintArrow = null;
        hintBubble = null;
        backgroundTransition = null;

        menuViews = null;
        menuOffsets = null;
        menuAngles = null;

        centerPoint = null;
        hintShowing = false;

        enabled = false;
        touchDownX = 0f;
        touchDownY = 0f;
        dragged = false;
        completedByDrag = false;

        contentsBlack = true;

        // Attached to the plus button. Once enabled, touches while closed go to gestureDetector.
        // Otherwise an ACTION_DOWN while closed records the raw start point, clears the drag flags
        // and opens; returning false lets that down event pass on to this layout, whose listener
        // now sees OPENED and receives the rest of the gesture.
        plusButtonTouchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (enabled && menuState == OpenState.NONE) {
                    gestureDetector.onTouchEvent(event);
                    return true;

                } else if (menuState == OpenState.NONE && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    dragged = false;
                    completedByDrag = false;

                    open();
                }
                return false;
            }
        };

        // While OPENED, tracks the finger in layout coordinates for hit tests, but measures
        // dragging in raw screen coordinates against the point saved on the opening down, so the
        // distance stays comparable between the button and the layout.
        layoutTouchListener = new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean processed = true;

                if (menuState == OpenState.OPENED) {
                    float x = event.getX();
                    float y = event.getY();

                    int action = event.getActionMasked();

                    MenuItem2 type = getMenuAt(PlusMenuLayout.this, x, y);

                    if (!dragged) {
                        float dx = touchDownX - event.getRawX();
                        float dy = touchDownY - event.getRawY();

                        if (Math.sqrt(dx * dx + dy * dy) > touchSlop) {
                            dragged = true;
                        }
                    }

                    // Over an item: down or move selects it, cancel closes, and up releases it as
                    // the chosen one.
                    if (type != null) {
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE: {
                                selectMenu(PlusMenuLayout.this, type);
                                break;
                            }

                            case MotionEvent.ACTION_CANCEL: {
                                close();
                                break;
                            }

                            case MotionEvent.ACTION_UP: {
                                releaseMenu(type);
                                break;
                            }
                        }

                    } else {
                        // Off the ring any selection is dropped. An up with no prior movement ends
                        // the tap that opened the menu, so the menu stays open and completedByDrag
                        // is set; an up after movement falls through to the cancel case and closes
                        // with a window cancel event.
                        deselectMenu();

                        switch (action) {
                            case MotionEvent.ACTION_UP: {
                                if (!dragged) {
                                    dragged = true;
                                    completedByDrag = true;
                                    break;
                                }
                            }

                            case MotionEvent.ACTION_CANCEL: {
                                close();

                                trackEvent(String.format("%s/%s", "plusmenu", "cancel"),
                                           new ParamMap().with("by", "window"));
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                    }
                } else {
                    // In other states touches are consumed only during CLOSE_WAIT; when NONE they
                    // pass on.
                    processed = menuState == OpenState.CLOSE_WAIT;
                }

                return processed;
            }
        };

        // Fed only by the plus button listener, and only while enabled and closed.
        gestureDetector = new GestureDetector(AppGlobalApplication.getInstance(),
                                              new PlusMenuTapListener(this, (byte)0));
    }

    // Requests a schedule directly: animates the plus button and notifies the listener while the menu stays closed.
    void createScheduleByTap() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), 2130968597);
        animation.setAnimationListener(new PlusMenuResetListener(this));
        plusButton.startAnimation(animation);

        // CLOSE_WAIT makes isOpen() true and the layout swallow touches until
        // PlusMenuResetListener sets NONE when the button animation ends.
        menuState = OpenState.CLOSE_WAIT;

        // A listener must be set beforehand, since it is called here without a check.
        menuListener.onStickerSelected(MenuItem2.MENU_SCHEDULE);
    }

    /**
     * Must run after the children are inflated, since it looks up mainPlus and casts the layout
     * background to a TransitionDrawable.
     */
    public final void setupMenu() {
        menuState = OpenState.NONE;

        plusButton = (ImageView)findViewById(R.id.mainPlus);

        menuViews = new LinkedHashMap<MenuItem2, View>();
        menuOffsets = new HashMap<MenuItem2, Point>();
        menuAngles = new HashMap<MenuItem2, Integer>();

        LayoutInflater inflater =
            (LayoutInflater)AppGlobalApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Item i, counting from 0, sits at 4*(i+1) degrees. With a radius of 200 px the first, at
        // 4 degrees, gets offsetX 200 - (int)199.51 = 1 and offsetY (int)13.95 = 13, stored as
        // (-1, -13); the second, at 8 degrees, gets (-2, -27).
        int angle = 4;
        for (MenuItem2 type : MenuItem2.values()) {
            RelativeLayout menuRoot = (RelativeLayout)inflater.inflate(R.layout.plus_menu, this, false);

            ImageView iconView = (ImageView)menuRoot.findViewById(R.id.icon);
            iconView.setImageResource(type.getIconResId());

            TextView labelView = (TextView)menuRoot.findViewById(R.id.label);
            labelView.setText(type.getTitleResId());

            addView(menuRoot);

            menuViews.put(type, menuRoot);

            // INVISIBLE rather than GONE keeps the view in layout, so open() can read its size and
            // position.
            menuRoot.setVisibility(INVISIBLE);

            double radians = angle * Math.PI / 180.0;
            int offsetX = menuRadius - (int)(menuRadius * Math.cos(radians));
            int offsetY = (int)(menuRadius * Math.sin(radians));

            Point offset = new Point();
            offset.set(-offsetX, -offsetY);

            menuOffsets.put(type, offset);
            menuAngles.put(type, angle);

            angle += 4;
        }

        plusButton.setOnTouchListener(plusButtonTouchListener);

        setOnTouchListener(layoutTouchListener);

        backgroundTransition = (TransitionDrawable)getBackground();
        // With cross-fade off, the second layer fades in over the first instead of the first
        // fading out.
        backgroundTransition.setCrossFadeEnabled(false);
    }

    /**
     * Sets enabled so touches on the closed plus button go through gestureDetector, then builds
     * the menu.
     */
    public final void enable(boolean inEditMode) {
        enabled = true;

        setupMenu();
    }

    public void setOnPlusMenuListener(StickerSelectListener listener) {
        menuListener = listener;
    }

    public void setOnPlusMenuStatusChangedListener(ScrollStateListener listener) {
        statusListener = listener;
    }

    /**
     * True in CLOSE_WAIT as well as OPENED, and also before setupMenu while menuState is still
     * null.
     */
    public final boolean isOpen() {
        return menuState != OpenState.NONE;
    }

    /**
     * Swaps the plus image only on a change; the flag starts true, so a first call with true
     * leaves the current image alone. Needs plusButton from setupMenu.
     */
    public void setContentsBlack(boolean black) {
        if (contentsBlack != black) {
            contentsBlack = black;

            if (black) {
                plusButton.setImageResource(R.drawable.plus_button_black);
            } else {
                plusButton.setImageResource(R.drawable.plus_button_white);
            }
        }
    }

    public final View getMenuView(MenuItem2 type) {
        return menuViews.get(type);
    }

    /**
     * Reveals the items with staggered animations and records the ring centre for hit tests. Total
     * time is 250 ms plus 30 ms per item, e.g. 400 ms for five items, which covers the last item
     * ending at 30*4 + 250 = 370 ms; the plus button turns to -135 degrees and the background
     * transitions over that span.
     */
    public final void open() {
        menuState = OpenState.OPENED;

        int durationMillis = 250 + 30 * menuViews.size();
        int baseOffset = 0;

        RotateAnimation rotateAnim = new RotateAnimation(0, -135,
                                                         plusButton.getWidth() / 2,
                                                         plusButton.getHeight() / 2);

        rotateAnim.setDuration(durationMillis);
        rotateAnim.setFillAfter(true);

        rotateAnim.setAnimationListener(new AnimationAdapter() {
                                            @Override
                                            public final void onAnimationEnd(Animation animation) {
                                                // The hint, when due, appears only after the button
                                                // finishes turning.
                                                showHint();
                                            }
                                        });

        plusButton.setAnimation(rotateAnim);

        backgroundTransition.startTransition(durationMillis);

        for (MenuItem2 type : menuViews.keySet()) {
            View menuView = menuViews.get(type);

            menuView.setVisibility(VISIBLE);

            int width = menuView.getWidth();
            int height = menuView.getHeight();

            Point offset = menuOffsets.get(type);

            int angle = -menuAngles.get(type);

            // Each item rotates to minus its arc angle, paired with a BezierAnimation built from
            // its stored offset; fill-after keeps the end pose.
            RotateAnimation rotateAnimation = new RotateAnimation(0, angle, width / 2, height / 2);
            rotateAnimation.setDuration(250);

            Animation translateAnimation = new BezierAnimation(Animation.ABSOLUTE, 0.0f,
                                                               Animation.ABSOLUTE, 0.0f,
                                                               Animation.ABSOLUTE, offset.x,
                                                               Animation.ABSOLUTE, 0.0f,
                                                               Animation.ABSOLUTE, offset.y,
                                                               Animation.ABSOLUTE, offset.y);
            translateAnimation.setDuration(250);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new OvershootInterpolator());
            animationSet.addAnimation(rotateAnimation);
            animationSet.addAnimation(translateAnimation);

            AlphaAnimation alphaAnimiation = new AlphaAnimation(0f, 1f);
            alphaAnimiation.setDuration(250);
            animationSet.addAnimation(alphaAnimiation);

            // Each next item starts 30 ms after the previous one.
            animationSet.setStartOffset(baseOffset);
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);

            menuView.startAnimation(animationSet);

            baseOffset += 30;
        }

        // The arc is measured from the first view's laid-out centre: moving it left by menuRadius
        // gives the centre, so that view's own centre lies exactly menuRadius away at angle 0.
        View firstView = menuViews.get(MenuItem2.values()[0]);

        int layoutLeft = (firstView.getLeft() + firstView.getRight()) / 2;
        int layoutBottom = (firstView.getTop() + firstView.getBottom()) / 2;

        centerPoint = new Point(layoutLeft - menuRadius, layoutBottom);

        if (statusListener != null) {
            statusListener.onScrollStarted();
        }

        trackScreen("plusmenu");
    }

    /**
     * Shared closing path: drops any selection and hint, sets NONE, then plays the opening motion
     * in reverse with AnticipateInterpolator. Items run last-first, each offsetMillis after the
     * previous one, and each becomes INVISIBLE when its own animation ends. close() passes 250 and
     * 30; the delayed call from releaseMenu passes 0 and 0 so the remaining items vanish at once.
     */
    private void collapse(int durationMillis, int offsetMillis) {
        deselectMenu();

    	if (hintShowing) {
    		hintArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hint_arrow_fade_out));
    		hintBubble.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hint_bubble_fade_out));

            hintShowing = false;
    	}

        // NONE is set before the animations start, so isOpen() is false and the plus button
        // accepts a new press while items are still returning.
        menuState = OpenState.NONE;

        // The background reverse adds 30 ms per item regardless of offsetMillis, so collapse(0, 0)
        // with five items still reverses the background over 150 ms.
        int totalDuration = durationMillis + menuViews.size() * 30;
        int baseOffset = 0;

        RotateAnimation rotateAnim = new RotateAnimation(-135, 0,
                                                         plusButton.getWidth() / 2,
                                                         plusButton.getHeight() / 2);
        rotateAnim.setDuration(durationMillis + menuViews.size() * offsetMillis);
        rotateAnim.setFillAfter(true);

        plusButton.setAnimation(rotateAnim);

        backgroundTransition.reverseTransition(totalDuration);

        MenuItem2[] menuKeys = new MenuItem2[menuViews.size()];

        menuViews.keySet().toArray(menuKeys);

        for (int i = menuKeys.length-1; i >= 0; i--) {
            MenuItem2 key = menuKeys[i];

            final View menuView = menuViews.get(key);

            menuView.setVisibility(VISIBLE);

            Point offset = menuOffsets.get(key);

            int angle = -menuAngles.get(key);

            RotateAnimation rotateAnimation = new RotateAnimation(angle, 0.0f,
                                                                  menuView.getWidth() / 2, menuView.getHeight() / 2);
            rotateAnimation.setDuration(durationMillis);

            Animation translateAnimation = new BezierAnimation(Animation.ABSOLUTE, offset.x,
                                                               Animation.ABSOLUTE, 0.0f,
                                                               Animation.ABSOLUTE, 0.0f,
                                                               Animation.ABSOLUTE, offset.y,
                                                               Animation.ABSOLUTE, offset.y,
                                                               Animation.ABSOLUTE, 0.0f);
            translateAnimation.setDuration(durationMillis);

            AlphaAnimation alphaAnimiation = new AlphaAnimation(1f, 0f);
            alphaAnimiation.setDuration(durationMillis);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new AnticipateInterpolator());
            animationSet.addAnimation(rotateAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimiation);

            animationSet.setStartOffset(baseOffset);
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);

            animationSet.setAnimationListener(new AnimationAdapter() {
                                                  @Override
                                                  public final void onAnimationEnd(Animation animation) {
                                                      menuView.setVisibility(INVISIBLE);
                                                  }
                                              });

            menuView.startAnimation(animationSet);

            baseOffset += offsetMillis;
        }

        // Reports the closing through the scroll end callback, matching the start callback in
        // open().
        if (statusListener != null) {
            statusListener.onScrollEnded();
        }
    }

    public void close() {
        collapse(250, 30);
    }

    /**
     * Clears the selected look and reapplies the arc pose so the view stays on the arc; does
     * nothing when no item is selected.
     */
    protected final void deselectMenu() {
        if (selectedMenuType != null) {
            View menuView = menuViews.get(selectedMenuType);

            menuView.setSelected(false);

            AnimationSet set = createSelectionAnimation(selectedMenuType,
                                                        menuView.getWidth(),
                                                        menuView.getHeight());

            set.setFillAfter(true);
            set.setFillEnabled(true);

            menuView.startAnimation(set);

            selectedMenuType = null;
        }
    }

    /**
     * Commits a choice only if some item is selected; otherwise the up is ignored. Over 300 ms the
     * item holds its arc pose while doubling in size and fading out, and 300 ms later it is
     * unselected and collapse(0, 0) clears the rest. The listener is told at once, before the
     * animation plays, and CLOSE_WAIT swallows touches meanwhile.
     */
    protected void releaseMenu(MenuItem2 type) {
        if (selectedMenuType != null) {
            selectedMenuType = null;

            final View menuView = menuViews.get(type);

            int width = menuView.getWidth();
            int height = menuView.getHeight();

            Point offset = menuOffsets.get(type);

            int angle = -menuAngles.get(type);

            RotateAnimation rotateAnimation = new RotateAnimation(angle, angle, width / 2, height / 2);
            rotateAnimation.setDuration(300);

            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, offset.x,
                                                                           Animation.ABSOLUTE, offset.x,
                                                                           Animation.ABSOLUTE, offset.y,
                                                                           Animation.ABSOLUTE, offset.y);
            translateAnimation.setDuration(300);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 2f, 1f, 2f, width / 2, height / 2);
            scaleAnimation.setDuration(300);

            AlphaAnimation alphaAnimiation = new AlphaAnimation(1f, 0f);
            alphaAnimiation.setDuration(300);

            // false keeps each child's own interpolator rather than sharing one set on the group.
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(rotateAnimation);
            set.addAnimation(scaleAnimation);
            set.addAnimation(translateAnimation);
            set.addAnimation(alphaAnimiation);

            set.setFillAfter(true);
            set.setFillEnabled(true);

            set.setAnimationListener(new AnimationAdapter() {
                                         @Override
                                         public final void onAnimationEnd(Animation animation) {
                                             // Bound to the thread running the animation callback,
                                             // so the delayed collapse runs on that thread too.
                                             final Handler handler = new Handler();

                                             handler.postDelayed(new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         menuView.setSelected(false);

                                                                         collapse(0, 0);
                                                                     }
                                                                 },
                                                                 300);
                                         }
                                     });

            menuView.startAnimation(set);

            menuState = OpenState.CLOSE_WAIT;

            if (menuListener != null) {
                menuListener.onStickerSelected(type);
            }

            // Bookkeeping stops once complete_drag_only is true. Until then a choice made after a
            // tap-open adds one to release_touch_count, while a choice made in the opening gesture
            // sets complete_drag_only, which also keeps showHint from showing.
            if (!isCompleteDragOnly()) {
                if (completedByDrag) {
                    int count = getReleaseTouchCount();
                    AppPreferences.getInstance().putInt("release_touch_count", count+1);
                } else if (!completedByDrag) {
                    setCompleteDragOnly(true);
                }
            }

            // The by value reads the preference after the update above, so it reports drag
            // whenever complete_drag_only has been set, not only for this choice.
            trackEvent(String.format("%s/%s", "plusmenu", "create"),
                       new ParamMap().with("type", type.toString()).with("by", isCompleteDragOnly() ? "drag" : "click"));
        }
    }

    /**
     * Zero-length rotate and translate to the item's arc pose; with fill-after set by the caller,
     * this pins a view on the arc when a new animation replaces its previous one.
     */
    final AnimationSet createSelectionAnimation(MenuItem2 type, int width, int height) {
        Point offset = menuOffsets.get(type);

        int angle = -menuAngles.get(type);

        RotateAnimation rotateAnimation = new RotateAnimation(angle, angle, width / 2, height / 2);
        rotateAnimation.setDuration(0);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, offset.x,
                                                                       Animation.ABSOLUTE, offset.x,
                                                                       Animation.ABSOLUTE, offset.y,
                                                                       Animation.ABSOLUTE, offset.y);
        translateAnimation.setDuration(0);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(rotateAnimation);
        set.addAnimation(translateAnimation);

        return set;
    }

	/**
	 * Shows the hint only while release_touch_count is between 2 and 4 and complete_drag_only is
	 * false. The arrow and bubble are built on first need, both anchored bottom-left, and later
	 * calls just replay their fade-in animations.
	 */
	protected void showHint() {
    	int count = getReleaseTouchCount();
    	boolean dragOnly = isCompleteDragOnly();

    	if (count > 1 && count < 5 && !dragOnly) {
            if (hintArrow == null || hintBubble == null) {
                LayoutInflater inflater =
                    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                Resources res = getResources();

                hintArrow = new ImageView(getContext());
                hintArrow.setImageResource(R.drawable.arrow_hint);

                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.leftMargin = res.getDimensionPixelSize(R.dimen.hint_arrow_margin_left);
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;

                hintArrow.setLayoutParams(lp);
                addView(hintArrow, lp);

                hintBubble = (FrameLayout)inflater.inflate(R.layout.plus_hint, this, false);

                lp = (LayoutParams)hintBubble.getLayoutParams();

                // Fixed bubble size given in density-independent units, converted to pixels by the
                // display density.
                lp.width = (int)(119.48333333369 * res.getDisplayMetrics().density);
                lp.height = (int)(65.88333333353 * res.getDisplayMetrics().density);

                lp.leftMargin = res.getDimensionPixelSize(R.dimen.hint_balloon_margin_left);
                lp.bottomMargin = res.getDimensionPixelSize(R.dimen.hint_balloon_margin_bottom);
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;

                hintBubble.setBackgroundResource(R.drawable.bubble);

                AutoResizeTextView contentText = (AutoResizeTextView)hintBubble.findViewById(R.id.content);
                contentText.setOriginalText(res.getString(R.string.plus_hint_1));

                hintBubble.setLayoutParams(lp);
                addView(hintBubble, lp);
            }

            hintArrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hint_arrow_fade_in));
            hintBubble.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.hint_bubble_fade_in));

            hintShowing = true;
    	}
    }

	/**
	 * Count of choices completed after a tap-open; 0 when never stored.
	 */
	private int getReleaseTouchCount() {
		return AppPreferences.getInstance().getInt("release_touch_count", 0);
    }

	/**
	 * False until a choice has been completed within the opening gesture.
	 */
	private static boolean isCompleteDragOnly() {
		return AppPreferences.getInstance().getBoolean("complete_drag_only", false);
    }

    private void setCompleteDragOnly(boolean dragOnly) {
		AppPreferences.getInstance().putBoolean("complete_drag_only", dragOnly);
    }

    public final Point getMenuOffset(MenuItem2 type) {
        return menuOffsets.get(type);
    }

    protected MenuItem2 getSelectedMenuType() {
        return selectedMenuType;
    }

    /**
     * Called by open() with plusmenu, passed on under the board category.
     */
    protected void trackScreen(String screen) {
    	a_2.trackEvent("board", screen);
    }

    /**
     * Callers build action as plusmenu/cancel or plusmenu/create, with a by parameter telling how
     * it happened.
     */
    protected void trackEvent(String action, ParamMap params) {
    	a_2.logEvent("board", action, params);
    }
}
