/*
 * Builds an info popup from a Banner: an optional bold title, optional centred text, an optional
 * image scaled to the content width and an optional action button. Each part is added to
 * lay_contents only when its Banner field is non-null. The image comes last because it is appended
 * after the first layout pass. The button either opens the Banner's URL or closes the dialog, and
 * getId exposes the Banner id.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import org.apache.commons.lang3.StringUtils;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Banner;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.widget.ImageLoaderView;

/**
 * 일반적인 안내용 팝업
 * 
 */
public class InfoDialog extends KeyedDialog

{
  Banner info;

  public InfoDialog(final Context context, Banner info) {
    super(context);
    this.info = info;
    // The margins come from dimension resources in pixels, large on the sides and middle above and
    // below.
    final LinearLayout layout = (LinearLayout) findViewById(R.id.lay_contents);
    final int topBottomMargin = (int) this.context.getResources().getDimension(R.dimen.margin_middle);
    final int horizontalMargin = (int) this.context.getResources().getDimension(R.dimen.margin_large);
    if (this.info.getTitle() != null) {
      TextView txtTitle = new TextView(this.context); // Title.
      txtTitle.setText(this.info.getTitle());
      txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(
          R.dimen.font_size_large));
      txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
      LinearLayout.LayoutParams title_param = createParams();
      title_param.setMargins(horizontalMargin, topBottomMargin, horizontalMargin, 0);

      layout.addView(txtTitle, title_param);

    }

    if (this.info.getText() != null) {
      TextView txtContents = new TextView(this.context); // Contents
      txtContents.setText(this.info.getText());
      txtContents.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(
          R.dimen.font_size_medium));
      txtContents.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams text_param = createParams();
      text_param.setMargins(horizontalMargin, topBottomMargin, horizontalMargin, topBottomMargin);

      layout.addView(txtContents, text_param);

    }

    if (this.info.getImageSrc() != null) {
      // The image height depends on the container width, which is known only once layout has run,
      // so the image is created on the first global layout.
      layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // Removed in the first pass, so the image is added once; without it each layout would
          // add another image.
          BaseFragmentActivity.removeLayoutListener(layout, this);

          ImageLoaderView ivwPhoto = new ImageLoaderView(InfoDialog.this.context); // Image :
                                                                                   // 조절이 되어야
                                                                                   // 하므로 여기서..

          float heightFactor = (float) (info.getImageHeightDp() / info.getImageWidthDp());
          // The height keeps the image's aspect ratio at full width. A 100 by 200 dp image in a
          // 300 px wide layout gets a factor of 2 and a height of 600 px.
          int imageViewWidth = layout.getWidth();
          int imageViewHeight = (int) (heightFactor * imageViewWidth);
          LinearLayout.LayoutParams img_param = new LinearLayout.LayoutParams(imageViewWidth, imageViewHeight);
          img_param.setMargins(0, topBottomMargin, 0, topBottomMargin);
          layout.addView(ivwPhoto, img_param);
          ivwPhoto.setImageUrl(info.getImageSrc(), info.getId());
        }

      });
    }

    if (this.info.getButtonText() != null) {
      // The button stays hidden unless the Banner supplies text for it.
      TextView btnOpen = (TextView) findViewById(R.id.btn_open);
      btnOpen.setText(this.info.getButtonText());
      btnOpen.setOnClickListener(this);
      btnOpen.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected final void onInitViews() {
    LinearLayout layContainer = (LinearLayout) findViewById(R.id.lay_container);
    LayoutInflater.from(context).inflate(R.layout.popup_info, layContainer, true);
  }

  /**
   * These wrap-content parameters are shared by the title and text views.
   */
  private static LinearLayout.LayoutParams createParams() {
    return new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  }

  @Override
  final long getId() {
    return info.getId();
  }

  @Override
  public void onClick(View paramView) {
    switch (paramView.getId()) {
    case R.id.btn_close:
      a_2.trackDialogEvent(this, "close");
      break;
    case R.id.btn_open:
      a_2.trackDialogEvent(this, "ok");

      // A null or empty URL closes the dialog instead. With a URL the dialog stays open while the
      // target activity starts.
      if (!StringUtils.isEmpty(info.getButtonUrl())) {
        Intent intent = a_2.viewIntent(info.getButtonUrl());
        context.startActivity(intent);
      } else {
        dismiss();
      }
      break;
    default:
      break;
    }

    // super.onClick runs after this dialog's own handling, unlike the other dialogs here, which
    // call it first.
    super.onClick(paramView);
  }

}
