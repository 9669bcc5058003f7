/*
 * Binds city maps to rows that show the "name" text and the "thumbnail" image loaded by
 * FinalBitmap. Child views are cached in a Holder on each row's tag. A tap anywhere on a row
 * passes that row's whole map to the callback; a null callback ignores taps.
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
 * City / town rows (thumbnail, name); a tap on a row hands its map to getCityItem.
 */
public class CityListAdapter extends BaseAdapter {

	public interface CityItemCallback {
		void getCityItem(Map<String, String> map);

		String getBackData(String s);
	}

	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private FinalBitmap fb;
	private CityItemCallback callback;

	public CityListAdapter(Context context, List<Map<String, String>> list, FinalBitmap fb,
			CityItemCallback callback) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = fb;
		this.callback = callback;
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
			convertView = inflater.inflate(R.layout.item_city_list_adapter, parent, false);
			h = new Holder();
			h.thumbnail = (ImageView) convertView.findViewById(R.id.city_thumbnail);
			h.name = (TextView) convertView.findViewById(R.id.city_name);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final Map<String, String> map = list.get(position);
		h.name.setText(map.get("name"));
		fb.display(h.thumbnail, map.get("thumbnail"));
		// The listener is set again on every bind because a recycled row view must report the map
		// it now shows, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.getCityItem(map);
				}
			}
		});
		return convertView;
	}

	static class Holder {
		ImageView thumbnail;
		TextView name;
	}
}
