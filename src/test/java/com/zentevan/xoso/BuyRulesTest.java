/*
 * Checks the betting rules on plain Buy objects and on BuyBallD, without driving any screen.
 * Totals and winnings come straight from objects built by bet. The limit tests need a set order of
 * calls. First they save a member with an agent and per-number limits through RegManager. Then
 * they record buys with BuyBallD.setBuyData and write each returned config back with
 * ManagerConfigUser.setData. Only after that do they ask CheckBuyData whether a number may still
 * be bought, because an unsaved result is never seen by the next check.
 */
package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.gson.BuyBallD;
import com.zentevan.lib.project.gson.ConfigUser;
import com.zentevan.lib.project.gson.Reg;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;
import com.zentevan.lib.project.manager.save.RegManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules that the buy and detail screens rest on: bet totals, winnings and number limits. */
public class BuyRulesTest extends AppTest {

	/**
	 * Builds a bet the way the model takes it. Companies and numbers are JSON array text, and the
	 * three amounts are strings; type is the region name, dt the bet kind and d the digit count.
	 */
	static Buy bet(String type, String dt, String d, String comps, String nums, String b1, String b2, String b3) {
		Buy b = new Buy();
		b.setType(type);
		b.setDT(dt);
		b.setD(d);
		b.setComp(comps);
		b.setNum(nums);
		b.setBuy1(b1);
		b.setBuy2(b2);
		b.setBuy3(b3);
		return b;
	}

	@Test
	public void totalsFollowRegionDigitsAndBetKind() {
		// South: every company times every number; D4 changes the multipliers to 3 and 16.
		assertEquals(10 * 4 + 18 * 5 * 4 + 3 * 4, bet("Miền Nam", "D", "2", "[\"A\",\"B\"]", "[\"12\",\"34\"]", "10", "5", "3").TotalPrice());
		// With four-digit numbers the multipliers change. Two companies by two numbers is 4
		// entries, so 3*10*4 + 16*5*4 + 3*4 = 452, against 40 + 360 + 12 = 412 for the two-digit
		// bet above.
		assertEquals(3 * 10 * 4 + 16 * 5 * 4 + 3 * 4, bet("Miền Nam", "D", "4", "[\"A\",\"B\"]", "[\"1234\",\"5678\"]", "10", "5", "3").TotalPrice());
		// North: numbers only, 3 and 23 for D3.
		assertEquals(3 * 10 * 2 + 23 * 5 * 2 + 3 * 2, bet("Miền Bắc", "D", "3", "[\"A\"]", "[\"123\",\"456\"]", "10", "5", "3").TotalPrice());
		// T: companies times 2, 2 or 6 by the number count; north T uses 27 and one company.
		assertEquals(18 * 10 * 2 * 6, bet("Miền Trung", "T", "2", "[\"A\",\"B\"]", "[\"12\",\"34\",\"56\"]", "", "10", "").TotalPrice());
		// North T is read through TotalPriceTan, not TotalPrice. With one company and one number
		// the total is 27*5*2 = 270; the central T bet above comes to 18*10*2*6 = 2160.
		assertEquals(27 * 5 * 2, bet("Miền Bắc", "T", "2", "[\"A\"]", "[\"12\"]", "", "5", "").TotalPriceTan());
	}

	@Test
	public void winningsPayEachHitAtItsAmount() {
		// The three amounts differ so the expected sum shows which hit paid which amount.
		Buy d = bet("Miền Nam", "D", "2", "[\"A\"]", "[\"12\"]", "7", "5", "100");
		// Company A has one hit on 12 in Head, one in Last and two in All. Company B holds a plain
		// string instead of a result object, and the winnings must still be read without failing
		// on it.
		d.setLottery("{\"A\":{\"Head\":[\"12\"],\"Last\":[\"12\"],\"All\":[\"12\",\"12\"]},\"B\":\"none\"}");
		// The single Head and Last hits pay buy3 and buy1 between them, 100 + 7, and the two All
		// hits pay buy2 each, for 127 in all.
		assertEquals(100 + 7 + 2 * 5, d.getLotteryTotal());
		Buy t = bet("Miền Nam", "T", "2", "[\"A\"]", "[\"12\",\"34\",\"56\"]", "", "5", "");
		// A T bet wins once per pair listed in win_number, each pair paying buy2, so two pairs at
		// 5 give 10.
		t.setWin_number("[\"12-34\",\"34-56\"]");
		assertEquals(2 * 5, t.getLotteryTotal());
	}

	/** A member under an agent, with a limit of 15 on each 2D and 3D number. */
	private static Reg limitedMember() {
		Reg reg = new Reg();
		reg.setUser_id("0933000001");
		reg.setParent_id("agent");
		reg.setD2_defult("{\"limit\":15}");
		reg.setD3_defult("{\"limit\":15}");
		// Saving through RegManager is what BuyBallD reads the member from. A later change to this
		// Reg, such as the freeze below, has to be saved again before it counts.
		RegManager.getInstance(RuntimeEnvironment.getApplication()).setData(reg);
		return reg;
	}

