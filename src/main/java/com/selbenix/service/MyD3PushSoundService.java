/*
 * Plays a fixed set of raw sound clips through a SoundPool and speaks text through the iFlytek
 * SynthesizerPlayer. onCreate builds the pool and preloads every clip on a background thread,
 * storing each returned sample ID in its own field. playSound maps a numeric flag to one of those
 * fields, loads the clip on demand when the field is still 0, and records the stream ID for each
 * flag in streamIds so later calls can pause it. releaseSoundPool, also run from onDestroy, frees
 * the pool and sets it to null, after which playSound builds a new pool and reloads clips lazily.
 * Clients bind in-process and reach the instance through LocalBinder.getService; speak creates the
 * synthesizer once and replays the same text from onEnd until three playbacks have ended.
 */
package com.selbenix.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseIntArray;

import com.f.net.Logger;
import com.iflytek.Setting;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.selbenix.gplay.w2.R;

/**
 * Implements SynthesizerPlayerListener so speak can pass the service itself as the synthesizer
 * callback.
 */
public class MyD3PushSoundService extends Service implements
		SynthesizerPlayerListener {

	/**
	 * Keyed by playSound flag (1 to 9, 11 to 28), each value is the stream ID of the latest play
	 * of that flag; replaying a flag overwrites its entry, and every stored stream is paused
	 * before a new sound starts.
	 */
	private SparseIntArray streamIds;
	/**
	 * Holds at most 3 simultaneous streams on the ring stream; null after releaseSoundPool until
	 * playSound recreates it.
	 */
	private SoundPool soundPool;
	/**
	 * This and the following fields hold sample IDs returned by SoundPool.load; 0 means the clip
	 * is not in the current pool, which makes playSound call loadSound for it.
	 */
	private int sound001Id;
	private int sound002Id;
	private int sound003Id;
	private int sound004Id;
	private int sound005Id;
	private int sound006Id;
	private int sound007Id;
	private int sound008Id;
	private int sound009Id;
	/**
	 * The n9 fields map in declaration order to playSound flags 11 to 28, for example flag 11 to
	 * n9Sound001Id and flag 28 to n9Sound017EId.
	 */
	private int n9Sound001Id;
	private int n9Sound002Id;
	private int n9Sound003Id;
	private int n9Sound004Id;
	private int n9Sound005Id;
	private int n9Sound006Id;
	private int n9Sound007Id;
	private int n9Sound008Id;
	private int n9Sound009Id;
	private int n9Sound010Id;
	private int n9Sound011Id;
	private int n9Sound012Id;
	private int n9Sound013Id;
	private int n9Sound014Id;
	private int n9Sound015Id;
	private int n9Sound016Id;
	private int n9Sound017CId;
	private int n9Sound017EId;

	// 语音
	private int retryCount = 0;
	/**
	 * Text of the last speak call, replayed by onEnd; retryCount above counts the playbacks that
	 * have ended and is reset to 0 after the third.
	 */
	private String pendingText;
	/**
	 * Created on the first speak call and never set back to null here, so the preference values
	 * read at creation stay in effect for the service's lifetime.
	 */
	private SynthesizerPlayer player;

	@Override
	public void onCreate() {
		super.onCreate();
		// Initial capacity 9; the array grows when more flags are played.
		streamIds = new SparseIntArray(9);
		soundPool = new SoundPool(3, AudioManager.STREAM_RING, 100);
		// The 27 clips load off the main thread so onCreate returns at once; a playSound call made
		// meanwhile may still see a field at 0 and load that clip itself.
		new Thread("LoadPushSoundThread") {
			@Override
			public void run() {
				try {
				sound001Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound001, 1);
				sound002Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound002, 1);
				sound003Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound003, 1);
				sound004Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound004, 1);
				sound005Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound005, 1);
				sound006Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound006, 1);
				sound007Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound007, 1);
				sound008Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound008, 1);
				sound009Id = soundPool
						.load(MyD3PushSoundService.this, R.raw.sound009, 1);

				n9Sound001Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound001, 1);
				n9Sound002Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound002, 1);
				n9Sound003Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound003, 1);
				n9Sound004Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound004, 1);
				n9Sound005Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound005, 1);
				n9Sound006Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound006, 1);
				n9Sound007Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound007, 1);
				n9Sound008Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound008, 1);
				n9Sound009Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound009, 1);
				n9Sound010Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound010, 1);
				n9Sound011Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound011, 1);
				n9Sound012Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound012, 1);
				n9Sound013Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound013, 1);
				n9Sound014Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound014, 1);
				n9Sound015Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound015, 1);
				n9Sound016Id = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound016, 1);
				n9Sound017CId = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound017_c, 1);
				n9Sound017EId = soundPool.load(MyD3PushSoundService.this,
						R.raw.n9_sound017_e, 1);

				// Registered after all load calls; logs each completion with its sample ID and
				// status (0 means success in SoundPool), printing sound001Id for comparison.
				soundPool
						.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
							@Override
							public void onLoadComplete(SoundPool soundPool,
													   int sampleId, int status) {
								Logger.error("huyu_MyD3PushSoundService_onLoadComplete", "loadId_sound1 = " + sound001Id
										+ "; sampleId = " + sampleId
										+ "; status = " + status);
							}
						});
				} catch (Exception e) {
					// The pool is cleared when the service is destroyed, which ends loading early.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// A fresh binder per bind; callers use getService to call playSound, pauseAll or speak
		// directly.
		return new LocalBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("TAG SERVICE", "onStartCommand");
		// Takes no action on the intent; the superclass return value decides restart behaviour.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the pool's resources; if the loader thread is still running, its next load call
		// fails on the null pool and it stops, as noted in its catch block.
		releaseSoundPool();
	}

	/**
	 * Loads one clip into the current pool, stores its sample ID in the matching field and returns
	 * it, or returns 0 for a flag with no case. Example: flag 12 becomes case 11 and loads
	 * n9_sound002, while flag 5 stays case 5 and loads sound005.
	 */
	private int loadSound(int soundFlag) {
		int loadId = 0;
		// Its cases number the n9 sounds from 10, playSound's from 11.
		switch (soundFlag > 10 ? soundFlag - 1 : soundFlag) {
		case 1:
			sound001Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound001, 1);
			loadId = sound001Id;
			break;
		case 2:
			sound002Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound002, 1);
			loadId = sound002Id;
			break;
		case 3:
			sound003Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound003, 1);
			loadId = sound003Id;
			break;
		case 4:
			sound004Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound004, 1);
			loadId = sound004Id;
			break;
		case 5:
			sound005Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound005, 1);
			loadId = sound005Id;
			break;
		case 6:
			sound006Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound006, 1);
			loadId = sound006Id;
			break;
		case 7:
			sound007Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound007, 1);
			loadId = sound007Id;
			break;
		case 8:
			sound008Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound008, 1);
			loadId = sound008Id;
			break;
		case 9:
			sound009Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.sound009, 1);
			loadId = sound009Id;
			break;

		case 10:
			n9Sound001Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound001, 1);
			loadId = n9Sound001Id;
			break;
		case 11:
			n9Sound002Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound002, 1);
			loadId = n9Sound002Id;
			break;
		case 12:
			n9Sound003Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound003, 1);
			loadId = n9Sound003Id;
			break;
		case 13:
			n9Sound004Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound004, 1);
			loadId = n9Sound004Id;
			break;
		case 14:
			n9Sound005Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound005, 1);
			loadId = n9Sound005Id;
			break;
		case 15:
			n9Sound006Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound006, 1);
			loadId = n9Sound006Id;
			break;
		case 16:
			n9Sound007Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound007, 1);
			loadId = n9Sound007Id;
			break;
		case 17:
			n9Sound008Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound008, 1);
			loadId = n9Sound008Id;
			break;
		case 18:
			n9Sound009Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound009, 1);
			loadId = n9Sound009Id;
			break;
		case 19:
			n9Sound010Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound010, 1);
			loadId = n9Sound010Id;
			break;
		case 20:
			n9Sound011Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound011, 1);
			loadId = n9Sound011Id;
			break;
		case 21:
			n9Sound012Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound012, 1);
			loadId = n9Sound012Id;
			break;
		case 22:
			n9Sound013Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound013, 1);
			loadId = n9Sound013Id;
			break;
		case 23:
			n9Sound014Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound014, 1);
			loadId = n9Sound014Id;
			break;
		case 24:
			n9Sound015Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound015, 1);
			loadId = n9Sound015Id;
			break;
		case 25:
			n9Sound016Id = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound016, 1);
			loadId = n9Sound016Id;
			break;
		case 26:
			n9Sound017CId = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound017_c, 1);
			loadId = n9Sound017CId;
			break;

		case 27:
			n9Sound017EId = soundPool.load(MyD3PushSoundService.this,
					R.raw.n9_sound017_e, 1);
			loadId = n9Sound017EId;
			break;

		// Unknown flags load nothing and leave loadId at 0.
		default:
			break;
		}
		return loadId;
	}

	/**
	 * 播放声音
	 * 
	 * @param flag
	 *            标志
	 * @param loop
	 *            播放遍数
	 */
	public void playSound(int flag, int loop) {
		// Every recorded stream is paused first, so only one push sound is heard at a time; a null
		// pool, as after release, skips this.
		if (soundPool != null) {
			for (int i = 0; i < streamIds.size(); i++) {
				soundPool.pause(streamIds.valueAt(i));
			}
		}
		// Flags 0 and 10 only stop the current sounds; neither has a clip in the switch below.
		if (flag == 0 || flag == 10) {
			return;
		}
		try {
			if (soundPool == null) {
				soundPool = new SoundPool(3, AudioManager.STREAM_RING, 100);
				// Sample IDs from the released pool are not valid in the new one, so they are
				// cleared and the sounds are loaded on demand below.
				sound001Id = sound002Id = sound003Id = sound004Id = sound005Id = sound006Id
						= sound007Id = sound008Id = sound009Id = 0;
				n9Sound001Id = n9Sound002Id = n9Sound003Id = n9Sound004Id = n9Sound005Id
						= n9Sound006Id = n9Sound007Id = n9Sound008Id = n9Sound009Id
						= n9Sound010Id = n9Sound011Id = n9Sound012Id = n9Sound013Id
						= n9Sound014Id = n9Sound015Id = n9Sound016Id = n9Sound017CId
						= n9Sound017EId = 0;
			}
			// loop counts plays in fives, while SoundPool's loop argument counts repeats after the
			// first play. Example: loop 15 gives 15 / 5 - 1 = 2, so three plays; any loop under 10
			// gives 0, a single play.
			int actualLoop = 0;
			if (loop >= 5) {
				actualLoop = loop / 5 - 1;
			}
			int loadId = 0;
			switch (flag) {
			case 1:
				loadId = sound001Id;
				break;
			case 2:
				loadId = sound002Id;
				break;
			case 3:
				loadId = sound003Id;
				break;
			case 4:
				loadId = sound004Id;
				break;
			case 5:
				loadId = sound005Id;
				break;
			case 6:
				loadId = sound006Id;
				break;
			case 7:
				loadId = sound007Id;
				break;
			case 8:
				loadId = sound008Id;
				break;
			case 9:
				loadId = sound009Id;
				break;

			case 11:
				loadId = n9Sound001Id;
				break;
			case 12:
				loadId = n9Sound002Id;
				break;
			case 13:
				loadId = n9Sound003Id;
				break;
			case 14:
				loadId = n9Sound004Id;
				break;
			case 15:
				loadId = n9Sound005Id;
				break;
			case 16:
				loadId = n9Sound006Id;
				break;
			case 17:
				loadId = n9Sound007Id;
				break;
			case 18:
				loadId = n9Sound008Id;
				break;
			case 19:
				loadId = n9Sound009Id;
				break;
			case 20:
				loadId = n9Sound010Id;
				break;
			case 21:
				loadId = n9Sound011Id;
				break;
			case 22:
				loadId = n9Sound012Id;
				break;
			case 23:
				loadId = n9Sound013Id;
				break;
			case 24:
				loadId = n9Sound014Id;
				break;
			case 25:
				loadId = n9Sound015Id;
				break;
			case 26:
				loadId = n9Sound016Id;
				break;
			case 27:
				loadId = n9Sound017CId;
				break;
			case 28:
				loadId = n9Sound017EId;
				break;

			// Negative flags and flags above 28 play nothing, though the current streams are
			// already paused.
			default:
				return;
			}

			// 0 here means the clip is not in the current pool, as after the pool was recreated
			// above, so loadSound loads it now.
			if (loadId == 0) {
				loadId = loadSound(flag);
			}
			
			// Full volume on both channels, priority 0 and normal rate 1.
			int streamId = soundPool.play(loadId, 1f, 1f, 0, actualLoop, 1f); // 播放
			// The stream ID is stored under the flag so a later playSound, pauseAll or
			// releaseSoundPool can pause it.
			streamIds.put(flag, streamId);
			
		} catch (Exception e) {
			// Any failure is only printed, and the sound is skipped.
			e.printStackTrace();
		}
	}

	/**
	 * Pauses every recorded stream but keeps the pool and its sample IDs, so the next playSound
	 * can play without reloading.
	 */
	public void pauseAll() {
		if (soundPool != null) {
			for (int i = 0; i < streamIds.size(); i++) {
				soundPool.pause(streamIds.valueAt(i));
			}
		}
	}

	/**
	 * Pauses the streams, frees the pool and nulls it; the sample-ID fields keep their old values
	 * until playSound recreates the pool and zeroes them.
	 */
	public void releaseSoundPool() {
		if (soundPool != null) {
			for (int i = 0; i < streamIds.size(); i++) {
				soundPool.pause(streamIds.valueAt(i));
			}
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Only onEnd reacts to the synthesizer; this and the other progress and pause callbacks are
	 * empty.
	 */
	@Override
	public void onPlayBegin() {
	}

	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onPlayPaused() {
	}

	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onPlayResumed() {
	}

	@Override
	public void onEnd(SpeechError error) {
		// Runs after each playback, with or without an error: the first two ends replay
		// pendingText and the third resets the count, so one speak call plays the text up to three
		// times. A speak call in between does not reset the count.
		retryCount += 1;
		if (retryCount < 3) {
			speak(pendingText);
		} else {
			retryCount = 0;
		}
	}

	public void speak(String content) {
		this.pendingText = content;
		if (player == null) {
			Setting.showLogcat(false);
			// Settings are read once, from the preferences file named after the package, with
			// defaults voice xiaoyan, speed 50, volume 60 and background sound "0".
			SharedPreferences pref = getSharedPreferences(getPackageName(),
					MODE_PRIVATE);
			player = SynthesizerPlayer.createSynthesizerPlayer(this,
					"appid=YOUR_APP_ID");
			player.setVoiceName(pref.getString("tts_role", "xiaoyan"));
			player.setSpeed(pref.getInt("tts_speed", 50));
			player.setVolume(pref.getInt("tts_volume", 60));
			player.setBackgroundSound(pref.getString("tts_music", "0"));
		}
		// Passing this service as the listener routes completion to onEnd, which drives the
		// repeats.
		player.playText(content, null, this);
	}

	/**
	 * Handed out by onBind so in-process clients get this service instance directly.
	 */
	public class LocalBinder extends Binder {
        public MyD3PushSoundService getService() {
            return MyD3PushSoundService.this;
        }
    }
}
