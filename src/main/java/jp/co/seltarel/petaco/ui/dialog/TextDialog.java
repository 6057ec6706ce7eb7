/*
 * Dialog whose body is a single TextView showing a fixed string resource. It is built entirely in
 * the constructor, after the base dialog has set up its views. The constructor also swaps the root
 * layout's background drawable.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

public final class TextDialog extends BaseDialog {

    /**
     * Text 타입 dialog 생성자.
     *
     * @param context Context 객체
     */
    public TextDialog(final Context context) {
        super(context);

        // 레이아웃을 생성한다.
        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.dialog_root_layout);

        // WRAP_CONTENT in both directions sizes the text view to its text rather than filling the
        // content area.
        final LinearLayout.LayoutParams lpContentLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 텍스트를 생성한다.
        final TextView textView = new TextView(context);
        textView.setText(R.string.dialog_menu_search);

        // 컨텐츠 레이아웃에 추가한다.
        final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.dialog_content_layout);
        // The background replaces whatever drawable the base dialog gave the root layout.
        rootLayout.setBackgroundResource(R.drawable.custom_dialog_bg_2);
        mainLayout.addView(textView, lpContentLayout);
    }

    @Override
    protected void bindListeners() {
        // 부모 클래스의 리스너를 등록한다.
        super.bindListeners();
    }
}