	@Test
	public void numberLimitsCountWhatWasBoughtToday() {
		Context app = RuntimeEnvironment.getApplication();
		Reg reg = limitedMember();
		// BuyBallD is built on an Activity, so a bare one is created and set up.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		BuyBallD limits = new BuyBallD(act);
		Buy buy = bet("Miền Nam", "D", "2", "[\"TP.HCM\"]", "[\"12\"]", "", "10", "");
		// Nothing is recorded yet, so 10 against a limit of 15 passes. The one-number check
		// returns true, and the whole-bet check returns no messages.
		assertTrue(limits.CheckBuyData(buy, "12"));
		assertTrue(limits.CheckBuyData(buy).isEmpty());

		ManagerConfigUser mcu = ManagerConfigUser.getInstance(act);
		// setBuyData returns the config with this buy added. It only affects later checks once it
		// is stored with setData.
		ConfigUser cu = limits.setBuyData(mcu.getConfigUser(), buy);
		mcu.setData(cu);
		// 10 is now recorded on 12 at this company, and another 10 would make 20, over 15. 34 has
		// nothing recorded and still passes.
		assertFalse(limits.CheckBuyData(buy, "12"));
		assertTrue(limits.CheckBuyData(buy, "34"));
		// The check returns one message per refused company and number. Each is built from the
		// company name, the ball-number word, the number and PHP_ERROR_13, and ends in a newline.
		assertEquals(1, limits.CheckBuyData(buy).size());
		assertEquals("TP.HCM " + app.getString(R.string.String_Ball_Num) + " 12 " + app.getString(R.string.PHP_ERROR_13) + "\n", limits.CheckBuyData(buy).get(0));

		// setBuyDataCancel takes the same buy back out of the record, so 12 is accepted again.
		mcu.setData(limits.setBuyDataCancel(mcu.getConfigUser(), buy));
		assertTrue(limits.CheckBuyData(buy, "12"));

		// A frozen member is refused even on a number with nothing bought, and the first message
		// is then PHP_ERROR_12.
		reg.setFreeze(true);
		RegManager.getInstance(app).setData(reg);
		assertFalse(limits.CheckBuyData(buy, "34"));
		assertEquals(app.getString(R.string.PHP_ERROR_12), limits.CheckBuyData(buy).get(0));
	}

	@Test
	public void everyCompanyAndAFirstBuyMeetTheLimit() {
		limitedMember();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		BuyBallD limits = new BuyBallD(act);
		ManagerConfigUser mcu = ManagerConfigUser.getInstance(act);
		// Records 10 on 12 at the first company only.
		mcu.setData(limits.setBuyData(mcu.getConfigUser(), bet("Miền Nam", "D", "2", "[\"TP.HCM\"]", "[\"12\"]", "", "10", "")));
		// The first company is over the limit; the last has bought nothing yet.
		Buy two = bet("Miền Nam", "D", "2", "[\"TP.HCM\",\"Vũng Tàu\"]", "[\"12\"]", "", "10", "");
		// One company over the limit refuses the whole bet. Here it is 10 recorded plus 10 at the
		// first company, even though the second has nothing.
		assertFalse(limits.CheckBuyData(two, "12"));
		// A first buy may reach the limit, and not pass it.
		Buy atLimit = bet("Miền Nam", "D", "2", "[\"Vũng Tàu\"]", "[\"12\"]", "", "15", "");
		// 15 at a company with nothing recorded equals the limit and passes; 16 goes past it and
		// gives one message.
		assertTrue(limits.CheckBuyData(atLimit, "12"));
		assertTrue(limits.CheckBuyData(atLimit).isEmpty());
		atLimit.setBuy2("16");
		assertFalse(limits.CheckBuyData(atLimit, "12"));
		assertEquals(1, limits.CheckBuyData(atLimit).size());
	}

	@Test
	public void anotherDigitsBuysOfAnEarlierDayDoNotCount() {
		limitedMember();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		BuyBallD limits = new BuyBallD(act);
		ManagerConfigUser mcu = ManagerConfigUser.getInstance(act);
		// Seeds a record from an earlier day that already holds 15 on a 3D number. The 3D record
		// is JSON text nested inside the config's JSON.
		mcu.setData(ConfigUser.toClass("{\"BuyBallDate\":\"2000-01-01\",\"BuyBall3D\":\"{\\\"TP.HCM\\\":{\\\"123\\\":15}}\"}"));
		mcu.setData(limits.setBuyData(mcu.getConfigUser(), bet("Miền Nam", "D", "2", "[\"TP.HCM\"]", "[\"12\"]", "", "10", "")));
		// The 3D bet passes with no messages. Neither the old day's 15 on 123 nor the fresh 2D buy
		// is counted against it.
		assertTrue(limits.CheckBuyData(bet("Miền Nam", "D", "3", "[\"TP.HCM\"]", "[\"123\"]", "", "10", "")).isEmpty());
	}
}
