/*
 * Sends pickedImage.uri to the handler as message 0. The URI is read when run is called, so this
 * must run after the copy to pass on the copied file.
 */
package jp.co.seltarel.petaco.util;

import android.os.Handler;
import android.os.Message;

/**
 * スレッド終了後のHandler呼び出し用のクラス<br>
 * 上述のスレッド処理完了後、Handlerを呼び出す
 * Handlerとは、UIスレッド上で他のスレッドからの処理を受け取りUIに反映するもの
 */
final class CaptureUtils$2 implements Runnable {
	private PickedImage pickedImage;
	private Handler handler;

	CaptureUtils$2(PickedImage pickedImage, Handler handler) {
		this.pickedImage = pickedImage;
		this.handler = handler;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		final Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = pickedImage.uri;
		handler.sendMessage(msg);
	}
}
