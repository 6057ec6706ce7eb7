package jp.co.seltarel.petaco.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Subclasses supply the layout and size by overriding the getters. These are called from the
 * constructor, before subclass fields are initialised, so they may rely only on context.
 */
public abstract class BasePopup extends PopupWindow {

    protected Context context;

    /**
     * 커스터마이징되는 PopupWindow 기본 클래스 생성자. 기본 생성 후 onInit 메서드를 호출하는데 여기서 초기화 작업을 진행한다.
     *
     * @param context   Context 객체
     */
    public BasePopup(final Context context) {
        super(context);
        // Set before initWindow, because inflation, sizing and the window flags all read context.
        this.context = context;

        // 레이아웃을 생성하여 PopupWindow 를 초기화 한다.
        initWindow();

        // 초기 Width, Height 를 제대로 계산하기 위하여 measure 해준다.
        if (getContentView() != null) {
            getContentView().requestLayout();
            // Measures up front so getContentView().getMeasuredWidth()/Height hold real values
            // before the popup is first shown.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

        // Runs after the content view exists, so subclasses can look up child views there.
        onInit();
    }

    /**
     * PopupWindow 를 초기화 한다.
     */
    protected void initWindow() {
        // 메뉴에 사용 될 레이아웃을 생성한다.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutResId must return a layout whose root is a LinearLayout; the default 0 is not a
        // valid resource.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(getLayoutResId(), null);
        layout.measure(LinearLayout.MeasureSpec.UNSPECIFIED, LinearLayout.MeasureSpec.UNSPECIFIED);

        // PopupWindow 크기를 설정한다.
        final int WIDTH = getPopupWidth();
        final int HEIGHT = getPopupHeight();

        // The same values go to setWindowLayoutMode and to setWidth/setHeight, so WRAP_CONTENT
        // (-2) or a pixel size applies whichever way the window is sized.
        setWindowLayoutMode(WIDTH, HEIGHT);
        setWidth(WIDTH);
        setHeight(HEIGHT);

        // 속성을 설정한다.
        setFocusable(true);
        // A non-null background lets the popup close on an outside touch or back press while it is
        // focusable.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(layout);

        // dimAmount 를 0 으로 설정하여 dimBehind 효과가 보이지 않도록 한다.
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        // Sets a dim amount of zero and then enables FLAG_DIM_BEHIND on the host activity's
        // window, so the flag is on but nothing is darkened.
        layoutParams.dimAmount = 0.0f;
        ((Activity) context).getWindow().setAttributes(layoutParams);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected int getPopupWidth() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    protected int getPopupHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    protected void onInit() {
    }

    /**
     * PopupWindow 를 닫는다.
     */
    @Override
    public void dismiss() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // 버전 코드가 11 미만일 때는 handler 를 통해 잠시 후에 닫는다.
            Handler closeHandler = new Handler(Looper.getMainLooper());
            // On API levels below 11 the close is delayed by 300 ms. The IllegalArgumentException
            // thrown when the window is already detached is ignored.
            closeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BasePopup.super.dismiss();
                    } catch(IllegalArgumentException ignored) {
                    }
                }
            }, 300);

        } else {
            super.dismiss();
        }
    }
}
