package com.selbenix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.selbenix.gplay.w2.R;

/** The generated R class and the app's resources load under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLoadTest {

	@Test
	public void appNameReadsThroughTheApplicationContext() {
		assertEquals("Smart Home", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
