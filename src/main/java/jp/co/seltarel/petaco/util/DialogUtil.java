package jp.co.seltarel.petaco.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.ui.widget.LoadingDialog;

public final class DialogUtil {

	private LoadingDialog loadingDialog;
	private ProgressDialog progressDialog;
	private Object lock = new Object();

	private Context context;

	public DialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * Always the non-cancelable loading dialog.
	 */
	public final ProgressDialog showProgress() {
		return this.showProgressDialog(R.string.message_loading, false);
	}

	private ProgressDialog showProgressDialog(int textResId, boolean cancelable) {
		ProgressDialog progressDialog = getProgressDialog();
		// The message is always message_loading; textResId is not applied.
		progressDialog.setMessage(context.getString(R.string.message_loading));
		progressDialog.setCancelable(cancelable);


		if (!progressDialog.isShowing()) {
			try {
				progressDialog.show();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return progressDialog;
	}

	public final void hideProgress() {
		try {
			// Creates a fresh dialog just to cancel it if none is held, then drops the reference
			// so the next show builds a new one.
			getProgressDialog().cancel();

			synchronized (lock) {
				progressDialog = null;
			}
		} catch (Exception e) {
			Logger.callerLocation(e);
		}
	}

	private ProgressDialog getProgressDialog() {
		synchronized (lock) {
			if (progressDialog != null) {
				return progressDialog;
			}

			progressDialog = new ProgressDialog(context);
			return progressDialog;
		}
	}

	public final LoadingDialog showLoading(boolean cancelable) {

		// Reuses the held dialog, so repeated calls do not stack dialogs.
		LoadingDialog loadingDialog = getLoadingDialog();
		loadingDialog.setMessage(context.getString(R.string.message_loading));
		loadingDialog.setCancelable(cancelable);

		if (!loadingDialog.isShowing()) {
			try {
				loadingDialog.show();
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return loadingDialog;
	}

	public final void hideLoading() {
		try {
			getLoadingDialog().cancel();

			synchronized (lock) {
				loadingDialog = null;
			}
		} catch (Exception e) {
			Logger.callerLocation(e);
		}
	}

	private LoadingDialog getLoadingDialog() {
		synchronized (lock) {
			if (loadingDialog != null) {
				return loadingDialog;
			}

			loadingDialog = new LoadingDialog(context);
			return loadingDialog;
		}
	}

	/**
	 * One alert at a time across the app; the show methods return early while it is showing.
	 */
	static AlertDialog currentAlert;

	public static void dismissAlert() {
		try {
			if (currentAlert != null) {
				currentAlert.cancel();
			}
		} catch (Exception ex) {
		}

		// Cleared even when cancel throws, so a broken dialog never blocks later alerts.
		currentAlert = null;
	}

	/**
	 * 간단한 메세지 알림창을 띄운다.
	 * 
	 * @param resId
	 *            알림창에 출력할 메세지의 reosurce ID 값
	 */
	public static void showMessage(final int resId) {
		showAlert(AppGlobalApplication.getInstance().getString(resId), null);
	}

	/**
	 * 알림창을 띄운다. 알림창은 "확인" 버튼을 가진다. 만약 확인 버튼을 클릭하면 runnable이 실행된다.
	 * 
	 * @param strMessage
	 *            알림창에 출력할 메세지
	 * @param onOk
	 *            확인 버튼 클릭시 실행할 {@link Runnable}
	 */
	public static synchronized void showAlert(String strMessage, final Runnable onOk) {
		// Without a current activity the alert is dropped silently.
		Activity activity = AppGlobalApplication.getInstance().getCurrentActivity();

		if (activity == null) {
			return;
		}

		if (currentAlert != null) {
			if (currentAlert.isShowing()) {
				return; // pass
			}
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Not cancelable by back key; the OK button calls cancel, which fires the cancel listener
		// and clears currentAlert.
		builder.setCancelable(false);
		builder.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				DialogUtil.dismissAlert();
			}
		});

		builder.setMessage(strMessage);
		builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (onOk != null) {
					onOk.run();
				}
			}
		});

