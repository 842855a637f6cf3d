package com.selbenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import android.content.ComponentName;
import android.media.SoundPool;
import android.os.Looper;

import com.iflytek.speech.SynthesizerPlayer;
import com.selbenix.MyApplication;
import com.selbenix.gplay.w2.R;

/** MyApplication.alarmPlayer, served by the bound MyD3PushSoundService. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSoundTest {

	@Test
	public void playsStopsAndSpeaksThroughTheBoundService() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		ShadowLooper.idleMainLooper();
		MyD3PushSoundService service = Robolectric.setupService(MyD3PushSoundService.class);
		// what the system hands to the application's connection once the service is bound
		MyApplication.serviceConnection.onServiceConnected(
				new ComponentName(app, MyD3PushSoundService.class), service.onBind(null));
		assertTrue(MyApplication.isServiceBound);
		assertNotNull(MyApplication.alarmPlayer);

		MyApplication.alarmPlayer.play(3, 5);
		MyApplication.alarmPlayer.play(11, 5);
		MyApplication.alarmPlayer.play(28, 5);
		ShadowSoundPool pool = shadowOf(soundPool(service));
		assertTrue(pool.wasResourcePlayed(R.raw.sound003));
		assertTrue(pool.wasResourcePlayed(R.raw.n9_sound001));
		assertTrue(pool.wasResourcePlayed(R.raw.n9_sound017_e));
		assertFalse(pool.wasResourcePlayed(R.raw.n9_sound002));
		MyApplication.alarmPlayer.stop();

		MyApplication.alarmPlayer.speak("Zone 1 alarm");
		assertEquals("Zone 1 alarm", SynthesizerPlayer.getLastText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private static SoundPool soundPool(MyD3PushSoundService service) throws Exception {
		java.lang.reflect.Field f = MyD3PushSoundService.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		return (SoundPool) f.get(service);
	}
}
