/*
 * Covers the launcher's start: login, region tabs filled from the menu kept in MenuSaveManager, a
 * company's draws in OpenActivity, the cached menu when offline, and location updates stored in
 * ConfigG. The menu arrives asynchronously and fragments are swapped after it. tab therefore waits
 * until a tab's border shows and its CityFragment has an adapter before anything is counted or
 * tapped.
 */
package com.zentevan.xoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.zentevan.lib.project.Enum.GetEnum;
import com.zentevan.lib.project.evenBus.GetEvent;
import com.zentevan.lib.project.gson.ConfigG;
import com.zentevan.lib.project.manager.save.ManagerConfigData;
import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.xoso.app.ThreeX;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

public class StartTest extends AppTest {

	/**
	 * It waits for the border, the fragment and then the adapter in that order, because a tap
	 * replaces the fragment before its list is filled.
	 */
	private static ListFragment tab(MainActivity main, int border) {
		waitFor(() -> main.findViewById(border).getVisibility() == View.VISIBLE
				&& main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CityFragment);
		ListFragment f = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		waitFor(() -> f.getListAdapter() != null);
		return f;
	}

	/**
	 * Builds the first row from the adapter rather than reading laid-out children.
	 */
	private static View openRow(OpenActivity open) {
		ListView lv = (ListView) open.findViewById(R.id.listViewOpen);
		return lv.getAdapter().getView(0, null, lv);
	}

	@Test
	public void launcherRegistersLogsInAndFetchesMenu() {
		MainActivity main = startMain();
		assertTrue(RuntimeEnvironment.getApplication() instanceof ThreeX);
		registerAndLogin(main, "0912345678", "pass1");
		assertEquals("0912345678", member().getUser_id());
		assertTrue(member().isLogin());
	}

	@Test
	public void tabsListRecordsAndATapShowsItsDraws() {
		MainActivity main = startMain();
		// The menu's date is today in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), MenuSaveManager.getDate());
		ListFragment first = tab(main, R.id.imageViewBorder1);
		int[] tabs = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
		int[] words = {R.string.String_Mien_Nam, R.string.String_Mien_Trung, R.string.String_MemBac, R.string.String_All};
		for (int i = 0; i < tabs.length; i++)
			assertEquals(main.getString(words[i]), word(main.findViewById(tabs[i])));
		// The first tab has one row per child of menu 0.
		assertEquals(MenuSaveManager.getInstance().getData(0).getChildren().length, first.getListAdapter().getCount());

		main.findViewById(R.id.imageView2).performClick();
		ListFragment central = tab(main, R.id.imageViewBorder2);
		assertEquals(View.GONE, main.findViewById(R.id.imageViewBorder1).getVisibility());
		ListView lv = central.getListView();
		// Position 0 is a header naming the region, so the first record is at position 1.
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("Miền Trung", text(header, R.id.textView_title));

		// Records are comma-separated. The first field goes into the request as comp, with area=1
		// for this tab, and the third is the company name shown in the row.
		String record = (String) lv.getAdapter().getItem(1);
		lv.performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertTrue(intent.getStringExtra("url").endsWith("get_open.php?area=1&comp=" + record.split(",")[0]));
		OpenActivity open = follow(main, OpenActivity.class);
		assertEquals("mien_trung", text(open, R.id.textView1));
		View row = openRow(open);
		// Central draws use the south layout, and the north layout stays hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.OpenLinearMienNam).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.OpenLinearMienBac).getVisibility());
		assertEquals(record.split(",")[2], text(row, R.id.textViewCompMienNam));
		open.Cancel(null);
		assertTrue(open.isFinishing());
	}

	@Test
	public void northDrawsUseTheNorthLayout() {
		MainActivity main = startMain();
		main.findViewById(R.id.imageView3).performClick();
		ListFragment north = tab(main, R.id.imageViewBorder3);
		north.getListView().performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		View row = openRow(follow(main, OpenActivity.class));
		assertEquals(View.VISIBLE, row.findViewById(R.id.OpenLinearMienBac).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.OpenLinearMienNam).getVisibility());
	}

	@Test
	public void aRecycledDrawRowShowsOnlyItsOwnPrizes() {
		// Two south draws, the first with two prizes and the second with one. Reusing the first
		// row for the second shows whether leftover prize text is cleared.
		Intent intent = new Intent().putExtra("url", "").putExtra("get_open",
				"[{\"area\":\"mien_nam\",\"open\":{\"giai\":[\"12\",\"345\"]}},{\"area\":\"mien_nam\",\"open\":{\"giai\":[\"67\"]}}]");
		OpenActivity open = start(OpenActivity.class, intent).get();
		ListView lv = (ListView) open.findViewById(R.id.listViewOpen);
		// Passing the first row as convertView makes the adapter reuse it.
		View row = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
		assertEquals("67", text(row, R.id.textViewMienNam1));
		assertEquals("", text(row, R.id.textViewMienNam2));
	}

	@Test
	public void aMenuThatArrivesAfterTheStateWasSavedStillOpensTheFirstTab() {
		ActivityController<MainActivity> c = start(MainActivity.class, new Intent());
		MainActivity main = c.get();
		tab(main, R.id.imageViewBorder1);
		main.findViewById(R.id.imageView2).performClick();
		tab(main, R.id.imageViewBorder2);
		// The state is saved and the screen stopped before the late reply arrives. Handling it
		// must still open the first tab, with index 0, without failing on the saved state.
		c.pause().saveInstanceState(new Bundle()).stop();
		// get_menu's reply comes only now, as the job hands it on.
		EventBus.getDefault().post(new GetEvent(GetEnum.get_menu, MenuSaveManager.getInstance().getData().toString()));
		assertEquals(0, tab(main, R.id.imageViewBorder1).getArguments().getInt("index"));
	}

	@Test
	public void offlineShowsTheCachedMenu() {
		startMain();
		int cached = MenuSaveManager.getInstance().getData(0).getChildren().length;
		// With the server stopped and no active network, the launch shows the network toast. It
		// fills the first tab from the menu kept by the earlier launch.
		server.stop();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = start(MainActivity.class, new Intent()).get();
		assertEquals(app.getString(R.string.Toast_Open_Network), lastToast());
		assertEquals(cached, tab(offline, R.id.imageViewBorder1).getListAdapter().getCount());
	}

	@Test
	public void locationIsAskedHourlyAndKeptInConfig() {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager slm = shadowOf(lm);
		// With the network provider enabled, starting the launcher makes one location request.
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity main = startMain();
		assertEquals(1, slm.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(10.75);
		fix.setLongitude(106.66);
		// A fix is stored in ConfigG with its latitude, longitude and a time above 0.
		main.locationlistener.onLocationChanged(fix);
		ConfigG cg = ManagerConfigData.getInstance(app).getConfigG();
		assertEquals(10.75, cg.getLatitude(), 1e-9);
		assertEquals(106.66, cg.getLongitude(), 1e-9);
		assertTrue(cg.getGpsTime() > 0);

		// checkLocation right after a fix removes the pending request instead of asking again.
		main.checkLocation();
		assertTrue(slm.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}
}
