package jp.co.seltarel.petaco.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.AnnounceManager;

/**
 * Pinch 기능이 첨부된 ImageLoaderView
 * 
 */
public class PinchImageLoaderView extends ImageLoaderView implements View.OnClickListener,
		View.OnLongClickListener {
	private OnClickListener clickListener = null;
	private OnLongClickListener longClickListener = null;
	
	/**
	 * Constructor
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public PinchImageLoaderView(Context context, AttributeSet attrs) {
		// The casts in this class rely on imageView being the PinchImageView that getImageView
		// creates.
		super(context, attrs);
		
		// 로드가 끝날 때까지 터치를 막는다.
		PinchImageView pinchImageView = (PinchImageView) imageView;
		pinchImageView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Touch stays off until onLoadFinished turns it back on.
		pinchImageView.setTouchable(false);
	}
	
	@Override
	protected ImageView getImageView() {
		return new PinchImageView(context);
	}
	
	/**
	 * 이미지 로딩이 완료되었을 때의 처리를 한다.
	 */
	@Override
	protected final void onLoadFinished() {
		super.onLoadFinished();
		// Touch 설정
		((PinchImageView) imageView).setTouchable(true);
	}
	
	/**
	 * OnClick 리스너를 설정한다.
	 * @param listener OnClickListener
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The inner view calls this class, not the caller's listener directly, so clicks can be
		// redirected while the image is in the failed state.
		clickListener = listener;
		((PinchImageView) imageView).setOnClickListener(this);
	}
	
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		longClickListener = listener;
		((PinchImageView) imageView).setOnLongClickListener(this);
	}
	
	/**
	 * ImageView의 크기를 설정한다. 
	 * Pinch 기능을 사용할 때에는 ImageView가 곧 Image의 크기가 되어야 한다.
	 * 따라서, 설정된 Image의 Size = ImageView의 사이즈가 되도록 한다.
	 * @param width 이미지의 너비
	 * @param height 이미지의 높이
	 */
	@Override
	protected final void setImageSize(int width, int height) {
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
		invalidate();
	}
	
	@Override
	public void onClick(View v) {
		// After a failed load, a tap offers a reload dialog and the caller's listener is not
		// called.
		if (loadFailed) {
			// 로드 실패시 다시 로드할 수 있게 한다.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.error_dialog_title);
			builder.setMessage(R.string.error_reload_message);
			// 캐시 삭제 후 다시 로드 시도 처리
			builder.setPositiveButton(R.string.error_reload_yes, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// 캐시 삭제
					AnnounceManager.deleteImage(imageUrl);
					// 화면의 이미지 삭제
					setImageBitmap(null);
					// 이미지 로드 재시도
					loadImage();
					
					// The flag is cleared only after the reload has been started.
					loadFailed = false;
				}
			});
			builder.setNegativeButton(R.string.error_reload_no, null);
			builder.create().show();
		} else {
			clickListener.onClick(this);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (!loadFailed) {
			longClickListener.onLongClick(this);
		}
		// Always returns false. PinchImageView ignores this return value.
		return false;
	}
}
