/*
 * Concrete bottom menu with five item buttons. When the open scroll finishes, the base class calls
 * attachItemListeners, which routes their clicks to the base onClick, and close clears those
 * listeners. open and close also flip the toggle button vertically over 300 ms, the same length as
 * the drawer scroll, and the icon stays flipped after the animation ends.
 */
package jp.co.seltarel.petaco.ui.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import jp.co.seltarel.petaco.R;

public class BoardBottomMenu extends BaseBottomMenu {

	/**
	 * コンストラクタ
	 */
	public BoardBottomMenu(Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ
	 */
	public BoardBottomMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ
	 */
	public BoardBottomMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * メニューボタンとアクションの紐付け
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.menu.BaseBottomMenu#attachItemListeners()
	 */
	@Override
	final protected void attachItemListeners() {
        // findViewById searches this whole view tree, and the result is used unchecked, so each id
        // must be present.
        findViewById(R.id.bottom_menu_stamp_board_button).setOnClickListener(this);
        findViewById(R.id.bottom_menu_stamp_camera_button).setOnClickListener(this);
        findViewById(R.id.bottom_menu_stamp_button).setOnClickListener(this);
        findViewById(R.id.bottom_menu_write_voice_txt_button).setOnClickListener(this);
        findViewById(R.id.bottom_menu_stamp_phototab_button).setOnClickListener(this);
	}
	
	/**
	 * メニュー各ボタンのイベントを削除
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.menu.BaseBottomMenu#detachItemListeners()
	 */
	@Override
	final protected void detachItemListeners() {
        findViewById(R.id.bottom_menu_stamp_board_button).setOnClickListener(null);
        findViewById(R.id.bottom_menu_stamp_camera_button).setOnClickListener(null);
        findViewById(R.id.bottom_menu_stamp_button).setOnClickListener(null);
        findViewById(R.id.bottom_menu_write_voice_txt_button).setOnClickListener(null);
        findViewById(R.id.bottom_menu_stamp_phototab_button).setOnClickListener(null);
	}
	
	@Override()
	final public void open() {
		// The base call starts the drawer scroll and sets the open state before the icon flips.
		super.open();
		final View toggleButton = getToggleButton();
		// Scaling Y from 1 to -1 about the button's centre turns it upside down; fillAfter keeps
		// it that way.
		Animation anim = new ScaleAnimation(
				1.0f, 1.0f,
				1.0f, -1.0f,
				toggleButton.getWidth() / 2.0f, toggleButton.getHeight() / 2.0f);
		anim.setDuration(300L);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		toggleButton.startAnimation(anim);
	}
	
	@Override
	final public void close() {
		super.close();
		final View toggleButton = getToggleButton();
		// The reverse scale, from -1 back to 1, returns the icon to upright.
		Animation anim = new ScaleAnimation(
				1.0f, 1.0f,
				-1.0f, 1.0f,
                toggleButton.getWidth() / 2.0f, toggleButton.getHeight() / 2.0f);
		anim.setDuration(300L);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		toggleButton.startAnimation(anim);
	}

}
