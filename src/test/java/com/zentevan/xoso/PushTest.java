/*
 * Checks how pushed messages reach the app and what each cmd value does. push delivers a message
 * the system's way, through GcmBroadcastReceiver and then GcmIntentService, draining the main
 * looper around both steps. Messages are kept in ManageGCMTmpData by cmd, with a looked flag that
 * closing the message dialog sets. ManagerConfigData's switches decide whether messages show and
 * whether notifications sound. The file also covers GCM registration on resume, the network-change
 * receiver and the loading dialog.
 */
package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Display;
import android.webkit.WebView;
import android.widget.ListView;

import com.zentevan.lib.project.Enum.PostEnum;
import com.zentevan.lib.project.evenBus.PostEvent;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.GcmTmpData;
import com.zentevan.lib.project.manager.save.ManageGCMTmpData;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.xoso.dialog.DiloagHttpLoading;
import com.zentevan.xoso.gcm.GcmBroadcastReceiver;
import com.zentevan.xoso.gcm.GcmIntentService;

import de.greenrobot.event.EventBus;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

public class PushTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers a pushed message as the system does: a broadcast to the receiver, then its service. */
	private void push(String... extras) {
		// An explicit class makes the receive broadcast go to this receiver. Extras come in name,
		// value pairs, so an odd count would index past the array.
		Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmBroadcastReceiver.class);
		for (int i = 0; i < extras.length; i += 2) msg.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(msg);
		// Idling runs the receiver, which must start GcmIntentService; that service is then run by
		// hand on the intent it was given.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();
		// A second idle lets whatever the service posts to the main thread run before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects bus replies. The EventBus used here finds onEventMainThread by its name, so the
	 * class and method stay public and keep that name.
	 */
	public static class Replies {
		final List<PostEvent> events = new ArrayList<>();

		public void onEventMainThread(PostEvent e) {
			events.add(e);
		}
	}

	@Test
	public void resumeRegistersWithGcmAndHandsTheIdToTheServer() throws Exception {
		ActivityController<MainActivity> c = start(MainActivity.class, new Intent());
		// Waiting for the menu first keeps its fetch from being the reply caught below.
		waitFor(() -> MenuSaveManager.getInstance().getData().length() > 0);
		registerAndLogin(c.get(), "0955000001", "pass1");
		Replies replies = new Replies();
		EventBus.getDefault().register(replies);
		// Pausing and resuming registers with GCM. The first reply on the bus must be gcm_reg with
		// rtc true.
		c.pause().resume();
		waitFor(() -> !replies.events.isEmpty());
		assertEquals(PostEnum.gcm_reg, replies.events.get(0).getType());
		assertTrue(new JSONObject(replies.events.get(0).getResult()).getBoolean("rtc"));
	}

	@Test
	public void menuAndDrawCommandsRefetch() {
		ActivityController<MainActivity> c = start(MainActivity.class, new Intent());
		MainActivity main = c.get();
		waitFor(() -> MenuSaveManager.getInstance().getData().length() > 0);
		// The server's day moves forward so the refetch can be seen: after cmd 4, a child of menu
		// 3 must name tomorrow.
		String tomorrow = LocalDate.now().plusDays(1).toString();
		server.setToday(tomorrow);
		push("cmd", "4");
		waitFor(() -> MenuSaveManager.getInstance().getData(3).getChildren()[0].contains(tomorrow));

		// Opens one company's draws from a comma-separated record, as a tab row would.
		main.cityGetOpenData(0, "tphcm,x,TP.HCM,mien_nam");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		OpenActivity open = follow(main, OpenActivity.class);
		// The launcher is stopped so cmd 2 is handled by the draw screen alone, without the
		// launcher starting anything.
		c.pause().stop();
		ListView lv = (ListView) open.findViewById(R.id.listViewOpen);
		assertEquals(LocalDate.now().toString(), text(lv.getAdapter().getView(0, null, lv), R.id.textViewDateMienNam));
		server.setToday(LocalDate.now().plusDays(2).toString());
		push("cmd", "2");
		// The row shows the day before the server's. That is today while the server is one day
		// ahead, and tomorrow once cmd 2 refetches with it two days ahead.
		waitFor(() -> tomorrow.equals(text(lv.getAdapter().getView(0, null, lv), R.id.textViewDateMienNam)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** The page that a message dialog's web view shows. */
	private static String shownPage(Dialog dialog) {
		// Reads the HTML last loaded into the dialog's web view.
		return shadowOf((WebView) dialog.findViewById(R.id.webView_GCM_Msg)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void messageIsKeptShownAndMarkedLookedOnClose() {
		MainActivity main = start(MainActivity.class, new Intent()).get();
		// cmd 8 with a title and html is kept verbatim, including % and #, and is stored as not
		// yet looked.
		push("cmd", "8", "title", "News", "html", "<b style=\"color:#c00\">Draw moved, 100%</b>");
		GcmTmpData kept = ManageGCMTmpData.getInstance(app).getDataTmp("8");
		assertEquals("<b style=\"color:#c00\">Draw moved, 100%</b>", kept.getHtml());
		assertFalse(kept.isLook());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the markup unchanged inside html and body tags.
		assertEquals("<html><body><b style=\"color:#c00\">Draw moved, 100%</b></body></html>", shownPage(dialog));
		dialog.findViewById(R.id.imageViewClose).performClick();
		assertTrue(ManageGCMTmpData.getInstance(app).getDataTmp("8").isLook());
		// Regaining focus must not bring the closed message back.
		main.onWindowFocusChanged(true);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messageWhileTheScreenIsOffOpensTheBlackScreen() {
		// With the display off, cmd 8 starts BlackActivity and shows the message there.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
		push("cmd", "8", "title", "News", "html", "<p>Up 5% #1</p>");
		Intent black = shadowOf(app).getNextStartedActivity();
		assertEquals(BlackActivity.class.getName(), black.getComponent().getClassName());
		BlackActivity act = start(BlackActivity.class, black).get();
		assertEquals("<html><body><p>Up 5% #1</p></body></html>", shownPage(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.imageViewClose).performClick();
		// Closing that message finishes BlackActivity and marks the message looked.
		assertTrue(act.isFinishing());
		assertTrue(ManageGCMTmpData.getInstance(app).getDataTmp("8").isLook());
	}

	@Test
	public void messagesSwitchedOffOrWithoutHtmlAreOnlyKept() {
		ManagerConfigData mcd = ManagerConfigData.getInstance(app);
		ConfigG cg = mcd.getConfigG();
		// With messages switched off, a message is stored already looked and no screen opens, even
		// with the display off.
		cg.setGcmShowMsg(false);
		mcd.setData(cg);
		shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
		push("cmd", "8", "html", "<p>Hi</p>");
		assertTrue(ManageGCMTmpData.getInstance(app).getDataTmp("8").isLook());
		assertNull(shadowOf(app).getNextStartedActivity());

		cg.setGcmShowMsg(true);
		mcd.setData(cg);
		MainActivity main = start(MainActivity.class, new Intent()).get();
		// A message without html is stored unlooked, but no web dialog appears.
		push("cmd", "8", "title", "No html");
		assertFalse(ManageGCMTmpData.getInstance(app).getDataTmp("8").isLook());
		assertNull(shadowOf(app).getNextStartedActivity());
		Dialog latest = ShadowDialog.getLatestDialog();
		// Either no dialog was shown or the latest one has no message web view.
		assertTrue(latest == null || latest.findViewById(R.id.webView_GCM_Msg) == null);
	}

	@Test
	public void logoutCommandClearsTheKeyAndClosesMemberScreens() {
		MainActivity main = startMain();
		registerAndLogin(main, "0955000002", "pass1");
		ChangeSetupActivity setup = start(ChangeSetupActivity.class, new Intent()).get();
		// cmd 16 logs out and finishes member screens that are already open.
		push("cmd", "16");
		assertFalse(member().isLogin());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void titleAndDataGiveANotificationWithSoundPerSetup() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("cmd", "0", "title", "Results", "data", "Today's draw is out");
		// The notification uses a fixed id, so each one replaces the last. Its DEFAULT_SOUND flag
		// follows the sound switch.
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Results", shadowOf(n).getContentTitle().toString());
		assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);

		ManagerConfigData mcd = ManagerConfigData.getInstance(app);
		ConfigG cg = mcd.getConfigG();
		cg.setGcmSound(false);
		mcd.setData(cg);
		push("cmd", "0", "title", "Quiet", "data", "No sound");
		n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Quiet", shadowOf(n).getContentTitle().toString());
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);

		// cmd 4 posts no notification even with a title and data, so the previous one is still
		// shown.
		push("cmd", "4", "title", "Menu", "data", "reload");
		assertEquals("Quiet", shadowOf(shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID)).getContentTitle().toString());
	}

	@Test
	public void networkChangesReachTheRegisteredReceiver() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The manifest must route CONNECTIVITY_ACTION to NetworkChangeReceiver, and delivering it
		// must run without error.
		assertEquals(NetworkChangeReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadingDialogCancelClosesItsScreen() {
		BuyListActivity act = start(BuyListActivity.class, new Intent()).get();
		// Cancel on the loading dialog dismisses it and finishes the screen it was shown over.
		DiloagHttpLoading.show(act);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.Alert_Title_Loading), text(loading.findViewById(android.R.id.content), R.id.textViewTitle));
		loading.findViewById(R.id.buttonCancel).performClick();
		assertFalse(loading.isShowing());
		assertTrue(act.isFinishing());
	}
}
