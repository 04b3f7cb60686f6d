package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.xoso.app.ThreeX;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launcherRegistersLogsInAndFetchesMenu() {
		MainActivity main = startMain();
		assertTrue(ThreeX.getAppContext() != null);
		assertEquals(4, MenuSaveManager.getInstance().getData().length());
		registerAndLogin(main, "0912345678", "pass1");
		assertEquals("0912345678", member().getUser_id());
		assertTrue(member().isLogin());
	}
}
