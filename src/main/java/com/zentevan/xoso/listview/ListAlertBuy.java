/*
 * Uses the platform's one-line list item layout, so each string shows as a single text row.
 */
package com.zentevan.xoso.listview;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * Lists the numbers entered for a bet, one a row.
 */
public class ListAlertBuy extends ArrayAdapter<String> {
	public ListAlertBuy(Activity act, String[] data) {
		super(act, android.R.layout.simple_list_item_1, data);
	}
}
