/*
 * Drives each buy screen the way a member would. It logs in from the launcher, opens a screen
 * through a top-menu tag, types into fields and calls Submit directly. It then checks the toast
 * for each missing part of the form, the live number list and total, and that a placed bet moves
 * the bet number on to 2. Every bet is first submitted with the network cut inside offline, then
 * again online, and the test waits for the screen to reset before checking what was kept. buyT
 * runs one script on the three T screens, calling Submit by reflection because the screen class is
 * passed in.
 */
package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevan.lib.project.manager.save.ManagerConfigUser;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BuyTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Logs in from the launcher and opens the buy screen that the top menu's tag names. */
	static <T extends Activity> T openFromMenu(String acc, String tag, Class<T> cls) {
		// Each call starts a fresh launcher and logs in the given account before the tag is used,
		// so every test works on its own member.
		MainActivity main = startMain();
		registerAndLogin(main, acc, "pass1");
		return openFromMenu(main, tag, cls);
	}

	/** The words on a buy screen's 2D, 3D and 4D choices. */
	private static String radioWords(Activity buy) {
		// word reads each choice's visible caption, so a screen offering all three gives "2D 3D
		// 4D".
		return word(buy.findViewById(R.id.imageViewRadio2)) + " " + word(buy.findViewById(R.id.imageViewRadio3)) + " "
				+ word(buy.findViewById(R.id.imageViewRadio4));
	}

	@Test
	public void southBuyChecksTheFormThenPlacesTheBet() throws Exception {
		// Tag 4 opens the south D screen. A fresh screen starts at bet number 1 on the server's
		// current day.
		BuyActivity buy = openFromMenu("0922000001", "4", BuyActivity.class);
		assertEquals("1", text(buy, R.id.textViewBuyNo));
		assertEquals(server.getToday(), text(buy, R.id.textViewDate));
		assertEquals("2D 3D 4D", radioWords(buy));
		// Submit checks the form in order: company, then numbers, then amount, each failure giving
		// its own toast.
		buy.Submit(null);
		assertEquals(app.getString(R.string.Toast_Select_Company), lastToast());
		buy.findViewById(R.id.check_box1).performClick();
		buy.Submit(null);
		assertEquals(app.getString(R.string.Toast_Enter_Ball_No), lastToast());
		// A number typed while no amount is set is not added to the list.
		type(buy, R.id.editTextAdd, "12");
		assertEquals(0, ((ListView) buy.findViewById(R.id.listViewBuyNum)).getCount());
		type(buy, R.id.editTextBuy2, "10");
		// With an amount set, 1234 is split into the two-digit numbers 12 and 34, giving two rows.
		type(buy, R.id.editTextAdd, "1234");
		assertEquals(2, ((ListView) buy.findViewById(R.id.listViewBuyNum)).getCount());
		// One company and two numbers at a buy2 of 10 give 18*10*2 = 360.
		assertEquals(String.valueOf(18 * 10 * 2), text(buy, R.id.textViewTotal));
		// Clearing the amount after numbers are listed still blocks Submit.
		type(buy, R.id.editTextBuy2, "");
		buy.Submit(null);
		assertEquals(app.getString(R.string.Toast_Enter_Amount), lastToast());
		type(buy, R.id.editTextBuy2, "10");
		// The first submit runs with the network cut; the online submit after it must still place
		// the bet.
		offline(buy, () -> buy.Submit(null));
		buy.Submit(null);
		// The member leaves the screen before the reply comes: the bet is kept all the same.
		buy.onStop();
		// Success shows as the bet number moving to 2 and the number list emptying.
		waitFor(() -> "2".equals(text(buy, R.id.textViewBuyNo)));
		assertEquals(0, ((ListView) buy.findViewById(R.id.listViewBuyNum)).getCount());
		// The bought record is JSON keyed by company name, then by number. The company is read
		// from the first check box's label, and 34 must hold the 10 just bought.
		JSONObject bought = new JSONObject(ManagerConfigUser.getInstance(app).getConfigUser().getBuyBall2D());
		assertEquals(10, bought.getJSONObject(text(buy.findViewById(R.id.check_box1), R.id.textViewComp)).getInt("34"));
	}

	@Test
	public void northBuyTakesNumbersThroughTheDialog() {
		// Tag 6 opens the north screen, which shows its one company as a label.
		BuyMemBacActivity buy = openFromMenu("0922000002", "6", BuyMemBacActivity.class);
		assertEquals("Hà Nội", text(buy, R.id.textViewMenBacComp));
		assertEquals("2D 3D 4D", radioWords(buy));
		// With 3D chosen, typed digits split in threes, so 123456 becomes 123 and 456.
		buy.findViewById(R.id.imageViewRadio3).performClick();
		type(buy, R.id.editTextBuy1, "5");
		// Numbers go in through a dialog, but the total behind it updates live: multiplier 3, buy1
		// of 5 and two numbers give 3*5*2 = 30.
		buy.alertBuyNum(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextAdd)).setText("123456");
		assertEquals(2, ((ListView) dialog.findViewById(R.id.listViewBuyNum)).getCount());
		assertEquals(String.valueOf(3 * 5 * 2), text(buy, R.id.textViewTotal));
		assertEquals(app.getString(R.string.Btn_Submit), word(dialog.findViewById(R.id.imageViewSubmit)));
		// Closing the dialog keeps the numbers, so Submit then only complains about the cleared
		// amount.
		dialog.findViewById(R.id.imageViewSubmit).performClick();
		type(buy, R.id.editTextBuy1, "");
		buy.Submit(null);
		assertEquals(app.getString(R.string.Toast_Enter_Amount), lastToast());
		type(buy, R.id.editTextBuy1, "5");
		offline(buy, () -> buy.Submit(null));
		buy.Submit(null);
		waitFor(() -> "2".equals(text(buy, R.id.textViewBuyNo)));
		// After the bet is placed the screen's total goes back to 0.
		assertEquals("0", text(buy, R.id.textViewTotal));
	}

	/**
	 * A T screen: a company, an amount, two numbers (one is refused), then its bet is kept. The
	 * member's agent allows 15 of each 2D number, and 1 of each 4D number.
	 */
	private void buyT(String acc, String tag, Class<? extends Activity> cls) throws Exception {
		// The agent and limits are put on member() after the screen is open, so they only count if
		// they are read when the bet is checked.
		Activity buy = openFromMenu(acc, tag, cls);
		member().setParent_id("agent");
		member().setD2_defult("{\"limit\":15}");
		member().setD4_defult("{\"limit\":1}");
		buy.findViewById(R.id.check_box1).performClick();
		type(buy, R.id.editTextBuy2, "5");
		type(buy, R.id.editTextAdd, "12");
		// A lone 12 is not enough for a T bet and gets Toast_Enter_Ball_No_ONE.
		cls.getMethod("Submit", View.class).invoke(buy, (View) null);
		assertEquals(app.getString(R.string.Toast_Enter_Ball_No_ONE), lastToast());
		// 3456 adds 34 and 56, and the third slot appears. Tapping it and confirming the alert
		// removes that number, leaving 12 and 34.
		type(buy, R.id.editTextAdd, "3456");
		assertEquals(View.VISIBLE, buy.findViewById(R.id.layoutbuyNum3).getVisibility());
		buy.findViewById(R.id.layoutbuyNum3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> buy.findViewById(R.id.layoutbuyNum3).getVisibility() == View.GONE);
		assertEquals("34", text(buy, R.id.textViewbuyNum2));
		// Submit is looked up once so the offline lambda can call it. Its checked exception is
		// wrapped because a lambda body cannot throw it.
		Method submit = cls.getMethod("Submit", View.class);
		offline(buy, () -> {
			try {
				submit.invoke(buy, (View) null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		submit.invoke(buy, (View) null);
		waitFor(() -> "2".equals(text(buy, R.id.textViewBuyNo)));
		// After a placed bet the number slots are cleared, so even the first one is hidden.
		assertEquals(View.GONE, buy.findViewById(R.id.layoutbuyNum1).getVisibility());
	}

	/**
	 * Tags 10, 11 and 12 open the south, central and north T screens, each under its own account.
	 */
	@Test
	public void southTBuyPlacesATwoNumberBet() throws Exception {
		buyT("0922000003", "10", BuyTMienNamActivity.class);
	}

	@Test
	public void centralTBuyPlacesATwoNumberBet() throws Exception {
		buyT("0922000004", "11", BuyTMienTrungActivity.class);
	}

	@Test
	public void northTBuyPlacesATwoNumberBet() throws Exception {
		buyT("0922000005", "12", BuyTMemBacActivity.class);
	}
}
