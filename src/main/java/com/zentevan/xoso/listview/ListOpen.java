/*
 * Binds list rows from an array of JSON object strings, one draw result per row. Each row is
 * inflated once, and its child views are cached in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookups. On every bind, getView parses the item and writes the "comp" and
 * "date" fields into both panels. It then shows only one panel, chosen by whether "area" equals
 * "mien_bac". The strings in that item's "open"."giai" array fill up to eleven numbered text
 * slots, fetched through the holder's index-to-view switches.
 */
package com.zentevan.xoso.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentevan.xoso.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOpen extends BaseAdapter {
	private static final String TAG = "ListOpen";
	/**
	 * Used only to get the layout inflater service when a new row has to be built.
	 */
	Activity activity;
	/**
	 * Each element must be the text of a JSON object; it is parsed again on every bind, not stored
	 * parsed.
	 */
	String[] data;

	public ListOpen(Activity activity, String[] data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Row count is exactly the array length, so a null array throws here.
		return data.length;
	}

	@Override
	public String getItem(int position) {
		// Returns the raw JSON text; getView does the parsing itself.
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item if the array is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;
		// A null convertView means nothing can be recycled, so the row is built and all child
		// lookups are done once here.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent supplies layout params, while false leaves attaching the row to the
			// list.
			rowView = inflater.inflate(R.layout.list_open, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.OpenLinearMienBac = (LinearLayout) rowView
					.findViewById(R.id.OpenLinearMienBac);
			viewHolder.OpenLinearMienNam = (LinearLayout) rowView
					.findViewById(R.id.OpenLinearMienNam);
			viewHolder.textViewCompMienNam = (TextView) rowView
					.findViewById(R.id.textViewCompMienNam);
			viewHolder.textViewDateMienNam = (TextView) rowView
					.findViewById(R.id.textViewDateMienNam);

			// LINEAR MIEN BAC
			viewHolder.textViewCompMienBac = (TextView) rowView
					.findViewById(R.id.textViewCompMienBac);
			viewHolder.textViewDateMienBac = (TextView) rowView
					.findViewById(R.id.textViewDateMienBac);

			// KET QUA GIAI MIEN NAM
			viewHolder.textViewMienNam1 = (TextView) rowView
					.findViewById(R.id.textViewMienNam1);
			viewHolder.textViewMienNam2 = (TextView) rowView
					.findViewById(R.id.textViewMienNam2);
			viewHolder.textViewMienNam3 = (TextView) rowView
					.findViewById(R.id.textViewMienNam3);
			viewHolder.textViewMienNam4 = (TextView) rowView
					.findViewById(R.id.textViewMienNam4);
			viewHolder.textViewMienNam5 = (TextView) rowView
					.findViewById(R.id.textViewMienNam5);
			viewHolder.textViewMienNam6 = (TextView) rowView
					.findViewById(R.id.textViewMienNam6);
			viewHolder.textViewMienNam7 = (TextView) rowView
					.findViewById(R.id.textViewMienNam7);
			viewHolder.textViewMienNam8 = (TextView) rowView
					.findViewById(R.id.textViewMienNam8);
			viewHolder.textViewMienNam9 = (TextView) rowView
					.findViewById(R.id.textViewMienNam9);
			viewHolder.textViewMienNam10 = (TextView) rowView
					.findViewById(R.id.textViewMienNam10);
			viewHolder.textViewMienNam11 = (TextView) rowView
					.findViewById(R.id.textViewMienNam11);
			// KET QUA GIAI MIEN BAC
			viewHolder.textViewMienBac1 = (TextView) rowView
					.findViewById(R.id.textViewMienBac1);
			viewHolder.textViewMienBac2 = (TextView) rowView
					.findViewById(R.id.textViewMienBac2);
			viewHolder.textViewMienBac3 = (TextView) rowView
					.findViewById(R.id.textViewMienBac3);
			viewHolder.textViewMienBac4 = (TextView) rowView
					.findViewById(R.id.textViewMienBac4);
			viewHolder.textViewMienBac5 = (TextView) rowView
					.findViewById(R.id.textViewMienBac5);
			viewHolder.textViewMienBac6 = (TextView) rowView
					.findViewById(R.id.textViewMienBac6);
			viewHolder.textViewMienBac7 = (TextView) rowView
					.findViewById(R.id.textViewMienBac7);
			viewHolder.textViewMienBac8 = (TextView) rowView
					.findViewById(R.id.textViewMienBac8);
			viewHolder.textViewMienBac9 = (TextView) rowView
					.findViewById(R.id.textViewMienBac9);
			viewHolder.textViewMienBac10 = (TextView) rowView
					.findViewById(R.id.textViewMienBac10);
			viewHolder.textViewMienBac11 = (TextView) rowView
					.findViewById(R.id.textViewMienBac11);

			// Storing the holder lets the recycled branch below retrieve every cached child
			// without calling findViewById again.
			rowView.setTag(viewHolder);
		} else {
			// This assumes every convertView was made by this adapter and carries a ViewHolder
			// tag.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject jobj;
		try {
			// Text that is not valid JSON jumps to the catch, and none of the setText calls below
			// run for this row.
			jobj = new JSONObject(getItem(position));
			// Both panels get the same header text, so whichever panel is made visible shows it;
			// optString yields "" for a missing key.
			viewHolder.textViewCompMienNam.setText(jobj.optString("comp"));
			viewHolder.textViewDateMienNam.setText(jobj.optString("date"));

			viewHolder.textViewCompMienBac.setText(jobj.optString("comp"));
			viewHolder.textViewDateMienBac.setText(jobj.optString("date"));

			// The code below requires an "open" object holding a "giai" array, because jdata and
			// jgiai are dereferenced directly.
			JSONObject jdata = jobj.optJSONObject("open");
			// Any other value, including a missing "area" (read as ""), takes the second panel.
			if (jobj.optString("area").equals("mien_bac")) {
				viewHolder.OpenLinearMienBac.setVisibility(LinearLayout.VISIBLE);
				viewHolder.OpenLinearMienNam.setVisibility(LinearLayout.GONE);
				JSONArray jgiai = jdata.optJSONArray("giai");
				String sPrize;
				// Entry i goes to slot i + 1, so the array may hold at most 11 entries before the
				// getter returns null.
				for (int i = 0; i < jgiai.length(); i++) {
					// Each single space becomes five spaces, e.g. "12 34" becomes "12     34",
					// widening the gap between numbers on screen.
					sPrize = jgiai.optString(i).replace(" ", "     ");
					viewHolder.getTextViewMienBac(i + 1).setText(sPrize);
				}
				// Slots past this draw's prizes are cleared, as a recycled row may hold another's.
				for (int i = jgiai.length(); i < 11; i++) viewHolder.getTextViewMienBac(i + 1).setText("");
			} else {
				viewHolder.OpenLinearMienBac.setVisibility(LinearLayout.GONE);
				viewHolder.OpenLinearMienNam.setVisibility(LinearLayout.VISIBLE);
				JSONArray jgiai = jdata.optJSONArray("giai");
				String sPrize;
				for (int i = 0; i < jgiai.length(); i++) {
					sPrize = jgiai.optString(i).replace(" ", "     ");
					viewHolder.getTextViewMienNam(i + 1).setText(sPrize);
				}
				// With 8 prizes, for example, slots 9 to 11 are blanked here.
				for (int i = jgiai.length(); i < 11; i++) viewHolder.getTextViewMienNam(i + 1).setText("");
			}

		} catch (JSONException e) {
			// A parse failure is only logged, and the row is still returned with whatever it
			// showed before.
			e.printStackTrace();
		}

		return rowView;
	}

	/**
	 * Holds one row's child views so the view references survive recycling; each visible row owns
	 * one instance through its tag.
	 */
	static class ViewHolder {
		LinearLayout OpenLinearMienBac;
		ImageView imageViewHeaderMienBac;
		ImageView imageViewMienBac1;
		ImageView imageViewMienBac2;
		ImageView imageViewMienBac3;
		ImageView imageViewMienBac4;
		ImageView imageViewMienBac5;
		ImageView imageViewMienBac6;
		ImageView imageViewMienBac7;
		ImageView imageViewMienBac8;
		ImageView imageViewEndMienBac;
		ImageView imageViewMienBac9;

		TextView textViewCompMienBac;
		TextView textViewDateMienBac;
		TextView textViewMienBac1;
		TextView textViewMienBac2;
		TextView textViewMienBac3;
		TextView textViewMienBac4;
		TextView textViewMienBac5;
		TextView textViewMienBac6;
		TextView textViewMienBac7;
		TextView textViewMienBac8;
		TextView textViewMienBac9;
		TextView textViewMienBac10;
		TextView textViewMienBac11;

		LinearLayout OpenLinearMienNam;
		ImageView imageViewHeaderMienNam;
		ImageView imageViewMienNam1;
		ImageView imageViewMienNam2;
		ImageView imageViewMienNam3;
		ImageView imageViewMienNam4;
		ImageView imageViewMienNam5;
		ImageView imageViewMienNam6;
		ImageView imageViewMienNam7;
		ImageView imageViewMienNam8;
		ImageView imageViewEndMienNam;
		ImageView imageViewMienNam9;

		TextView textViewCompMienNam;
		TextView textViewDateMienNam;
		TextView textViewMienNam1;
		TextView textViewMienNam2;
		TextView textViewMienNam3;
		TextView textViewMienNam4;
		TextView textViewMienNam5;
		TextView textViewMienNam6;
		TextView textViewMienNam7;
		TextView textViewMienNam8;
		TextView textViewMienNam9;
		TextView textViewMienNam10;
		TextView textViewMienNam11;

		/**
		 * Maps a 1-based index to its slot, e.g. 3 gives textViewMienNam3; any index outside 1 to
		 * 11 gives null.
		 */
		public TextView getTextViewMienNam(int index) {
			TextView r = null;
			switch (index) {
			case 1:
				r = textViewMienNam1;
				break;
			case 2:
				r = textViewMienNam2;
				break;
			case 3:
				r = textViewMienNam3;
				break;
			case 4:
				r = textViewMienNam4;
				break;
			case 5:
				r = textViewMienNam5;
				break;
			case 6:
				r = textViewMienNam6;
				break;
			case 7:
				r = textViewMienNam7;
				break;
			case 8:
				r = textViewMienNam8;
				break;
			case 9:
				r = textViewMienNam9;
				break;
			case 10:
				r = textViewMienNam10;
				break;
			case 11:
				r = textViewMienNam11;
				break;
			}
			return r;
		}

		/**
		 * Same 1-based mapping as getTextViewMienNam, but for the other panel's eleven slots, with
		 * null outside 1 to 11.
		 */
		public TextView getTextViewMienBac(int index) {
			TextView r = null;
			switch (index) {
			case 1:
				r = textViewMienBac1;
				break;
			case 2:
				r = textViewMienBac2;
				break;
			case 3:
				r = textViewMienBac3;
				break;
			case 4:
				r = textViewMienBac4;
				break;
			case 5:
				r = textViewMienBac5;
				break;
			case 6:
				r = textViewMienBac6;
				break;
			case 7:
				r = textViewMienBac7;
				break;
			case 8:
				r = textViewMienBac8;
				break;
			case 9:
				r = textViewMienBac9;
				break;
			case 10:
				r = textViewMienBac10;
				break;
			case 11:
				r = textViewMienBac11;
				break;
			}
			return r;
		}
	}
}
