/*
 * Shows an image fetched by URL in a frame that stacks an ImageView under a loading spinner.
 * loadImage is the entry point: on a cache miss for an http URL it shows the spinner and hands the
 * URL and a cache file to ServerApi with a callback, copies the result on IOTaskQueue, then calls
 * loadImage again. On a cache hit it reads the bitmap on the queue and applies it in the callback
 * runnable. Measuring follows the image's aspect ratio when one dimension is fixed and records the
 * fitted axis in fitMode, which setImageSize turns into a scale matrix. Failures show a
 * configurable fallback image; a shown image can trigger a new background.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.io.File;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.MediaFiles;
import jp.co.seltarel.petaco.util.StringChecks;

/**
 * URLから画像を読み込んで表示するView
 */
public class ImageLoaderView extends FrameLayout {

	protected Context context;
	/**
	 * Axis the image was fitted to by the last measure pass: WIDTH or HEIGHT when exactly one
	 * dimension was EXACTLY, otherwise BOTH; setImageSize builds its matrix from it.
	 */
	private ScaleMode fitMode = ScaleMode.BOTH;

	/**
	 * 画像表示用ImageView
	 */
	protected ImageView imageView;
	/**
	 * this.imageUrl:ロードされるURL;
	 */
	protected String imageUrl;

	/**
	 * 読み込み中に表示するプログレスバー
	 */
	protected ProgressBar progressBar;
	/**
	 * Set true by showFailure whether or not the failure image is enabled.
	 */
	protected boolean loadFailed;
	private boolean loadCompleted;
	/**
	 * Fallback image settings used by showFailure; the constructor defaults them to photo_broken,
	 * CENTER and enabled.
	 */
	private int failureImageResId;
	private ScaleType failureScaleType;
	private boolean failureEnabled;

	/**
	 * Background applied in onLoadFinished; null leaves the current background as it is.
	 */
	private Drawable completedBackground;

