/*
 * Drop-down settings menu built on the base popup, with a fixed layout and a width taken from a
 * dimension resource. Clicks on its four menu items are forwarded by view id to an optional
 * ItemSelectedListener, after which the popup closes itself. An optional PopupVisibilityListener
 * hears onShow just before showAsDropDown and onDismiss on each call to dismiss.
 */
package jp.co.seltarel.petaco.ui.popup;

import android.content.Context;
import android.view.View;

import jp.co.seltarel.petaco.R;

public final class MenuPopup extends BasePopup implements View.OnClickListener {
    private ItemSelectedListener itemListener = null;
    private PopupVisibilityListener dismissListener = null;

    /**
     * 설정 메뉴 아이템을 가지고 있는 PopupWindow 생성자.
     *
     * @param context Context 객체
     */
    public MenuPopup(final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.popup_settings;
    }

    @Override
    protected int getPopupWidth() {
        // The height stays at the base class's WRAP_CONTENT; only the width is fixed.
        return context.getResources().getDimensionPixelSize(R.dimen.popup_settings_width);
    }

    @Override
    protected void initWindow() {
        super.initWindow();
    }

    @Override
    protected void onInit() {
        super.onInit();

        // onInit runs from the base constructor after initWindow has set the content view, so the
        // menu items can already be found here.
        View contentView = getContentView();

        // 메뉴 아이템 클릭 시 리스너를 등록한다.
        (contentView.findViewById(R.id.settings_delete)).setOnClickListener(this);
        (contentView.findViewById(R.id.settings_edit)).setOnClickListener(this);
        (contentView.findViewById(R.id.settings_complete)).setOnClickListener(this);
        (contentView.findViewById(R.id.settings_done)).setOnClickListener(this);
    }

    /**
     * 완료 아이템을 보이도록 한다. id 는 사용하지 않는다.
     *
     * @param id 아이템 ID
     */
    public void showItem(final int id) {
        getContentView().findViewById(R.id.settings_complete).setVisibility(View.VISIBLE);
    }

    public void hideItem(final int id) {
        getContentView().findViewById(R.id.settings_edit).setVisibility(View.GONE);
    }

    /**
     * 아이템 클릭 진행 시 리스너를 설정한다.
     *
     * @param listener
     */
    public void setItemListener(final ItemSelectedListener listener) {
        itemListener = listener;
    }

    @Override
    public void showAsDropDown(final View anchor, final int xoff, final int yoff) {
        if (dismissListener != null) {
            // onShow is sent before the window is actually placed on screen.
            dismissListener.onShow();
        }

        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.settings_edit:
            case R.id.settings_delete:
            case R.id.settings_complete:
            case R.id.settings_done:
                // The listener receives the clicked view's id, for example R.id.settings_delete,
                // so it compares against the same R.id constants. The popup closes whether or not
                // a listener is set.
                if (itemListener != null) {
                    itemListener.onItemSelected(id);
                }
                dismiss();
                break;
        }
    }

    public void setDismissListener(final PopupVisibilityListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void dismiss() {
        if (dismissListener != null) {
            // The listener is notified before the base dismiss, which on versions below Honeycomb
            // delays the real close by 300 ms.
            dismissListener.onDismiss();
        }

        super.dismiss();
    }
}
