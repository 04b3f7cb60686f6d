/*
 * Tests the bet list end to end. A member is registered through the screens, bets are placed on
 * the date the ApiServer calls today, and the list, opened from menu tag "5", is checked for its
 * date groups, totals and results for each bet. Moving the server's date forward between placing a
 * bet and listing it turns an open bet into a drawn one. Cancels go through each detail screen,
 * and the result is handed back to the list by hand because activity results are not delivered
 * automatically here.
 */
package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zentevan.lib.project.gson.Buy;
import com.zentevan.lib.project.manager.save.ManageBuyList;
import com.zentevan.lib.project.manager.save.ManagerConfigUser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class BetListTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Both dates are ISO strings taken from the test machine's clock, so they are always one day
	 * apart.
	 */
	private static final String TODAY = LocalDate.now().toString();
	private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

	private static BuyListActivity openList(MainActivity main) {
		main.MemberBtn(null);
		main.MenuItemBtn(main.getWindow().getDecorView().findViewWithTag("5"));
		return follow(main, BuyListActivity.class);
	}

	private static ExpandableListView list(BuyListActivity act) {
		return (ExpandableListView) act.findViewById(R.id.expandableListView);
	}

	/**
	 * Builds a fresh child view of group 0 from the adapter, so it reflects the data at the moment
	 * of the call.
	 */
	private static View child(BuyListActivity act, int c) {
		ExpandableListView elv = list(act);
		return elv.getExpandableListAdapter().getChildView(0, c, false, null, elv);
	}

	private static View group(BuyListActivity act) {
		ExpandableListView elv = list(act);
		return elv.getExpandableListAdapter().getGroupView(0, false, null, elv);
	}

	/** Taps a bet of the first date and starts the detail screen that the list chose. */
	private static <T extends Activity> T openBet(BuyListActivity act, int c, Class<T> detail) {
		ExpandableListView elv = list(act);
		elv.expandGroup(0);
		// The child's packed position is turned into a flat list position, which counts only the
		// children of expanded groups; that is why the group is expanded first.
		elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c)), 0);
		return follow(act, detail);
	}

	/** Cancels from the detail screen, first offline, and hands its result back to the list, as the system does. */
	private static void cancel(BuyListActivity list, Activity detail) throws Exception {
		// confirm calls CancelBuy and then taps OK on the newest alert dialog. It runs offline
		// first, where it must end with the network toast, and then runs again with the network
		// on.
		Runnable confirm = () -> {
			try {
				detail.getClass().getMethod("CancelBuy", View.class).invoke(detail, (View) null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		};
		offline(detail, confirm);
		confirm.run();
		waitFor(detail::isFinishing);
		// The detail screen's result must carry isRefresh, and that same result is then delivered
		// to the list as if it came back from the detail.
		Intent result = shadowOf(detail).getResultIntent();
		assertTrue(result.getBooleanExtra("isRefresh", false));
		shadowOf(list).receiveResult(new Intent(list, detail.getClass()), Activity.RESULT_OK, result);
	}

	@Test
	public void openBetsListByDateAndCancelFromTheirDetail() throws Exception {
		MainActivity main = startMain();
		registerAndLogin(main, "0944000001", "pass1");
		placeBet(main, "4", BuyActivity.class, R.id.editTextBuy2, "10", "1234");
		BuyListActivity list = openList(main);
		waitFor(() -> list(list).getExpandableListAdapter() != null && list(list).getExpandableListAdapter().getGroupCount() == 1);
		// A bet of 10 on 1234, which is 12 and 34, across 18 prizes costs 18 * 10 * 2 = 360; with
		// no draw yet, the total and the win both show "--".
		assertEquals(String.valueOf(18 * 10 * 2), text(group(list), R.id.textViewSumBuy));
		assertEquals("--", text(group(list), R.id.textViewSumAll));
		assertEquals("--", text(child(list, 0), R.id.textViewWinAmount));
		assertEquals(View.GONE, list.findViewById(R.id.buttonDelDate).getVisibility());

		BuyDetailActivity detail = openBet(list, 0, BuyDetailActivity.class);
		assertEquals(app.getString(R.string.String_Cho_Xo_So), text(detail, R.id.textViewLotteryM));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageViewDel).getVisibility());
		cancel(list, detail);
		assertEquals("cancel", text(child(list, 0), R.id.textViewWinAmount));
		assertEquals("0", text(group(list), R.id.textViewSumBuy));
		JSONObject bought = new JSONObject(ManagerConfigUser.getInstance(app).getConfigUser().getBuyBall2D());
		assertEquals(0, bought.getJSONObject("TP.HCM").getInt("12"));
	}

	@Test
	public void drawnBetShowsItsHitsAndWinningsAndItsDateCanBeDeleted() throws Exception {
		// The bet is placed while the server says yesterday, and the list is then read as today.
		server.setToday(YESTERDAY);
		MainActivity main = startMain();
		registerAndLogin(main, "0944000002", "pass1");
		StringBuilder every = new StringBuilder();
		// Builds 00 through 99 as 200 digits, so every two-digit number gets one bet.
		for (int n = 0; n < 100; n++) every.append(String.format("%02d", n));
		placeBet(main, "4", BuyActivity.class, R.id.editTextBuy2, "1", every.toString());
		server.setToday(TODAY);
		BuyListActivity list = openList(main);
		// Every 2D number hits: the special prize, the last row and all 18 prizes.
		waitFor(() -> list(list).getExpandableListAdapter() != null && list(list).getExpandableListAdapter().getGroupCount() == 1
				&& "18".equals(text(child(list, 0), R.id.textViewWinAmount)));
		// The cost is 18 * 1 * 100 = 1800, and 18 hits at 70 give 1260, so the net shown is 1260 -
		// 1800 = -540.
		int cost = 18 * 1 * 100;
		assertEquals("18", text(group(list), R.id.textViewSumLottery));
		assertEquals(String.valueOf(18 * 70 - cost), text(group(list), R.id.textViewSumAll));

		BuyDetailActivity detail = openBet(list, 0, BuyDetailActivity.class);
		assertEquals("18", text(detail, R.id.textViewLotteryM));
		assertEquals((18 * 70) + " = 18 * 70.0", text(detail, R.id.textViewGetT));
		assertEquals((18 * 70 - cost) + " = " + (18 * 70) + " - " + cost, text(detail, R.id.textViewSumT));
		assertEquals("TP.HCM", text(detail, R.id.textViewComp1));
		assertEquals(View.GONE, detail.findViewById(R.id.imageViewDel).getVisibility());

		assertEquals(View.VISIBLE, list.findViewById(R.id.buttonDelDate).getVisibility());
		// DelLast asks for confirmation; tapping OK removes the date, which leaves no groups and
		// hides the button.
		list.DelLast(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list(list).getExpandableListAdapter().getGroupCount() == 0);
		assertEquals(View.GONE, list.findViewById(R.id.buttonDelDate).getVisibility());
	}

	@Test
	public void deletingADateAlsoDeletesTheNoteCopyOfABetWithAPaddedNote() {
		// Works on the store directly, with no screens and no server.
		ManageBuyList store = ManageBuyList.getInstance(app);
		Buy b = new Buy();
		b.setDate(YESTERDAY);
		b.setNo("1");
		b.setNote(" lucky ");
		store.setBuy(b);
		assertEquals(1, store.getNoteAllData().size());
		store.RemoveDateData(YESTERDAY);
		assertEquals(0, store.getNoteAllData().size());
	}

	@Test
	public void eachBetKindOpensItsOwnDetailScreenAndCancels() throws Exception {
		MainActivity main = startMain();
		registerAndLogin(main, "0944000003", "pass1");
		// Places one bet of each kind, under tags 4, 6, 10, 11 and 12, all on the same date so
		// they fall into one group.
		placeBet(main, "4", BuyActivity.class, R.id.editTextBuy2, "10", "12");
		placeBet(main, "6", BuyMemBacActivity.class, R.id.editTextBuy2, "10", "12");
		placeBet(main, "10", BuyTMienNamActivity.class, R.id.editTextBuy2, "5", "1234");
		placeBet(main, "11", BuyTMienTrungActivity.class, R.id.editTextBuy2, "5", "1234");
		placeBet(main, "12", BuyTMemBacActivity.class, R.id.editTextBuy2, "5", "1234");
		BuyListActivity list = openList(main);
		waitFor(() -> list(list).getExpandableListAdapter() != null && list(list).getExpandableListAdapter().getGroupCount() == 1
				&& list(list).getExpandableListAdapter().getChildrenCount(0) == 5);
		// Newest first: the bets are numbered 1 to 5 in the order placed.
		Class<?>[] screens = {BuyDetailTMienBacActivity.class, BuyDetailTMienTurnActivity.class, BuyDetailTMienNamActivity.class,
				BuyDetailMemBacActivity.class, BuyDetailActivity.class};
		// A cancelled bet stays in the list, marked as cancel, so index c still points to the
		// right bet in every round.
		for (int c = 0; c < 5; c++) {
			Activity detail = openBet(list, c, screens[c].asSubclass(Activity.class));
			cancel(list, detail);
			assertEquals("cancel", text(child(list, c), R.id.textViewWinAmount));
		}
	}

	@Test
	public void centralTWinningsUseTheSetupRatesWhenTheMemberHasNone() throws Exception {
		// The numbers are chosen from the central company's draw of yesterday, read as the app reads it.
		server.setToday(TODAY);
		String api = app.getString(R.string.app_api_path);
		// The draw is read while the server's today is TODAY, which is also the date the list is
		// read on later.
		try (InputStream in = new URL(api + "get_open.php?area=1&comp=danang").openStream()) {
			JSONArray giai = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject(0).getJSONObject("open").getJSONArray("giai");
			Set<String> out = new LinkedHashSet<>();
			for (int i = 0; i < giai.length(); i++)
				for (String n : giai.getString(i).split(" ")) out.add(n.substring(n.length() - 2));
			String[] two = out.toArray(new String[0]);
			server.setToday(YESTERDAY);
			MainActivity main = startMain();
			registerAndLogin(main, "0944000004", "pass1");
			placeBet(main, "11", BuyTMienTrungActivity.class, R.id.editTextBuy2, "5", two[0] + two[1]);
		}
		server.setToday(TODAY);
		// A new MainActivity is started with an empty intent instead of through startMain, so
		// there is no wait on the menu here.
		MainActivity main = start(MainActivity.class, new Intent()).get();
		BuyListActivity list = openList(main);
		waitFor(() -> list(list).getExpandableListAdapter() != null && list(list).getExpandableListAdapter().getGroupCount() == 1
				&& !"0".equals(text(child(list, 0), R.id.textViewWinAmount)));
		BuyDetailTMienTurnActivity detail = openBet(list, 0, BuyDetailTMienTurnActivity.class);
		int won = Integer.parseInt(text(detail, R.id.textViewLotteryM));
		assertTrue(won >= 5);
		// Only won >= 5 is required, and the texts follow from it; for example, won 10 must read
		// "6200 = 10 * 620.0".
		assertEquals((won * 620) + " = " + won + " * 620.0", text(detail, R.id.textViewGetT));
		int cost = 18 * 5 * 2;
		// The cost is 18 * 5 * 2 = 180, shown at 80 percent: Math.round(180 * 80 / 100.0) = 144.
		assertEquals(Math.round(cost * 80 / 100.0) + " = " + cost + " * 80.0 / 100  ", text(detail, R.id.textViewCostT));
	}
}
