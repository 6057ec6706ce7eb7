/*
 * Frame layout that estimates the soft keyboard's height on each measure pass from the window's
 * visible frame and reports open or close transitions to a DrawerListener. keyboardStatus keeps
 * the last state and stays IDLE until a pass first sees the keyboard open; getKeyboardStatus
 * exposes it.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

public class DetectableKeyboardLayout extends FrameLayout {
	/** キーボードの状態を監視するリスナ */
	private DrawerListener keyboardListener;
	private DrawerState keyboardStatus = DrawerState.IDLE;
	private DrawerEvent keyboardTransition = DrawerEvent.CLOSE_FINISH;
	private int keyboardHeight = 0;
	private Rect visibleFrame = new Rect();

	public DetectableKeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStatusChangedListener(DrawerListener listener) {
		keyboardListener = listener;
	}

	@Override
	protected void onMeasure(int ws, int hs) {
		int proposedh = MeasureSpec.getSize(hs);
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) getContext();
		Rect rect = visibleFrame;
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int screenheight = ImageEditorLauncher.getDisplayHeight(activity);
		int visibleFrametop = rect.top;
		int statusbar = visibleFrametop;
		// Whatever the screen height leaves beyond the visible frame's top and this view counts as
		// keyboard, e.g. 1920 - 75 - 1000 = 845 px, which is above 100 and so OPEN.
		keyboardHeight = screenheight - statusbar - proposedh;
		DrawerState state = (keyboardHeight > 100)
				? DrawerState.OPEN
				: DrawerState.CLOSE;

		// 初期状態でキーボードが閉じたままなら通知しない
		DrawerEvent transition = null;
		if (keyboardStatus != DrawerState.IDLE || state != DrawerState.CLOSE) {
			// From OPEN, staying open maps to CLOSE_START and closing to CLOSE_FINISH; otherwise
			// opening maps to OPEN_FINISH and staying closed to OPEN_START. The listener is called
			// on every such pass, even when the state is unchanged.
			if (keyboardStatus == DrawerState.OPEN) {
				transition = (state == DrawerState.OPEN)
						? DrawerEvent.CLOSE_START
						: DrawerEvent.CLOSE_FINISH;
			} else {
				transition = (state == DrawerState.OPEN)
						? DrawerEvent.OPEN_FINISH
						: DrawerEvent.OPEN_START;
			}
			keyboardStatus = state;
			if (keyboardListener != null) {
				keyboardTransition = transition;
				keyboardListener.onDrawerEvent(keyboardTransition, keyboardHeight);
			}
			super.onMeasure(ws, hs);
			return;
		}
		super.onMeasure(ws, hs);
	}

	public DrawerState getKeyboardStatus() {
		return keyboardStatus;
	}
}
