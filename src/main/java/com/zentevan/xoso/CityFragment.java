/*
 * Each instance takes its menu index from its arguments bundle, so the index survives when the
 * fragment is re-created. onActivityCreated looks up that entry in MenuSaveManager and binds its
 * records, and a click hands the index and the tapped record to the activity.
 */
package com.zentevan.xoso;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.zentevan.lib.project.gson.MenuGson;
import com.zentevan.lib.project.manager.save.MenuSaveManager;
import com.zentevan.xoso.listview.ListMain;

/**
 * One region tab: lists menu entry `index`'s records with ListMain. A tapped record goes to the
 * activity's cityGetOpenData.
 */
public class CityFragment extends ListFragment {

	public interface Callbacks {
		void cityGetOpenData(int index, String data);
	}

	public static CityFragment newInstance(int index) {
		CityFragment fragment = new CityFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Starts empty, so a missing menu entry gives an empty list; clicks index into the same array
	 * that the adapter shows.
	 */
	private String[] children = new String[0];

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MenuGson menu = MenuSaveManager.getInstance().getData(getArguments().getInt("index"));
		if (menu != null) {
			children = menu.getChildren();
		}
		setListAdapter(new ListMain(getActivity(), children));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Activity act = getActivity();
		// An activity that doesn't implement Callbacks gets nothing on a click.
		if (act instanceof Callbacks) {
			((Callbacks) act).cityGetOpenData(getArguments().getInt("index"), children[position]);
		}
	}
}
