/*
 * Covers what a member does around the buy screens: the top menu and its tags, logout, register,
 * login, password change, the setup screen and the right-hand menu. Each test reaches a state
 * through the handlers a tap reaches. These are MenuItemBtn given the tagged view, Submit on a
 * form, or touch events dispatched to a switch. The tests then check toasts, the next started
 * activity, and what RegManager and ManagerConfigData hold. Local form checks are asserted at
 * once. Results that wait on a server reply are awaited with waitFor.
 */
package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.RegManager;
import com.zentevan.xoso.dialog.RightMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MemberTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * MemberBtn on a logged-in member opens the top menu rather than login. The assertion keeps
	 * later menu taps from being tried on a hidden menu.
	 */
	private MainActivity loggedIn(String acc) {
		MainActivity main = startMain();
		registerAndLogin(main, acc, "pass1");
		main.MemberBtn(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayoutMenuTop).getVisibility());
		return main;
	}

	/**
	 * Finds the item by its tag anywhere in the window and passes it to the same handler a tap
	 * reaches.
	 */
	private static void menuItem(Activity act, String tag) {
		((MainActivity) act).MenuItemBtn(act.getWindow().getDecorView().findViewWithTag(tag));
	}

	@Test
	public void topMenuOpensEachScreenAndSharesTheAppName() {
		MainActivity main = loggedIn("0911000001");
		// Tag 1 shares. The started intent is a chooser, and the intent it wraps carries the app
		// name as subject.
		menuItem(main, "1");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
		Object[][] screens = {{"3", ChangeSetupActivity.class}, {"4", BuyActivity.class}, {"5", BuyListActivity.class},
				{"6", BuyMemBacActivity.class}, {"8", ChangePassActivity.class}, {"10", BuyTMienNamActivity.class},
				{"11", BuyTMienTrungActivity.class}, {"12", BuyTMemBacActivity.class}};
		// Each tag must start exactly its listed screen. getNextStartedActivity removes the intent
		// it returns, so each pass sees only its own.
		for (Object[] s : screens) {
			menuItem(main, (String) s[0]);
			assertEquals(((Class<?>) s[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Opening screens from the menu leaves the top menu closed.
		assertEquals(View.GONE, main.findViewById(R.id.LinearLayoutMenuTop).getVisibility());
	}

	@Test
	public void logoutAsksThenClearsTheKeyAndOpensLogin() {
		MainActivity main = loggedIn("0911000002");
		// Tag 9 asks first: the member stays logged in until the alert's positive button is
		// pressed.
		menuItem(main, "9");
		assertTrue(member().isLogin());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !member().isLogin());
		// After logout, both the screen already started and a later MemberBtn lead to login.
		follow(main, LoginActivity.class);
		main.MemberBtn(null);
		follow(main, LoginActivity.class);
	}

	@Test
	public void tScreensAreRefusedWhileTheDefaultTBetIsNotPositive() {
		// The member is saved directly with bets of 80 for D2 to D4 but a default T bet of 0, so
		// the T refusal comes from that one value.
		Reg reg = new Reg();
		reg.setUser_id("0911000003");
		reg.setUser_name("T");
		reg.setApi_key("k");
		reg.setD2("{\"bet\":80}");
		reg.setD3("{\"bet\":80}");
		reg.setD4("{\"bet\":80}");
		reg.setT1_defult("{\"bet\":0}");
		RegManager.getInstance(app).setData(reg);
		MainActivity main = startMain();
		main.MemberBtn(null);
		menuItem(main, "10");
		assertEquals(app.getString(R.string.Toast_Buy_Error_T), lastToast());
		// A refused T screen shows Toast_Buy_Error_T and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void registerChecksEachFieldThenReportsTheServersError() {
		ReigsterActivity reg = start(ReigsterActivity.class, new Intent()).get();
		// Each row holds account, password, name and the name of the toast it must give. 5 digits
		// is too short, 13 too long, a letter is refused, a 3-letter password is too short, and a
		// blank name is refused.
		String[][] forms = {{"12345", "pass1", "Ann", "Toast_limit_acc_min"}, {"1234567890123", "pass1", "Ann", "Toast_limit_acc_max"},
				{"12345a", "pass1", "Ann", "Toast_limit_acc_number"}, {"123456", "abc", "Ann", "Toast_limit_pass_min"},
				{"123456", "pass1", " ", "Toast_limit_name"}};
		for (String[] f : forms) {
			type(reg, R.id.editTextAcc, f[0]);
			type(reg, R.id.editTextPass, f[1]);
			type(reg, R.id.editTextName, f[2]);
			reg.Submit(null);
			// The toast is looked up by resource name, so the table can hold plain strings.
			assertEquals(app.getString(app.getResources().getIdentifier(f[3], "string", app.getPackageName())), lastToast());
		}
		// Registering an account that already exists passes the local checks. The server's
		// PHP_ERROR_1 is then shown, and the screen stays open.
		MainActivity main = startMain();
		registerAndLogin(main, "123456", "pass1");
		reg = start(ReigsterActivity.class, new Intent()).get();
		type(reg, R.id.editTextAcc, "123456");
		type(reg, R.id.editTextPass, "other");
		type(reg, R.id.editTextName, "Bob");
		reg.Submit(null);
		waitFor(() -> app.getString(R.string.PHP_ERROR_1).equals(lastToast()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginShowsWrongPasswordAndSendsUnknownMembersToRegister() {
		MainActivity main = startMain();
		registerAndLogin(main, "0911000004", "pass1");
		LoginActivity login = start(LoginActivity.class, new Intent()).get();
		// Login opens filled with the last account used.
		assertEquals("0911000004", text(login, R.id.editTextAcc));
		type(login, R.id.editTextAcc, "091");
		login.Submit(null);
		// Login reports both local and server errors in editTextError rather than as a toast.
		assertEquals(app.getString(R.string.Toast_limit_acc_min), text(login, R.id.editTextError));
		type(login, R.id.editTextAcc, "0911000004");
		type(login, R.id.editTextPass, "wrong");
		login.Submit(null);
		waitFor(() -> app.getString(R.string.PHP_ERROR_5).equals(text(login, R.id.editTextError)));
		// An unknown account closes login and opens register, carrying the account over.
		type(login, R.id.editTextAcc, "0911999999");
		login.Submit(null);
		waitFor(login::isFinishing);
		ReigsterActivity reg = follow(login, ReigsterActivity.class);
		assertEquals("0911999999", text(reg, R.id.editTextAcc));
	}

	@Test
	public void changePasswordClearsTheKeyAndASecondChangeNeedsLogin() {
		MainActivity main = loggedIn("0911000005");
		menuItem(main, "8");
		ChangePassActivity change = follow(main, ChangePassActivity.class);
		// abc is too short. A valid change logs the member out, so the new password is then needed
		// to log in.
		type(change, R.id.editTextPass, "abc");
		change.Submit(null);
		assertEquals(app.getString(R.string.Toast_limit_pass_min), lastToast());
		type(change, R.id.editTextPass, "newpass");
		change.Submit(null);
		waitFor(change::isFinishing);
		assertFalse(member().isLogin());
		LoginActivity login = follow(change, LoginActivity.class);
		type(login, R.id.editTextPass, "newpass");
		login.Submit(null);
		waitFor(login::isFinishing);
		assertTrue(member().isLogin());

		// With a key the server no longer takes, the change still closes the screen, and login is
		// started next.
		Reg stale = member();
		stale.setApi_key("stale");
		RegManager.getInstance(app).setData(stale);
		ChangePassActivity again = start(ChangePassActivity.class, new Intent()).get();
		type(again, R.id.editTextPass, "third");
		again.Submit(null);
		waitFor(again::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setupChecksEachFieldKeepsRatesAndChangesTheName() {
		MainActivity main = loggedIn("0911000006");
		menuItem(main, "3");
		ChangeSetupActivity setup = follow(main, ChangeSetupActivity.class);
		// The setup opens with the stored rate in editTextPJ2, and the 2D limit row is hidden for
		// this member.
		assertEquals("70", text(setup, R.id.editTextPJ2));
		assertEquals(View.GONE, setup.findViewById(R.id.LayoutLimite2D).getVisibility());
		// Each field refuses both empty and 0 with its own toast. Its value is put back before the
		// next field so only one fails at a time.
		int[][] fields = {{R.id.editTextPJ2, R.string.Toast_limit_PlayingJin_D2}, {R.id.editTextDC3, R.string.Toast_limit_Discounts_D3},
				{R.id.editTextPT1, R.string.Toast_limit_PlayingJin_T1}, {R.id.editTextBT2, R.string.Toast_limit_Discounts_T2}};
		for (int[] f : fields) {
			String kept = text(setup, f[0]);
			type(setup, f[0], "");
			setup.Submit(null);
			assertEquals(app.getString(f[1]), lastToast());
			type(setup, f[0], "0");
			setup.Submit(null);
			assertEquals(app.getString(f[1]), lastToast());
			type(setup, f[0], kept);
		}
		type(setup, R.id.editTextPJ2, "75");
		type(setup, R.id.editTextName, "New Name");
		setup.Submit(null);
		// The rate is saved locally at once, while the new name is only there after the screen
		// closes on the server's reply. The member stays logged in throughout.
		assertEquals(75, ManagerConfigData.getInstance(app).getConfigG().getPJ2());
		waitFor(setup::isFinishing);
		assertEquals("New Name", member().getUser_name());
		assertTrue(member().isLogin());
	}

	@Test
	public void setupSwitchesFollowTapsAndSwipes() {
		ChangeSetupActivity setup = start(ChangeSetupActivity.class, new Intent()).get();
		setup.findViewById(R.id.radioSound).performClick();
		assertFalse(ManagerConfigData.getInstance(app).getConfigG().isGcmSound());
		View row = setup.findViewById(R.id.radioShowMsgTouch);
		// A swipe from right to left turns messages off and left to right turns them on. A touch
		// with no movement acts as a tap and flips the switch back off.
		swipe(row, 100, 40);
		assertFalse(ManagerConfigData.getInstance(app).getConfigG().isGcmShowMsg());
		swipe(row, 40, 100);
		assertTrue(ManagerConfigData.getInstance(app).getConfigG().isGcmShowMsg());
		swipe(row, 50, 50);
		assertFalse(ManagerConfigData.getInstance(app).getConfigG().isGcmShowMsg());
	}

	/**
	 * Sends a down and, 50 ms later, an up at the same height, so only the x travel differs
	 * between calls.
	 */
	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	@Test
	public void rightMenuChecksLoginAndLogsOut() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// RightMenu is built on an activity already holding its layout.
		act.setContentView(R.layout.right_menu);
		RightMenu menu = new RightMenu(act);
		// With no member logged in, MenuPop starts login instead of showing the menu.
		menu.MenuPop();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		registerAndLogin(startMain(), "0911000007", "pass1");
		menu.MenuPop();
		assertEquals(View.VISIBLE, act.findViewById(R.id.ScrollViewMenuRight).getVisibility());
		// menu_001 shares and menu_003 opens the buy list. menu_007 logs out, hides the menu and
		// shows a success toast.
		menu.click(R.id.menu_001);
		Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
		menu.click(R.id.menu_003);
		assertEquals(BuyListActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		menu.click(R.id.menu_007);
		assertFalse(member().isLogin());
		assertEquals(View.GONE, act.findViewById(R.id.ScrollViewMenuRight).getVisibility());
		assertEquals(app.getString(R.string.Toast_logout_success), lastToast());
	}
}
