/*
 * Screen that scans QR codes with the camera and opens a join confirmation for invite codes. The
 * surface callbacks open the camera, choose a 4:3 preview size that fits, start the preview and
 * schedule a ScanTimer that fires once per second. That timer, or a tap on the preview, starts
 * autofocus, and a successful focus or a timer tick asks for one preview frame. The frame is
 * decoded and checked for an "r/inv/" code: a match stops the timer and starts the join intent,
 * while other text shows an error message and logs an event. m_Camera, m_Focusing and the
 * callbacks are package-visible because ScanTimer reads them.
 */
package jp.co.seltarel.petaco.ui.activity.qrcode;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.common.HybridBinarizer;

import java.util.Iterator;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.StickerUtils;

public class QRCodeReaderActivity extends BaseFragmentActivity
    implements OnClickListener {

  Camera m_Camera = null;
  Timer m_ScanTimer = null;
  /**
   * Set while a frame is being decoded, so a second frame that arrives meanwhile is dropped.
   */
  boolean m_Decoding = false;
  /**
   * Set while an autofocus is pending, so taps and timer ticks do not start another one.
   */
  boolean m_Focusing = false;
  TransitionType transition = TransitionType.NONE;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    transition = TransitionType.fromCode(getIntent().getIntExtra("transition_code",
        TransitionType.NONE.getCode()));
    m_ScanTimer = new Timer();
  }

  @Override
  protected final void initViews() {
    actionBar.setDisplayOptions(0, 2);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(R.layout.action_bar_title);
    ((TextView) findViewById(R.id.title)).setText(R.string.qr_reader_title);
    setContentView(R.layout.qr_reader_activity);

    m_PreView = (SurfaceView) findViewById(R.id.QRCodeCameraSurface);
    m_PreView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap starts a manual focus; the frame request then comes from autoFocusCallback if the
        // focus succeeds.
        if (m_Camera != null && !m_Focusing) {
          m_Focusing = true;
          m_Camera.autoFocus(autoFocusCallback);
        }
      }
    });
    super.initViews();
  }

  @Override
  protected final void initData() {
    super.initData();
    findViewById(R.id.back_button).setOnClickListener(this);
  }

  private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      if (m_Camera != null) {
        // Clears the frame request before release, and setting the field to null makes the
        // ScanTimer task stop touching the camera.
        m_Camera.setOneShotPreviewCallback(null);
        m_Camera.release();
        m_Camera = null;
      }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      try {
        // QR코드 camera open
        m_Camera = Camera.open();
        m_Camera.setPreviewDisplay(holder);
      } catch (Exception e) {
        Logger.callerLocation(e);
        DialogUtil.showToast(R.string.qr_camera_error, 0);
        // If the camera cannot be opened, a toast is shown and the screen closes.
        finish();
      }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      if (m_Camera != null) {
        // In portrait the preview is rotated 90 degrees and the surface's sides are swapped, to
        // compare them with the camera's landscape preview sizes.
        boolean bPortrate = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (bPortrate) {
          m_Camera.setDisplayOrientation(90);
        } else {
          m_Camera.setDisplayOrientation(0);
        }

        int w = bPortrate ? height : width;
        int h = bPortrate ? width : height;
        int prevw = 0;
        int prevh = 0;

        // 화면에 들어가는 4:3 비율의 프리뷰 크기를 찾는다
        Camera.Parameters params = m_Camera.getParameters();
        Iterator<Camera.Size> iterator = params.getSupportedPreviewSizes().iterator();
        while (iterator.hasNext()) {
          Camera.Size size = iterator.next();
          // Takes the first supported size, in the camera's list order, that fits the surface and
          // whose integer quarters and thirds match; for example, 640×480 gives 160 = 160, while
          // 1280×720 gives 320 ≠ 240.
          if (size.width <= w && size.height <= h) {
            if (size.width / 4 == size.height / 3 && size.height > 0) {
              prevw = size.width;
              prevh = size.height;
              break;
            }
          }
        }

        // Preview 사이즈 설정
        {
          params.setPreviewSize(prevw, prevh);
          try {
            m_Camera.setParameters(params);
            m_Camera.startPreview();
          } catch (Exception e) {
            Logger.error(e);
          }
        }

        // 1초 간격으로 프리뷰
        m_ScanTimer.schedule(new ScanTimer(QRCodeReaderActivity.this, QRCodeReaderActivity.this),
            0L, 1000L);
      } else {
        DialogUtil.showToast(R.string.qr_camera_error, 0);
        finish();
      }
    }
  };


  Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
      if (success) {
        // A frame is requested only after a successful focus; m_Focusing is cleared in either case
        // so the next tap or tick can focus again.
        camera.setOneShotPreviewCallback(previewCallback);
      }

      m_Focusing = false;
    }
  };

  @Override
  protected void onResume() {
    super.onResume();

    SurfaceHolder holder = m_PreView.getHolder();
    // Sets the push-buffer surface type that older platform versions need for a camera preview
    // surface.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    holder.addCallback(surfaceCallback);

    if (m_ScanTimer != null) {
      m_ScanTimer.cancel();
    }
    // A cancelled java.util.Timer cannot accept new tasks, so a fresh one is made on each resume
    // for surfaceChanged to schedule on.
    m_ScanTimer = new Timer();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (m_ScanTimer != null) {
      m_ScanTimer.cancel();
    }
  }

  Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      // Guards against overlapping decodes; the finally block always clears the flag, even when
      // decode throws.
      if (!m_Decoding) {
        m_Decoding = true;
      } else {
        return;
      }

      String qrCode = null;
      Reader reader = new StickerUtils();
      int width = camera.getParameters().getPreviewSize().width;
      int height = camera.getParameters().getPreviewSize().height;
      PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
          height, false);
      BinaryBitmap bitmapSource = new BinaryBitmap(new HybridBinarizer(source));
      try {
        qrCode = reader.decode(bitmapSource).getText();
        // Captures everything after "r/inv/" up to the first '?', slashes included; for example,
        // "…/r/inv/abc123?x=1" yields "abc123".
        Pattern invitePattern = Pattern.compile("r/inv/([^\\?]+)");
        Matcher inviteMatcher = invitePattern.matcher(qrCode);
        if (inviteMatcher.find()) {
          // Stops the periodic scan so that no further frames are requested once an invite is
          // found.
          m_ScanTimer.cancel();
          String inviteCode = inviteMatcher.group(1);
          Intent intent = a_2.joinConfirmIntent(activity,
              inviteCode,
              transition, ShareChannel.QR);
          startActivity(intent);
        } else {
          // treat it error
          DialogUtil.showMessage(R.string.qr_invalid_type);
          FlurryAgent.logEvent("board/join/confirm.error", new ParamMap().with("reason",
              "fail"));
        }
      } catch (Exception e) {
        // no code recognized in this frame
      } finally {
        m_Decoding = false;
      }
    }
  };

  private SurfaceView m_PreView;

  @Override
  public void finish() {
    super.finish();
    // Applies the exit animation on every close, including the camera-error paths and the back
    // button.
    overridePendingTransition(0, R.anim.fixed);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.back_button:
      finish();
      break;
    default:
      break;
    }
  }

}
