/*
 * Shows one row per comma-separated string, putting its second field in the date view and its
 * third in the title view. Rows whose first and fourth fields match, or whose fourth field is
 * mien_bac, get a dark red title and a red background, and region keys in the title field are
 * swapped for localized strings. Other rows get a black title on the main background. Inflated
 * views are reused through a holder kept in the row tag.
 */
package com.zentevan.xoso.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentevan.xoso.R;

public class ListMain extends BaseAdapter {
	private static final String TAG = "ListMain";
	String[] data;
	Activity at;

	public ListMain(Activity at, String[] data) {
		this.at = at;

		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public String getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) at
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_main, parent, false);
			holder = new ViewHolder();

			holder.textView_title = (TextView) row
					.findViewById(R.id.textView_title);

			holder.textView_date = (TextView) row
					.findViewById(R.id.textView_date);

			holder.LinearLayoutImage = row
					.findViewById(R.id.LinearLayoutImage);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// each item is a comma-separated record: [0] id, [1] date, [2] title, [3] region
		String[] str = getItem(position).split(",");
		
		// Date and title are set only when the split yields those fields.
		if(str.length > 1){
			holder.textView_date.setText(str[1]);
		}
		
		if(str.length > 2){
			holder.textView_title.setText(str[2]);
		}
		

		// Highlight case: for example a,d,mien_nam,a has matching first and fourth fields, so the
		// title turns red and shows the String_Mien_Nam resource. The else branch resets color and
		// background for recycled rows.
		if (str[0].equals(str[3]) || str[3].equals("mien_bac")) {
			holder.textView_title.setTextColor(Color.parseColor("#B20000"));
			holder.LinearLayoutImage
					.setBackgroundResource(R.raw.red_linere);

			if (str[2].equals("mien_nam")) {
				holder.textView_title
						.setText(R.string.String_Mien_Nam);
			}
			if (str[2].equals("mien_trung")) {
				holder.textView_title
						.setText(R.string.String_Mien_Trung);
			}

		} else {
			holder.textView_title.setTextColor(Color.BLACK);
			holder.LinearLayoutImage
					.setBackgroundResource(R.raw.main_linere);
		}

		return row;
	}

	static class ViewHolder {
		TextView textView_date;
		TextView textView_title;
		View LinearLayoutImage;
	}

}
