/*
 * Plays short sounds from raw resources through a SoundPool on the music stream. loadSound maps
 * each resource id to the pool's sound id, and playSound looks it up and plays it only when sound
 * is allowed. release frees the pool. A later loadSound builds a fresh pool and map, so sounds
 * must be loaded again after a release. playFeedback is separate: it makes a one-off pool, plays
 * the feedback sound once it has loaded, and frees that pool five seconds later.
 */
package jp.co.seltarel.petaco.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.SparseIntArray;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.UserSettings;

/**
 * 登録されたサウンドの再生、破棄を行うクラス
 */
public final class SoundEffectPlayer {

	/*
	 * インスタンスプロパティ
	 */
	SoundPool soundPool;
	/**
	 * Maps resource id to SoundPool sound id; SparseIntArray returns 0 for ids never loaded.
	 */
	private SparseIntArray soundIds;

	/**
	 * 発音サウンドプールの作成
	 * @param context	コンテキスト
	 */
	public SoundEffectPlayer(Context context) {
		createSoundPool();
		// context must be an Activity, since the next line casts it to point the volume keys at
		// the music stream.
		audioManager = (AudioManager) AppGlobalApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * サウンドプールの生成
	 */
	private void createSoundPool() {
		// Up to three sounds at once on the music stream, with source quality 0.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds = new SparseIntArray();
	}

	/**
	 * サウンドプールの解放
	 */
	public final void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * サウンドの読み込み
	 * @param id　サウンドID
	 */
	public final void loadSound(int id) {
		if (soundPool == null) {
			createSoundPool();
		}

		int soundId = soundPool.load(AppGlobalApplication.getInstance(), id, 1);
		soundIds.put(id, soundId);
	}

	private AudioManager audioManager;

	/**
	 * サウンドの再生
	 * @param id サウンドID
	 */
	public final void playSound(int id) {
		// Nothing plays if the pool has been released, if the ringer is silent or vibrate, or if
		// the user's sound setting is off.
		if (soundPool == null || !isSoundAllowed(audioManager)) {
			return;
		}

		int soundId = soundIds.get(id);
		// 0 means the id was never loaded into the current pool, so nothing plays.
		if (soundId != 0) {
			try {
				// Full volume on both channels, priority 0, no loop, normal rate.
				soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * フィードバック音の再生
	 * @param id 未使用
	 */
	public static void playFeedback(final int id) {
		final AudioManager audioManager = (AudioManager) AppGlobalApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		if (!isSoundAllowed(audioManager)) {
			return;
		}

		final SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
		// The id argument is not used; this always loads R.raw.feedback.
		final int soundId = pool.load(AppGlobalApplication.getInstance(), R.raw.feedback, 1);
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool loadedPool, int arg1, int arg2) {
				try {
					pool.play(soundId, 1f, 1f, 0, 0, 1f);
					// The pool is released 5000 ms after play starts; the Handler posts to the
					// thread delivering the load callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pool.release();
						}
					}, 5000);
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		});
	}

	/**
	 * サウンドの状態を取得
	 * @param audioManager AudioManager
	 * @return 再生可否
	 */
	public static boolean isSoundAllowed(AudioManager audioManager) {
		// Only the normal ringer mode passes, since silent and vibrate are both excluded, and the
		// user's sound setting must also be on.
		int mode = audioManager.getRingerMode();
		return mode != AudioManager.RINGER_MODE_SILENT
			&& mode != AudioManager.RINGER_MODE_VIBRATE
			&& UserSettings.getInstance().isSoundEnabled();
	}
}
