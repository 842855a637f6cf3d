package com.selbenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import android.media.SoundPool;
import android.os.Looper;

import com.iflytek.speech.SynthesizerPlayer;
import com.selbenix.MyApplication;
import com.selbenix.gplay.w2.R;

/** MyApplication.alarmPlayer, served by the sound service that the application binds. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSoundTest {

	@Test
	public void playsStopsAndSpeaksThroughTheBoundService() throws Exception {
		ShadowLooper.idleMainLooper();
		assertTrue(MyApplication.isServiceBound);
		// Robolectric's sound pool is not thread-safe: the service's loader thread ends first.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("LoadPushSoundThread")) {
				thread.join();
			}
		}

		MyApplication.alarmPlayer.play(3, 5);
		MyApplication.alarmPlayer.play(11, 5);
		MyApplication.alarmPlayer.play(28, 5);
		ShadowSoundPool pool = shadowOf((SoundPool) field(service(), "soundPool"));
		assertTrue(pool.wasResourcePlayed(R.raw.sound003));
		assertTrue(pool.wasResourcePlayed(R.raw.n9_sound001));
		assertTrue(pool.wasResourcePlayed(R.raw.n9_sound017_e));
		assertFalse(pool.wasResourcePlayed(R.raw.n9_sound002));
		MyApplication.alarmPlayer.stop();

		MyApplication.alarmPlayer.speak("Zone 1 alarm");
		assertEquals("Zone 1 alarm", SynthesizerPlayer.getLastText());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private static MyD3PushSoundService service() throws Exception {
		return (MyD3PushSoundService) field(MyApplication.alarmPlayer, "service");
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
