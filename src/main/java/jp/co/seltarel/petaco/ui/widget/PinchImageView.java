/*
 * Shows an image through a transform matrix that the user can drag, pinch-zoom and double-tap, and
 * passes single taps and long presses to listeners with this view as the source. onTouch first
 * feeds gesture detectors, then runs a small touch-mode state machine (0 idle, 1 drag, 2 pinch, 3
 * after double tap) that rebuilds matrix from the savedMatrix snapshot taken when the gesture
 * began. Each change goes through fitMatrixToView, which clamps the offset, undoes scales above 10
 * by restoring baseMatrix (the last corrected matrix) and centers an image smaller than the view.
 * Setting any image resets all three matrices and rebuilds the detectors; the next onLayout fits
 * the image again.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.seltarel.petaco.log.Logger;

/**
 * 핀치 패닝 지원 이미지 뷰.
 */
public class PinchImageView extends ImageView implements View.OnTouchListener {
	/**
	 * Kept so resetMatrix can pass it to the GestureDetectors it builds.
	 */
	private Context context = null;
	
	/** リスナーに渡す自分自身 */
	PinchImageView self = null;
	
	/** 사용자가 지정한 OnTouchListener */
	private OnTouchListener userTouchListener;
	/** 拡大・縮小、ドラッグ変形マトリックスを保存します */
	Matrix matrix = new Matrix();
	/** 拡大・縮小・変形後マトリックスのバックアップ, savedMatrix = matrix; */
	private Matrix savedMatrix = new Matrix();
	/** 前回補正したマトリックス（拡大しすぎた時の復元用） */
	private Matrix baseMatrix = new Matrix();

	/** タッチモードを識別するフラグ, 0:初期 1:ドラッグモード 2:ピンチモード 3:ダブルタップ後 */
	int touchMode = 0;
	/** タッチ開始点（ピンチ時は開始時の中間点） */
	private PointF startPoint = new PointF();
	/** タッチポイント間の中間点（現在値） */
	private PointF midPoint = new PointF();
	/** 拡大・縮小に使う2点間の距離（初期値） */
	private float pinchDistance = 1f;

	/** マッチフィットを実施したか否か */
	private boolean fitted = false;

	/** 드래깅 유무 */
	private boolean draggable = true;

	/** 터치 가능 여부 */
	private boolean touchable = true;

	/** 元画像が画面に収まる場合の最小拡大率 */
	private final static float MINIMUM_IMAGE_SCALE = 1f;

	public PinchImageView(Context context) {
		this(context, null);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Registers itself through super.setOnTouchListener because the overridden setOnTouchListener
	 * only stores a user listener, which onTouch calls itself.
	 */
	public PinchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// カスタムのOnTouchListenerを設定
		super.setOnTouchListener(this);
		// スケーリング方法をMatrixに設定
		this.setScaleType(ImageView.ScaleType.MATRIX);
		// フィールドに入れる。
		this.context = context;
		// セルフ入れる
		this.self = PinchImageView.this;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Logger.debug("onLayout");
		// The full reset runs only on the first layout after an image is set (fitted false), when
		// the view has its real size; later layouts only clamp the current matrix to the new
		// bounds.
		super.onLayout(changed, left, top, right, bottom);
		// 一度だけ振る舞い、
		if (!fitted) {
			// マトリックスを初期化する。
			resetMatrix();
			fitted = true;
		}
		// 画面・内に、マトリックス値をフィットさせる。
		fitMatrixToView(matrix, this);
		setImageMatrix(matrix);
	}

	/**
	 * 画像をセットした時にも、マトリックスが崩れてしまうので初期化。
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		Logger.debug("setImageBitmap");
		super.setImageBitmap(bm);
		// Clearing fitted makes the next onLayout reset and fit again with the laid-out size.
		fitted = false;
		resetMatrix();
	}

	/**
	 * 画像をセットした時にも、マトリックスが崩れてしまうので初期化。
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		Logger.debug("setImageDrawable");
		super.setImageDrawable(drawable);
		fitted = false;
		resetMatrix();
	}

	/**
	 * 画像をセットした時にも、マトリックスが崩れてしまうので初期化。
	 */
	@Override
	public void setImageResource(int resId) {
		Logger.debug("setImageResource");
		super.setImageResource(resId);
		fitted = false;
		resetMatrix();
	}

