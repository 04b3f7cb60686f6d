/*
 * Base for the end-to-end tests. Its helpers drive screens the way a user would: they start the
 * activity each screen asked for, type, tap, and run the main looper until replies from background
 * job threads have arrived. The helpers build on each other, so a test calls startMain first, then
 * registerAndLogin, then openFromMenu or placeBet.
 */
package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.DiloagHttpLoading;

import apistub.ApiServer;

/**
 * Runs the app in Robolectric against the API stand-in, started in-process on the port that
 * app_api_path names. The app's singletons are reset before each test, as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Created fresh for each test by startServer; subclasses use it to move the date that the
	 * server treats as today.
	 */
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// Each pair names a class and one of its static fields. Setting that field to null makes
		// the next use build a new object, so no state carries from one test to the next; a
		// renamed field fails here with NoSuchFieldException.
		for (String[] f : new String[][] {
				{"com.zentevan.lib.project.manager.save.RegManager", "regManager"},
				{"com.zentevan.lib.project.manager.save.ManagerConfigData", "manager"},
				{"com.zentevan.lib.project.manager.save.ManagerConfigBuy", "manager"},
				{"com.zentevan.lib.project.manager.save.ManagerConfigBuyMemBac", "manager"},
				{"com.zentevan.lib.project.manager.save.ManageGCMTmpData", "tmpDataManager"},
				{"com.zentevan.lib.project.manager.save.MenuSaveManager", "menuSave"},
				{"com.zentevan.xoso.gcm.GcmRegister", "jobManager"},
				{"com.zentevan.xoso.dialog.DiloagHttpLoading", "mDialog"},
				{"de.greenrobot.event.EventBus", "defaultInstance"}}) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// ja gets a new empty JSONArray rather than null like the fields above, and the saved date
		// is set to an empty string along with it.
		Field menu = MenuSaveManager.class.getDeclaredField("ja");
		menu.setAccessible(true);
		menu.set(null, new JSONArray());
		MenuSaveManager.setDate("");
		GlobalData.GpsTime = 0;
		String api = RuntimeEnvironment.getApplication().getString(R.string.app_api_path);
		// Only the port is taken from app_api_path; the app keeps its own URL, and this server
		// listens on that port.
		server = ApiServer.start(Uri.parse(api).getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, as replies arrive from the job threads. */
	protected static void waitFor(BooleanSupplier done) {
		// Each round runs the main looper's queued work and then checks the condition. The 20 ms
		// sleeps give background job threads time to work, and the test fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible; window focus is
		// then given too, since some screens act on it, as BlackActivity does.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		c.windowFocusChanged(true);
		return c;
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity also removes the intent from the queue, so each started activity
		// is followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent).get();
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** Taps a view; for android:onClick this calls the activity's handler. */
	protected static void tap(Activity act, int id) {
		View v = act.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** Starts the launcher and waits until get_menu's reply is bound. */
	protected static MainActivity startMain() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so the check below fails if another activity
		// becomes the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		org.junit.Assert.assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, launch).get();
		waitFor(() -> MenuSaveManager.getInstance().getData().length() > 0);
		return main;
	}

	/** From the launcher's member button: login screen, register, then login. */
	protected static void registerAndLogin(MainActivity main, String acc, String pass) {
		main.MemberBtn(null);
		LoginActivity login = follow(main, LoginActivity.class);
		type(login, R.id.editTextAcc, acc);
		login.gotoReg(null);
		ReigsterActivity reg = follow(login, ReigsterActivity.class);
		type(reg, R.id.editTextPass, pass);
		type(reg, R.id.editTextName, "Member " + acc);
		reg.Submit(null);
		// Each submit is waited on until its screen finishes, before the next started screen is
		// followed.
		waitFor(reg::isFinishing);
		login = follow(reg, LoginActivity.class);
		type(login, R.id.editTextPass, pass);
		login.Submit(null);
		waitFor(login::isFinishing);
	}

	/** Opens the screen that the top menu's tag names and waits for its draw date and number. */
	protected static <T extends Activity> T openFromMenu(MainActivity main, String tag, Class<T> cls) {
		main.MemberBtn(null);
		main.MenuItemBtn(main.getWindow().getDecorView().findViewWithTag(tag));
		T buy = follow(main, cls);
		// An empty draw number means the screen's request has not been answered yet.
		waitFor(() -> !text(buy, R.id.textViewBuyNo).isEmpty());
		return buy;
	}

	/** Places a bet on the first company (where the screen has a choice) and waits until it is kept. */
	protected static void placeBet(MainActivity main, String tag, Class<? extends Activity> cls, int amountField,
			String amount, String numbers) throws Exception {
		Activity buy = openFromMenu(main, tag, cls);
		// The draw number is read before submitting, and the wait below ends once it has changed.
		String no = text(buy, R.id.textViewBuyNo);
		View box = buy.findViewById(R.id.check_box1);
		// Screens without check_box1 have no company to choose, so the click is skipped.
		if (box != null) box.performClick();
		type(buy, amountField, amount);
		type(buy, R.id.editTextAdd, numbers);
		cls.getMethod("Submit", View.class).invoke(buy, (View) null);
		waitFor(() -> !no.equals(text(buy, R.id.textViewBuyNo)));
	}

	/** Runs a step that sends a request with the screen's network off: it must say so and not wait. */
	protected static void offline(Activity act, Runnable step) {
		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// NetworkUtil treats a null active network as not connected.
		shadowOf(cm).setActiveNetworkInfo(null);
		step.run();
		// The looper runs before the network is restored, so queued work still sees the offline
		// state.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals(act.getString(R.string.Toast_Open_Network), lastToast());
		Dialog loading = DiloagHttpLoading.getmDialog();
		// The loading dialog must be absent or hidden, showing that no request was left waiting.
		assertFalse(loading != null && loading.isShowing());
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The word that stands over a control in its frame. */
	protected static String word(View control) {
		// Child 1 of the control's parent is taken to be the label, so this relies on the order of
		// views in the frame.
		TextView label = (TextView) ((ViewGroup) control.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, label.getVisibility());
		return label.getText().toString();
	}

	protected static Reg member() {
		return RegManager.getInstance(RuntimeEnvironment.getApplication()).getRegData();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