		// 알림창은 MAIN Looper에서 생성하고 띄운다.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Assigned only when the message runs, so two quick calls can both pass the
				// isShowing check before either is created.
				currentAlert = builder.create();
				currentAlert.show();
			}
		};
		// The message content is unused; the message only triggers handleMessage on the main
		// thread.
		handler.sendEmptyMessage(0 /* don't care */);

		if (AppConfig.debugMode) {
			Logger.warn(new Exception(strMessage));
		}
	}

	/**
	 * 주어진 메세지를 화면 위쪽에 토스트 메세지로 출력한다.
	 * 
	 * @param message
	 *            출력할 메세지
	 * @param duration
	 *            토스트 메세지를 유지할 시간
	 */
	public static Toast showToast(String message, int duration) {
		Toast toast = Toast.makeText(AppGlobalApplication.getInstance(), message, duration);
		// Pinned 150 px below the top edge.
		toast.setGravity(Gravity.TOP, 0, 150);
		toast.show();
		return toast;
	}

	/**
	 * 주어진 resource ID 값에 해당하는 메세지를 화면 위쪽에 토스트 메세지로 출력한다.
	 * 
	 * @param resId
	 *            메세지의 reosurce ID 값
	 * @param duration
	 *            토스트 메세지를 유지할 시간
	 */
	public static Toast showToast(int resId, int duration) {
		String strMessage = AppGlobalApplication.getInstance().getString(resId);
		return showToast(strMessage, duration);
	}

	/**
	 * 알림창을 띄운다. 알림창은 "확인"만 가능하다. 확인 버튼 클릭시 paramActivity의 result를 0으로 바꾸고 finish() 된다.
	 * 
	 * @param activity
	 *            setResult, finish를 호출할 액티비티
	 * @param resId
	 *            알림창에 표시될 메세지 resource ID
	 */
	public static synchronized void showDialogAndFinish(final Activity activity, int resId) {
		showDialogAndFinish(activity, activity.getString(resId));
	}

	/**
	 * 알림창을 띄운다. 알림창은 "확인"만 가능하다. 확인 버튼 클릭시 paramActivity의 result를 0으로 바꾸고 finish() 된다.
	 * 
	 * @param activity
	 *            setResult, finish를 호출할 액티비티
	 * @param message
	 *            알림창에 표시될 메세지
	 */
	public static synchronized void showDialogAndFinish(final Activity activity, String message) {
		if (currentAlert != null) {
			if (currentAlert.isShowing()) {
				return; // pass
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Result is RESULT_CANCELED, which is 0 as the method doc says.
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}

		});

		currentAlert = builder.create();
		try {
			currentAlert.show();
		} catch (Exception ex) {
			Logger.callerLocation(ex);
		}
	}

	/**
	 * 주어진 문자열을 메세지 포맷에 넣어 AlertDialog로 출력한다.
	 * 
	 * @param strMessage
	 *            포맷팅할 문자열
	 */
	public static void showFormattedAlert(final String strMessage) {
		showAlert(
				String.format(AppGlobalApplication.getInstance().getString(R.string.message_format_one_parameter),
						strMessage), null);
	}

	/**
	 * 주어진 Activity에 Dialog를 띄운다. 확인 버튼을 누르면 {@link ImageEditorLauncher#createIntent()}의 인텐트를 실행한다.
	 * 
	 * @param activity
	 *            Dialog를 띄울 액티비티
	 * @param contentResId
	 *            사용되지 않는다
	 */
	public static synchronized void showUpdateDialog(final Activity activity, int contentResId) {
		// contentResId is not read; the text is always message_update_dialog.
		String content = activity.getString(R.string.message_update_dialog);
		showUpdateDialog(activity, content);
	}

	private static synchronized void showUpdateDialog(final Activity activity, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(content).setCancelable(true)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(ImageEditorLauncher.createIntent());
						} catch (ActivityNotFoundException e) {
							Logger.warn(e);
						}
					}
				}).show();
	}
}
