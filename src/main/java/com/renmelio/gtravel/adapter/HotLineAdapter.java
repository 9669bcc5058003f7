/*
 * Binds hot line maps to rows of thumbnail, title, description and days. For line_type "1" it also
 * shows a block with the user's nick name and head image. Views are looked up once per inflated
 * row and cached in a Holder on the tag.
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

import net.tsz.afinal.FinalBitmap;

import java.util.List;
import java.util.Map;

/**
 * Hot line rows: thumbnail, title, description, days; user lines (line_type "1") also show
 * the user's head image and nick name.
 */
public class HotLineAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private FinalBitmap fb;

	public HotLineAdapter(Context context, List<Map<String, String>> list, FinalBitmap fb) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = fb;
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
			convertView = inflater.inflate(R.layout.item_hot_line_adapter, parent, false);
			h = new Holder();
			h.thumbnail = (ImageView) convertView.findViewById(R.id.hot_line_thumbnail);
			h.title = (TextView) convertView.findViewById(R.id.hot_line_title);
			h.description = (TextView) convertView.findViewById(R.id.hot_line_description);
			h.days = (TextView) convertView.findViewById(R.id.hot_line_days);
			h.user = convertView.findViewById(R.id.hot_line_user);
			h.head = (ImageView) convertView.findViewById(R.id.hot_line_head_image);
			h.nick = (TextView) convertView.findViewById(R.id.hot_line_nick_name);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		h.title.setText(map.get("title"));
		h.description.setText(map.get("description"));
		// For example, "5" becomes "5天", while "5-7" fails the digits-only match and is shown as
		// it stands, as is a null value.
		String days = map.get("days");
		// a bare number of days gets its unit
		h.days.setText(days != null && days.matches("\\d+") ? days + "天" : days);
		fb.display(h.thumbnail, map.get("thumbnail"));
		// Any other or missing line_type hides the whole user block. The recycled nick and head
		// keep their old contents, but they are not visible.
		if ("1".equals(map.get("line_type"))) {
			h.user.setVisibility(View.VISIBLE);
			h.nick.setText(map.get("nick_name"));
			fb.display(h.head, map.get("head_image"));
		} else {
			h.user.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class Holder {
		ImageView thumbnail;
		TextView title;
		TextView description;
		TextView days;
		View user;
		ImageView head;
		TextView nick;
	}
}
