/*
 * Supplies device and locale facts to the rest of the app and keeps one hardware identifier. A
 * lazily created singleton holds the telephony service and the cached identifier.
 * refreshHardwareUuid creates a fresh value and stores it in AppPreferences, and getHardwareUuid
 * reads it back, from memory first. The static helpers read Locale and Build directly and use no
 * instance state. The instance registers itself with the application as a disposable, and
 * onComplete drops it so the next getInstance builds a new one.
 */
package jp.co.seltarel.petaco.manager;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/**
 * 端末情報のマネージャ。
 * 
 */
public class DeviceManager implements OnCompleteListener {

    /**
     * Volatile so that a thread doing the unlocked null check sees a fully constructed instance
     * published by another thread.
     */
    private static volatile DeviceManager instance = null;

    private TelephonyManager telephonyManager = null;
	private Context context = null;
	private String hardwareUuid = null;
	
    /**
     * コンストラクタ。プライベート。
     */
    private DeviceManager() {
		context = AppGlobalApplication.getInstance();
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * シングルトンパターン。インスタンスを取得する。
     * 
     * @return このクラスのインスタンス
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                // Second check under the lock: a thread that waited here returns the instance
                // another thread just built instead of creating a second one.
                if (instance != null) {
                    return instance;
                }
                
                instance = new DeviceManager();
                // Registering makes the application call onComplete later, which clears instance
                // so a fresh manager is built on next use.
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }

        return instance;
    }

    @Override
    public final void onComplete() { 
        instance = null; 
    } 

	/**
	 * 対応している国のコード
	 */
	private static final String[] SUPPORTED_COUNTRY_CODE = {"440", "441"};

    /**
     * ハードウェアUUIDを再生成する
     */
    public final void refreshHardwareUuid() {
		try {
			telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			// 権限のない端末では取得できないため無視する
		}
    	// A random UUID has 36 characters, and removing its four hyphens leaves 32 hex characters.
    	// Every call makes a new value and replaces both the cached and the stored one.
    	hardwareUuid = UUID.randomUUID().toString().replaceAll("-", "");

		AppPreferences.getInstance().putString("hardware_uuid", hardwareUuid);
    }

    /**
     * ハードウェアのUUIDを取得する
     */
    public final String getHardwareUuid() {
    	if (hardwareUuid != null) {
    		return hardwareUuid;
    	}

        // Stays null when refreshHardwareUuid has never run and nothing is stored, and in that
        // case later calls read the preferences again.
        hardwareUuid = AppPreferences.getInstance().getString("hardware_uuid", null);

    	return hardwareUuid;
    }

    /**
     * 言語コードの取得
     * 
     * @return 言語コード
     */
	public static String getLanguage2() {
		return Locale.getDefault().getLanguage();
	}
	
    /**
     * 国コードの取得
     * 
     * @return 国コード
     */
    public static String getCountry2() {
    	return Locale.getDefault().getCountry();
    }
    
    /**
     * デフォルトのロケールを取得する
     * 
     * @return 言語
     */
    public static Locale getLocale() {
        return Locale.getDefault();
    }
    
    /**
     * デバイスのコードを取得する
     * 
     * @return デバイス名
     */
    public static String getDevice() {
    	return Build.DEVICE;
    }

    /**
     * OSの種類を取得する
     * 
     * @return OSの種類
     */
    public static String getManufacturer() {
    	return Build.MANUFACTURER;
    }
    
    /**
     * OSのバージョンを取得する
     * 
     * @return OSのバージョン
     */
    public static String getOsVersion() {
    	return Build.VERSION.RELEASE;
    }
    
    /**
     * バイブレーションを起動する
     */
    public static void vibrate2() {
		Context context = AppGlobalApplication.getInstance();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE );
		long durationMs = 50L;
		// One-shot vibration of 50 milliseconds through the system vibrator service.
		vibrator.vibrate(durationMs);
    }

	/**
	 * 日本語に対応した言語かどうか
	 * 
	 * @return 対応していればtrue
	 */
	public final boolean isJapanese() {
		String lang = Locale.getDefault().getLanguage();
		// Compares only the language part of the default locale, so Japanese with any region or
		// none matches.
		return lang.equals(Locale.JAPAN.getLanguage());
	}
	
	/**
	 * 韓国語に対応した言語かどうか
	 * 
	 * @return 対応していればtrue
	 */
	public final boolean isKorean() {
		String lang = Locale.getDefault().getLanguage();
		return lang.equals(Locale.KOREA.getLanguage());
	}
	
}
