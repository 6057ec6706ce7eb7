/*
 * Root layout that trades the soft keyboard for a drawer below the bound input. It does this by
 * wrapping the keyboard notices of DetectableKeyboardLayout. Each notice while the status is OPEN
 * stores the keyboard height, and OPEN_FINISH hides the drawer. The notice is then passed on to
 * the caller's listener. bindViews must run before the drawer methods have any effect; until then
 * drawer is null and they return at once. The drawer is given the last recorded keyboard height,
 * so it takes the same space the keyboard did.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.seltarel.petaco.ui.widget.DetectableKeyboardLayout;
import jp.co.seltarel.petaco.ui.widget.DrawerEvent;
import jp.co.seltarel.petaco.ui.widget.DrawerListener;
import jp.co.seltarel.petaco.ui.widget.DrawerState;

/**
 * Root layout that swaps the soft keyboard and a drawer (stamps, styles, fonts) of the same
 * height below the bound input bar. The drawer takes the last keyboard height seen, but never
 * less than the minimum height.
 */
public class KeyboardDrawerLayout extends DetectableKeyboardLayout {

    private int minimumDrawerHeight = 0;
    private int drawerHeight = 0;
    /**
     * Stays 0 until the keyboard has been seen open once; until then the drawer falls back to
     * drawerHeight or the minimum.
     */
    private int keyboardHeight = 0;

    private View drawer = null;
    private EditText input = null;

    private DrawerListener statusListener = null;

    public KeyboardDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The keyboard height is taken from every notice before the caller's listener hears it.
        super.setOnKeyboardStatusChangedListener(new DrawerListener() {
            @Override
            public void onDrawerEvent(DrawerEvent event, int height) {
                // Heights from other states are ignored, so keyboardHeight always holds the last
                // height seen while the keyboard was open.
                if (getKeyboardStatus() == DrawerState.OPEN) {
                    keyboardHeight = height;
                    if (event == DrawerEvent.OPEN_FINISH) {
                        // Keeps the keyboard and the drawer from both taking space at once.
                        setDrawerVisible(false);
                    }
                }
                if (statusListener != null) {
                    statusListener.onDrawerEvent(event, height);
                }
            }
        });
    }

    @Override
    public void setOnKeyboardStatusChangedListener(DrawerListener listener) {
        statusListener = listener;
    }

    public void setMinimumDrawerHeight(int height) {
        minimumDrawerHeight = height;
    }

    /**
     * A fixed height, or a LayoutParams constant such as WRAP_CONTENT to let the drawer size
     * itself.
     */
    public void setDrawerHeight(int height) {
        drawerHeight = height;
    }

    /**
     * The trigger is the input bar above the keyboard; it keeps its place, so only the drawer and
     * the input are kept. The drawer stays hidden until it is asked for.
     */
    public void bindViews(View trigger, View drawer, EditText input) {
        this.drawer = drawer;
        this.input = input;
        setDrawerVisible(false);
    }

    public boolean isDrawerVisible() {
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    public boolean isKeyboardOpen() {
        return getKeyboardStatus() == DrawerState.OPEN;
    }

    public void showKeyboard() {
        setDrawerVisible(false);
        if (input != null) {
            // Focus is requested first, because showSoftInput acts on the view that holds input
            // focus.
            input.requestFocus();
            getInputMethodManager().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        // Without a bound input, any focused view in this layout supplies the window token.
        View focus = input != null ? input : findFocus();
        if (focus != null) {
            getInputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Switches from the keyboard to the drawer.
     */
    public void toggleDrawer() {
        // The drawer is sized from keyboardHeight as it stands now, before the keyboard is asked
        // to close.
        setDrawerVisible(true);
        hideKeyboard();
    }

    public void showKeyboardOrHideDrawer(boolean showKeyboard) {
        if (showKeyboard) {
            showKeyboard();
        } else {
            setDrawerVisible(false);
        }
    }

    private void setDrawerVisible(boolean visible) {
        if (drawer == null) {
            return;
        }
        if (visible) {
            ViewGroup.LayoutParams params = drawer.getLayoutParams();
            if (params != null) {
                // Negative values such as MATCH_PARENT or WRAP_CONTENT are used as given.
                // Otherwise the largest of the three heights wins. Example: keyboard 820,
                // drawerHeight 0, minimum 600 gives 820. Before any keyboard was seen, the same
                // values give 600.
                params.height = drawerHeight < 0 ? drawerHeight
                        : Math.max(Math.max(keyboardHeight, drawerHeight), minimumDrawerHeight);
                drawer.setLayoutParams(params);
            }
            drawer.setVisibility(View.VISIBLE);
        } else {
            // GONE instead of INVISIBLE, so the hidden drawer takes no space.
            drawer.setVisibility(View.GONE);
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
