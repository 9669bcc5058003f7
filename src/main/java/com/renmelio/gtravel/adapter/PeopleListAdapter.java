/*
 * Binds people maps to rows of head image, nick name and sex, and shows the distance only when the
 * adapter was built with type 0. The type is fixed per adapter, so one list shows distances on all
 * its rows or on none. Child views are cached in a Holder on each row's tag.
 */
package com.renmelio.gtravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.util.DistanceFormat;

import net.tsz.afinal.FinalBitmap;

import java.util.List;
import java.util.Map;

/**
 * People rows: head image, nick name, sex; type 0 (people nearby) also shows the distance.
 */
public class PeopleListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private FinalBitmap fb;
	/**
	 * Chooses the row form for the whole list: 0 shows the distance, and any other value hides it.
	 */
	private int type;

	public PeopleListAdapter(Context context, List<Map<String, String>> list, FinalBitmap fb, int type) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = fb;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// Only a new row is inflated and searched; a recycled one already carries its Holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_people_list_adapter, parent, false);
			h = new Holder();
			h.head = (ImageView) convertView.findViewById(R.id.people_head_image);
			h.nick = (TextView) convertView.findViewById(R.id.people_nick_name);
			h.sex = (TextView) convertView.findViewById(R.id.people_sex);
			h.distance = (TextView) convertView.findViewById(R.id.people_distance);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		h.nick.setText(map.get("nick_name"));
		// WeChat sex codes: 1 male, 2 female
		String sex = map.get("sex");
		// "1" gives 男 and "2" gives 女; any other value, or none, clears the text so a recycled row
		// shows no stale sex.
		h.sex.setText("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "");
		fb.display(h.head, map.get("head_image"));
		if (type == 0) {
			h.distance.setVisibility(View.VISIBLE);
			// The raw "distance" string is handed to DistanceFormat for its display text.
			h.distance.setText(DistanceFormat.format(map.get("distance")));
		} else {
			// Hidden rather than cleared; the type never changes, so no row of this list shows it.
			h.distance.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class Holder {
		ImageView head;
		TextView nick;
		TextView sex;
		TextView distance;
	}
}
