package com.zentevan.xoso;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zentevan.xoso.app.ThreeX;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsThroughResume() {
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(ThreeX.getAppContext());
		assertNotNull(act.findViewById(R.id.container));
	}
}
