/*
 * Drives the periodic QR scan once per second from QRCodeReaderActivity's Timer. Each tick moves
 * to the Handler's thread and cycles through three steps: the first starts autofocus, and the
 * other two ask for one preview frame directly.
 */
package jp.co.seltarel.petaco.ui.activity.qrcode;

import android.content.Context;
import android.os.Handler;

import java.util.TimerTask;

class ScanTimer extends TimerTask {

  final QRCodeReaderActivity activity;
  /**
   * The Handler is bound to the thread that builds the task, so the camera calls in run happen
   * there and not on the Timer thread.
   */
  private Handler m_Handler = new Handler();
  int tick = 0;

  public ScanTimer(QRCodeReaderActivity activity, Context context) {
    super();
    this.activity = activity;
  }

  @Override
  public void run() {
    m_Handler.post(new Runnable() {
      @Override
      public void run() {
        if (activity.m_Camera != null) {
          // If a focus is still pending on tick 0, a frame is requested instead, and the tick
          // still advances.
          if (tick == 0 && !activity.m_Focusing) {
            activity.m_Focusing = true;
            activity.m_Camera.autoFocus(activity.autoFocusCallback);
          } else {
            activity.m_Camera.setOneShotPreviewCallback(activity.previewCallback);
          }

          // Cycles 0, 1, 2, so at a 1000 ms period the camera refocuses every third second.
          tick = (tick + 1) % 3;
        }
      }
    });

  }

}