	public ImageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// context must be assigned first because getImageView builds the view from this field, and
		// subclasses may override it.
		imageView = getImageView();
		// MATRIX is required for setImageSize to do anything; it returns early for every other
		// scale type.
		imageView.setScaleType(ScaleType.MATRIX);
		LayoutParams ivLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ivLp.gravity = Gravity.CENTER;
		addView(imageView, ivLp);
		// Inflated with attachToRoot false, so it is added explicitly below; added after the image
		// view, it draws on top of it in the frame.
		progressBar = (ProgressBar) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.loader_spinnerdrawable,
				this, false);
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		setFailureImage(R.drawable.photo_broken);
		setFailureImageScaleType(ScaleType.CENTER);
		setEnableFailureImage(true);
		loadFailed = false;
		loadCompleted = false;
		completedBackground = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 片方だけサイズが決まっている場合は画像の縦横比に合わせてもう片方を決める
		if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY
				|| widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			if (imageView != null) {
				Drawable drawable = imageView.getDrawable();
				if (drawable != null) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null) {
						if (widthMode == MeasureSpec.EXACTLY) {
							// Example: width fixed at 300 and a 600x400 bitmap give ratio 2.0 and
							// height 200, so the view becomes 300x200.
							float ratio = (float) bitmap.getWidth() / width;
							height = (int) (bitmap.getHeight() / ratio);
							heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
							fitMode = ScaleMode.WIDTH;
						} else {
							// Example: height fixed at 200 and a 600x400 bitmap give ratio 2.0 and
							// width 300.
							float ratio = (float) bitmap.getHeight() / height;
							width = (int) (bitmap.getWidth() / ratio);
							widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
							fitMode = ScaleMode.HEIGHT;
						}
						int imageWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
						int imageHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
						// The image view gets the same exact size as the frame, so its matrix
						// scaling fills the frame.
						imageView.measure(imageWidthSpec, imageHeightSpec);
					}
				}
			}
		} else {
			// With both or neither dimension EXACTLY, the image is stretched on each axis
			// separately.
			fitMode = ScaleMode.BOTH;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reapplies the matrix for the new size; this also covers images set before the first
		// layout, when measured sizes were still 0.
		setImageSize(w, h);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Called from the constructor, before any subclass fields are initialised, so an override
	 * cannot rely on its own fields.
	 */
	protected ImageView getImageView() {
		return new ImageView(context);
	}

	/**
	 * Any type other than MATRIX turns off the scaling done in setImageSize.
	 */
	public void setScaleType(ScaleType scaleType) {
		imageView.setScaleType(scaleType);
	}

	/**
	 * MATRIX表示時に画像をビューのサイズに合わせて拡大縮小する
	 * 
	 * @param width
	 * @param height
	 */
	protected void setImageSize(int width, int height) {
		if (imageView == null || imageView.getDrawable() == null || imageView.getScaleType() != ScaleType.MATRIX) {
			return;
		}
		if (width == 0 || height == 0) {
			return;
		}
		// Intrinsic sizes are in image pixels; the scale factors below map them onto the view size
		// in view pixels.
		int imageW = imageView.getDrawable().getIntrinsicWidth();
		int imageH = imageView.getDrawable().getIntrinsicHeight();
		float scale = 1.0f;
		Matrix matrix = new Matrix();
		if (fitMode == ScaleMode.WIDTH) {
			// Example: width 300 and imageW 600 give scale 0.5, applied to both axes to keep the
			// aspect ratio.
			scale = ((float) width / (float) imageW);
			matrix.reset();
			matrix.postScale(scale, scale);
		} else if (fitMode == ScaleMode.HEIGHT) {
			scale = ((float) height / (float) imageH);
			matrix.reset();
			matrix.postScale(scale, scale);
			// The width is recomputed so the layout width matches the scaled image, e.g. imageW
			// 600 at scale 0.5 gives 300.
			width = (int) (imageW * scale);
		} else {
			// Example: a 300x300 view and a 600x400 image give ws 0.5 and hs 0.75, so the image is
			// distorted to fill the view.
			float ws = (float) width / (float) imageW;
			float hs = (float) height / (float) imageH;
			matrix.reset();
			matrix.postScale(ws, hs);
		}
		LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		imageView.setLayoutParams(lp);
		// measure(0, 0) passes UNSPECIFIED specs, so onMeasure takes its else branch and fitMode
		// becomes BOTH until the next measure.
		measure(0, 0);
		imageView.setImageMatrix(matrix);
		imageView.invalidate();
	}

	public ImageLoaderView(Context context) {
		this(context, null);
	}

	/**
	 * 画像のURLを設定
	 * 
	 * @param imageUrl
	 *            読み込む画像のURLを指定
	 * @param memberId
	 *            無意味な変数
	 */
	public void setImageUrl(String imageUrl, long memberId) {
		this.imageUrl = imageUrl;
		// Every call starts a new load at once, even for the same URL.
		loadImage();
	}

	public void setImageUrl(String imageUrl) {
		setImageUrl(imageUrl, 0);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * setImageUrlで入力されたImageURLをもとにダウンロードし、viewに反映
	 */
	public final void loadImage() {
		// Anything StringChecks.isHttpUrl rejects is ignored and the current image stays.
		if (!StringChecks.isHttpUrl(imageUrl)) {
			return;
		}
		if (!AnnounceManager.isCached(imageUrl)) {
			progressBar.setVisibility(View.VISIBLE);
			final File file = AnnounceManager.getCacheFile(imageUrl);
			ApiCallback mHandler = new ApiCallback() {
				@Override
				public boolean processResponse(Message msg) {

					final Bundle bundle = msg.getData();
					if (!bundle.getBoolean("isHttpStatusOk")) {
						handleError(msg);
					}

					// The holder carries the copy result from the background task to the apply
					// task.
					final ImageLoaderHolder holder = new ImageLoaderHolder(ImageLoaderView.this);

					IOTaskQueue.getInstance().postBitmapWithCallback(createDecodeTask(file, holder), createApplyTask(holder));

					return true;
				}

				@Override
				public boolean handleError(Message msg) {
					progressBar.setVisibility(View.GONE);

					// The cache file for this URL is removed before the failure image is shown.
					MediaFiles.deleteFile(file);

					showFailure();

					return true;
				}
			};
			ServerApi.getInstance().uploadFile(mHandler, imageUrl, file);
		} else {
			progressBar.setVisibility(View.GONE);

			// Holds the bitmap between the background runnable that reads it and the runnable that
			// applies it.
			final LoadedImage loadedImage = new LoadedImage();

			IOTaskQueue.getInstance().postBitmapWithCallback(new Runnable() {
				@Override
				public void run() {
					loadedImage.setBitmap(AnnounceManager.getImage(imageUrl));
				}
			}, new Runnable() {
				@Override
				public void run() {
					// A null bitmap leaves the view unchanged and skips onLoadFinished, without
					// showing the failure image.
					if (loadedImage.getBitmap() != null) {
						setImageBitmap(loadedImage.getBitmap());
						onLoadFinished();
					}
				}
			});

		}
	}

	/**
	 * ImageViewにBitmapをセットします
	 * 
	 * @param bitmap
	 */
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// Before the first measure both sizes are 0, so setImageSize returns and onSizeChanged
		// applies the matrix later.
		setImageSize(getMeasuredWidth(), getMeasuredHeight());
	}

	public void setImageResource(int resId) {
		// Decoding with BitmapFactory keeps the drawable a BitmapDrawable, which the casts in
		// getBitmap and onMeasure need.
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	/**
	 * ImageViewから保持しているBitmapを返却します
	 * 
	 * @return ImageViewがDrawableをもっていない場合にはnullが返却されます
	 */
	public Bitmap getBitmap() {
		if (imageView != null && imageView.getDrawable() != null) {
			return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		} else {
			return null;
		}
	}

	protected final void showFailure() {
		loadFailed = true;

		if (failureEnabled) {
			// The scale type is set before the image, so setImageSize, reached through
			// setImageResource, skips the matrix unless failureScaleType is MATRIX.
			imageView.setScaleType(failureScaleType);
			setImageResource(failureImageResId);
		}
	}

	public void setFailureImage(int resourceId) {
		this.failureImageResId = resourceId;
	}

	public void setFailureImageScaleType(ScaleType mScaleType) {
		this.failureScaleType = mScaleType;
	}

	public void setEnableFailureImage(boolean isEnabled) {
		this.failureEnabled = isEnabled;
	}

	protected void onLoadFinished() {
		// Reached only from the cache-hit branch of loadImage, after a non-null bitmap has been
		// set.
		loadCompleted = true;

		if (completedBackground != null) {
			ImageEditorLauncher.setBackground(this, completedBackground);
		}
	}

	public final boolean isLoadCompleted() {
		return loadCompleted;
	}

	public void setBackgroundDrawableAtLoadCompleted(Drawable completedBackground) {
		this.completedBackground = completedBackground;
	}

	protected final Runnable createDecodeTask(final File file, final ImageLoaderHolder holder) {
		return new Runnable() {

			@Override
			public void run() {
				// imageUrl is read when the task runs, not when the task is created.
				holder.loaded = AnnounceManager.copyImage(imageUrl, file.getPath());
			}

		};
	}

	protected final Runnable createApplyTask(final ImageLoaderHolder holder) {
		return new Runnable() {

			@Override
			public void run() {
				if (holder.loaded) {
					// Calls loadImage again, which re-checks AnnounceManager.isCached for imageUrl
					// before choosing a branch.
					loadImage();
				} else {
					showFailure();
				}
			}

		};
	}

}