	/**
	 * ユーザー指定のOnTouchListenerを保持する。
	 * onTouch内で先に呼び出され、消費された場合は以降の処理をしない。
	 */
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		// In onTouch this listener runs after the touchable check; if it returns true, no drag,
		// pinch or double tap is handled for that event.
		userTouchListener = onTouchListener;
	}

	/**
	 * シングルタップ時に呼ばれるOnClickListenerを設定。
	 */
	OnClickListener userClickListener;
	@Override
	public void setOnClickListener(OnClickListener onClicklistener) {
		// Called from onSingleTapConfirmed, so it fires only once a tap is known not to be the
		// first half of a double tap.
		userClickListener = onClicklistener;
	}

	/**
	 * 長押し時に呼ばれるOnLongClickListenerを設定。
	 */
	OnLongClickListener userLongClickListener;
	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		// Called from the detector's onLongPress, with this view as the argument.
		userLongClickListener = onLongClickListener;
	}

	public void setDraggable(boolean draggable) {
		// Only gates the switch from mode 0 to drag mode on ACTION_MOVE; pinching is not affected.
		this.draggable = draggable;
	}

	public void setTouchable(boolean touchable) {
		// When false, onTouch still feeds the single-tap detector before returning, so taps and
		// long presses reach their listeners while drag, pinch and double tap are ignored.
		this.touchable = touchable;
	}

	/** マトリックス周りの初期化 */
	private void resetMatrix() {
		// すべての変形マトリックスを初期化
		matrix = new Matrix();
		savedMatrix = new Matrix();
		baseMatrix = new Matrix();

		// If fitting throws, the method logs and returns before building new detectors, leaving
		// the earlier detectors, or none, in place.
		try {
			// マトリックスを画面に合わせる
			fitMatrixToView(matrix, this);
			setImageMatrix(matrix);
			setImagePit(); // 画像を画面・内にぴったり収めるように調整する
		} catch (Exception e) {
			// 초기화 실패시 호출 될 수 있음-_-
			Logger.error(e);
			return;
		}

		doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				// Matrixの各値をセットするためのfloat型配列
				float[] values = new float[9];
				matrix.getValues(values);

				// まずはImageViewの境界サイズ取得
				int viewW = getWidth();
				int viewH = getHeight();

				// 画像のDrawableを取得
				Drawable drawable = getDrawable();

				if (drawable != null) {
					int imgW = drawable.getIntrinsicWidth();
					int imgH = drawable.getIntrinsicHeight();
					int orinX = (int) (imgW * values[0]); // scale = values[0]、movex = values[2]
					int orinY = (int) (imgH * values[4]); // scale = values[4]、movey = values[5]

					// True when one side exactly fills the view and the other is shorter, as after
					// setImagePit fits a 2000x1000 image into a 1000x800 view (1000x500).
					if ((orinX == viewW && orinY < viewH) || (orinY == viewH && orinX < viewW)) {
						// 画像が一辺だけ画面に合っている場合
						// 取り敢えず中心点で2倍に拡大します
						int cx = getWidth() / 2;
						int cy = getHeight() / 2;
						float scale = 2f;
						float scaleY = 2f;
						// 移動→拡大縮小の順
						matrix.postTranslate((cx - e.getX()), (cy - e.getY()));
						// Translating first moves the tapped point to the center before scaling 2x
						// about it: a tap at (300,500) in a 1000x800 view shifts by (200,-100),
						// then doubles around (500,400).
						matrix.postScale(scale, scaleY, cx, cy);
						fitMatrixToView(matrix, PinchImageView.this);
						setImageMatrix(matrix);
					} else {
						// それ以外は画面に収める
						setImagePit();
					}

					// ダブルタップ後のモードにする
					touchMode = 3;

					// ダブルタップを処理した場合はtrue(イベントを食う)
					return true;
				}

				// Without a drawable the tap is not consumed and touchMode is left unchanged.
				return false;
			}

		});

		// Fed every event at the top of onTouch, even when touch is disabled.
		singleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (userClickListener != null) {
					userClickListener.onClick(self);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (userLongClickListener != null) {
					userLongClickListener.onLongClick(self);
				}
				super.onLongPress(e);
			}

		});
	}

	private GestureDetector doubleTapDetector;

	private GestureDetector singleTapDetector;

	/** 画像が画面からはみ出すのを制限する */
	public void setImagePit() {

		// Matrixの各値をセットするためのfloat型配列
		float[] values = new float[9];
		matrix.getValues(values);

		// まずはImageViewの境界サイズ取得
		int viewW = getWidth();
		int viewH = getHeight();

		// 画像のDrawableを取得
		Drawable drawable = getDrawable();

		if (drawable != null) {

			int imgW = drawable.getIntrinsicWidth();
			int imgH = drawable.getIntrinsicHeight();
			int orinX = (int) (imgW * values[0]);
			int orinY = (int) (imgH * values[4]);
			// Offsets start from zero so the centering step below sets them fresh; a side that
			// fills the view keeps offset 0.
			values[2] = 0;
			values[5] = 0;

			// 画像がImageViewからはみ出すときは縮小する
			if (orinX > viewW || orinY > viewH) {

				// 縦長なら高さ、そうでなければ幅に合わせる
				boolean hasWeakHight = orinX < orinY;

				// 横規定なら、ビューの縦を無視する位置して横拡大
				if (hasWeakHight == false) {
					// For a 2000x1000 image in a 1000x800 view, the wider side wins: scale
					// 1000/2000 = 0.5, giving 1000x500.
					values[0] = values[4] = (float) viewW / imgW;
				}

				// 縦規定なら、ビューの横を無視する位置して縦拡大
				if (hasWeakHight == true) {
					values[0] = values[4] = (float) viewH / imgH;
				}

				// 拡大後のサイズ
				orinX = (int) (imgW * values[0]);
				orinY = (int) (imgH * values[4]);

				// ビューより大きくなったら、ビューに合わせる
				if (orinX > viewW) {
					// Fitting one side can still overflow the other, so each side is checked again
					// and the scale shrunk to the side that overflows.
					values[0] = values[4] = (float) viewW / imgW;
				}
				if (orinY > viewH) {
					values[0] = values[4] = (float) viewH / imgH;
				}
			}

			// 画像がImageViewより小さいときは、画面に合わせて拡大する
			if (imgW < viewW && imgH < viewH) {

				// 縦横比を比べて、合わせる辺を決める
				boolean hasWeakHight = (float) (imgW / imgH) < viewW / viewH;

				// 横規定なら、ビューの縦を無視する位置して横拡大
				if (hasWeakHight == false) {
					// An image smaller than the view on both sides is scaled up so one side fills
					// the view, then rechecked below so the other side does not overflow.
					values[0] = values[4] = (float) viewW / imgW;
				}

				// 縦規定なら、ビューの横を無視する位置して縦拡大
				if (hasWeakHight == true) {
					values[0] = values[4] = (float) viewH / imgH;
				}

				// 拡大後のサイズ
				orinX = (int) (imgW * values[0]);
				orinY = (int) (imgH * values[4]);

				// ビューより大きくなったら、ビューに合わせる
				if (orinX > viewW) {
					values[0] = values[4] = (float) viewW / imgW;
				}
				if (orinY > viewH) {
					values[0] = values[4] = (float) viewH / imgH;
				}
			}

			// 最終的な画像サイズ
			int lastX = (int) (imgW * values[0]);
			int lastY = (int) (imgH * values[4]);
			// 画面より小さければ中心に寄せる
			if (lastX < viewW) {
				// Centers the shorter side: with 1000x500 in a 1000x800 view, y offset = 400 - 250
				// = 150 and x stays 0.
				values[2] = (float) viewW / 2f - ((float) lastX / 2f);
			}
			if (lastY < viewH) {
				values[5] = (float) viewH / 2f - ((float) lastY / 2f);
			}

			matrix.setValues(values);
			setImageMatrix(matrix);

		}
	}

	/** タッチ・移動・拡大・縮小を処理する */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 在先作为GestureDetector的处理
		singleTapDetector.onTouchEvent(event);

		// 操作禁止の場合は何もせず返す
		if (!touchable) {
			// Returns true so the event is consumed even though nothing moves.
			return true;
		}

		// ユーザー指定のリスナーがイベントを消費したら何もしない
		if (userTouchListener != null) {
			if (userTouchListener.onTouch(v, event)) {
				return true;
			}
		}

		ImageView imageView = (ImageView) v;

		switch (touchMode) {

		case 1: /* ドラッグ */
		// While dragging or pinching, the ImageView's own touch handling is skipped; in modes 0
		// and 3 it still gets the event.
		case 2: /* ピンチ */

			// ドラッグ／ピンチ中はImageViewにイベントを渡さない
			break;
		default: /* それ以外の場合はImageViewのOnTouch */

			imageView.onTouchEvent(event);

			break;

		}

		// ダブルタップで消費されたら以降の処理はしない
		if (doubleTapDetector.onTouchEvent(event)) {
			// A consumed double tap has already set its own matrix, so the mode machine below is
			// skipped.
			return true;
		}

		// マルチタッチを区別するためACTION_MASKでマスクする
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		// 第一ポインタが押下された場合
		case MotionEvent.ACTION_DOWN:

			// Each new gesture starts idle from a snapshot; mode 3 set by a double tap lasts until
			// this point, so moves right after it do not drag.
			touchMode = 0;
			// 現在のmatrixを起算点として保存
			savedMatrix.set(matrix);
			// PointF型の自作startPointへ、タッチ座標を格納します
			startPoint.set(event.getX(), event.getY());

			break;

		// プライマリではないポインタが押下された場合
		case MotionEvent.ACTION_POINTER_DOWN:

			// ピンチイン/アウト時のポインタ距離を記録しておきます
			pinchDistance = spacing(event);
			// 2点間距離が10より大きければ
			if (pinchDistance > 10f) {
				// 移動・拡大縮小が衝突しないように、現在の情報を保存しておきます
				savedMatrix.set(matrix);
				// 2点の中間点を開始点とする
				computeMidPoint(startPoint, event);
				// ピンチモードに遷移
				touchMode = 2;
			}
			break;

		// プライマリー、もしくは、いずれかのポインタが動かされた場合
		case MotionEvent.ACTION_MOVE:

			// touchMode 0のうちに、スクロールタッチされていれば1になる
			if (draggable && touchMode == 0) {
				// The first move of an idle gesture becomes a drag; a pinch (mode 2) is kept.
				touchMode = 1;
			}

			// スクロール処理
			if (touchMode == 1) {
				// 動かされる前の情報を復旧・MATRIX変換すべきであるので
				matrix.set(savedMatrix);
				// ドラッグ距離だけ移動する
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
			}

			// ピンチ処理（2点以上のタッチ時のみ）
			if (touchMode == 2 && event.getPointerCount() >= 2) {

				// 現在の、2点間中心とその距離を計算して記録
				computeMidPoint(midPoint, event);
				float newDist = spacing(event);

				// 距離が10より大きい場合のみピンチ／ズームさせる
				if (newDist > 10f) {
					// Restoring the snapshot on each move makes the transform relative to the
					// gesture start, so moves do not accumulate.
					matrix.set(savedMatrix);
					// Ratio of current to starting finger distance: 200 to 300 pixels gives 1.5.
					float currentScaling = newDist / pinchDistance;

					// 中心点を指定して移動
					matrix.postTranslate((midPoint.x - startPoint.x) / currentScaling, (midPoint.y - startPoint.y)
							/ currentScaling);
					// 開始時の中間点を基準に拡大・縮小、x,y軸が同じ拡大率で
					matrix.postScale(currentScaling, currentScaling, startPoint.x, startPoint.y);

				}
			}
			break;

		}

		// そのImageViewに対する変換マトリックスをセットする
		fitMatrixToView(matrix, imageView);
		// Every handled event ends here, so drag and pinch results are always clamped before
		// display.
		imageView.setImageMatrix(matrix);

		// タッチイベントを消費
		return true;
	}

	/** 2点のイベント間の距離を求める */
	private static float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 2つのポインタの中間座標を求める
	 */
	private static void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** ビットマップのサイズにあわせてマトリックスを補正する */
	private void fitMatrixToView(Matrix m, ImageView imageView) {

		float[] values = new float[9];
		// Values are indexed with Matrix constants: MSCALE_X 0, MTRANS_X 2, MSCALE_Y 4, MTRANS_Y
		// 5.
		m.getValues(values);

		float[] baseVal = new float[9];
		baseMatrix.getValues(baseVal);

		// まずはImageViewの境界サイズ取得
		int viewW = imageView.getWidth();
		int viewH = imageView.getHeight();
		// 画像のDrawableを取得
		Drawable drawable = imageView.getDrawable();

		if (drawable != null) {
			int orinW = drawable.getIntrinsicWidth();
			int orinH = drawable.getIntrinsicHeight();
			int imgW = (int) (orinW * values[0]);
			// Displayed size under the current scale, used for the edge clamps below.
			int imgH = (int) (orinH * values[4]);

			// 画像幅の調整
			if (values[Matrix.MTRANS_X] < (viewW - imgW))
				values[Matrix.MTRANS_X] = viewW - imgW;
			// 画像高の調整
			if (values[Matrix.MTRANS_Y] < (viewH - imgH))
				values[Matrix.MTRANS_Y] = viewH - imgH;

			// 左端が画面の内側に入らないように
			if (values[Matrix.MTRANS_X] > 0)
				values[Matrix.MTRANS_X] = 0;
			// 上端が画面の内側に入らないように
			if (values[Matrix.MTRANS_Y] > 0)
				values[Matrix.MTRANS_Y] = 0;

			// 拡大率が10倍を超えたら前回の値に戻す
			if (values[Matrix.MSCALE_X] > 10f || values[Matrix.MSCALE_Y] > 10f) {
				// A scale over 10 on either axis puts back the scale and offset of the last
				// corrected matrix, stopping zoom at the previous step.
				values[Matrix.MSCALE_X] = baseVal[Matrix.MSCALE_X];
				values[Matrix.MSCALE_Y] = baseVal[Matrix.MSCALE_Y];
				values[Matrix.MTRANS_X] = baseVal[Matrix.MTRANS_X];
				values[Matrix.MTRANS_Y] = baseVal[Matrix.MTRANS_Y];
			}

			// 元画像が画面に収まる場合は等倍未満にしない
			if (orinW <= viewW && orinH <= viewH) {

				// An image that fits the view at natural size is never shown smaller than 1x.
				if (values[Matrix.MSCALE_X] < MINIMUM_IMAGE_SCALE) {
					values[Matrix.MSCALE_X] = MINIMUM_IMAGE_SCALE;
				}

				if (values[Matrix.MSCALE_Y] < MINIMUM_IMAGE_SCALE) {
					values[Matrix.MSCALE_Y] = MINIMUM_IMAGE_SCALE;
				}

			} else if (imgW < viewW && imgH < viewH) { // 縮小後の画像が画面より小さければ、画面に合わせる
				// A larger image shrunk below the view on both sides is scaled back up to fill its
				// wider side; for 2000x1000 in 1080x1920 the scale becomes 1080/2000 = 0.54, about
				// 1080x540.
				boolean hasWeakHight = orinW < orinH;
				if (hasWeakHight == false) {
					// 横規定なら、ビューの縦を無視する位置して横拡大
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = (float) viewW / (float) orinW;
				}
				if (hasWeakHight == true) {
					// 縦規定なら、ビューの横を無視する位置して縦拡大
					values[Matrix.MSCALE_Y] = values[Matrix.MSCALE_X] = (float) viewH / (float) orinH;
				}

				// 見易さ調整
				imgW = (int) (orinW * values[Matrix.MSCALE_X]);
				imgH = (int) (orinH * values[Matrix.MSCALE_Y]);

				if (imgW > viewW) {
					values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewW / (float) orinW;
				}

				if (imgH > viewH) {
					values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float) viewH / (float) orinH;
				}

			}

			// 最終的な画像サイズ
			imgW = (int) (orinW * values[Matrix.MSCALE_X]);
			imgH = (int) (orinH * values[Matrix.MSCALE_Y]);
			// 画面より小さければ中心に寄せる
			if (imgW < viewW) {
				// Centers a side smaller than the view, overriding the clamps above: a 540-high
				// image in a 1920 view gets y offset 960 - 270 = 690.
				values[Matrix.MTRANS_X] = (float) viewW / 2f - ((float) imgW / 2f);
			}
			if (imgH < viewH) {
				values[Matrix.MTRANS_Y] = (float) viewH / 2f - ((float) imgH / 2f);
			}

			// The corrected matrix becomes baseMatrix, the fallback for the 10x cap next time.
			m.setValues(values);

			// 補正後の値を控えておく
			baseMatrix.set(m);
		}
	}

}
