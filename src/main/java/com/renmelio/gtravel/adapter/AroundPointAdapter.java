/*
 * Binds point maps to rows and lets each row toggle the user's favourite for its point. getView
 * fills a row from its map and wires the favourite icon to start a FavoriteTask for that position
 * and map. The task posts user_id, poi_id and is_ugc to /api/favorite off the main thread and
 * reports the outcome to the ItemChangeListener. The adapter never changes the map or the icon
 * itself, so the listener must update the data and refresh the list before a new favourite state
 * can show.
 */
package com.renmelio.gtravel.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.gtravel.R;
import com.renmelio.gtravel.config.ServerConfig;
import com.renmelio.gtravel.http.HttpUtil;
import com.renmelio.gtravel.util.DistanceFormat;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Point rows (image, title or description, address, distance, user of a user point) with a
 * favourite control that asks the server to toggle the user's favourite of the point.
 */
public class AroundPointAdapter extends BaseAdapter {

	/**
	 * Receives the outcome of a favourite request: itemPostion is called only after success, and
	 * resultMsg after every answer, with the server's msg or a fixed failure text.
	 */
	public interface ItemChangeListener {
		void itemPostion(int position);

		void resultMsg(int position, String msg);
	}

	/**
	 * Sent with every favourite request; a null id is sent as an empty string.
	 */
	private String user_id;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private FinalBitmap fb;
	private ItemChangeListener listener;

	public AroundPointAdapter(String user_id, Context context, List<Map<String, String>> list,
			FinalBitmap fb, ItemChangeListener listener) {
		this.user_id = user_id;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = fb;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows and getItem is not reached.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h;
		// Only a new row is inflated and searched; a recycled row already carries its Holder in
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_around_point_adapter, parent, false);
			h = new Holder();
			h.image = (ImageView) convertView.findViewById(R.id.point_image);
			h.title = (TextView) convertView.findViewById(R.id.point_title);
			h.address = (TextView) convertView.findViewById(R.id.point_address);
			h.head = (ImageView) convertView.findViewById(R.id.point_head_image);
			h.nick = (TextView) convertView.findViewById(R.id.point_nick_name);
			h.distance = (TextView) convertView.findViewById(R.id.point_distance);
			h.favorite = (ImageView) convertView.findViewById(R.id.point_favorite);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final Map<String, String> map = list.get(position);
		// the list screen's points have no title: the description stands for it
		String title = map.get("title");
		h.title.setText(title != null && title.length() > 0 ? title : map.get("description"));
		h.address.setText(map.get("address"));
		h.distance.setText(DistanceFormat.format(map.get("distance")));
		fb.display(h.image, map.get("image"));
		// is_ugc "1" marks a user point, whose author head and nick are shown. Otherwise the head
		// is hidden and the nick cleared, so a recycled row keeps neither.
		if ("1".equals(map.get("is_ugc"))) {
			h.head.setVisibility(View.VISIBLE);
			fb.display(h.head, map.get("head_image"));
			h.nick.setText(map.get("nick_name"));
		} else {
			h.head.setVisibility(View.GONE);
			h.nick.setText("");
		}
		// The icon only mirrors the map's "favorite" value: "1" is on, and any other value or none
		// is off.
		h.favorite.setImageResource("1".equals(map.get("favorite")) ? R.drawable.favorite_on
				: R.drawable.favorite_off);
		// The listener is replaced on every bind so that a recycled row posts for the position and
		// map it now shows, not for its first item.
		h.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FavoriteTask(position, map).execute();
			}
		});
		return convertView;
	}

	/** Posts the toggle in the background, then reports to the listener on the main thread. */
	class FavoriteTask extends AsyncTask<Void, Void, String> {

		int position;
		Map<String, String> params = new HashMap<String, String>();

		/**
		 * The form is built once, at creation; a missing poi_id or is_ugc goes out as an empty
		 * string.
		 */
		FavoriteTask(int position, Map<String, String> point) {
			this.position = position;
			params.put("user_id", user_id == null ? "" : user_id);
			params.put("poi_id", value(point.get("poi_id")));
			params.put("is_ugc", value(point.get("is_ugc")));
		}

		@Override
		protected String doInBackground(Void... v) {
			return HttpUtil.post(ServerConfig.baseUrl + "/api/favorite", params);
		}

		@Override
		protected void onPostExecute(String result) {
			String msg = "";
			boolean ok = false;
			// Only res "1" counts as success, as in {"res":"1","msg":"..."}. A null result,
			// unparseable text or any other res leaves ok false. For example, {"res":"0","msg":""}
			// falls back to the fixed failure text.
			try {
				JSONObject json = new JSONObject(result);
				ok = "1".equals(json.optString("res"));
				msg = json.optString("msg");
			} catch (Exception e) {
				// an empty or broken answer is a failure
			}
			// Without a listener the answer is dropped after parsing.
			if (listener == null) {
				return;
			}
			if (ok) {
				listener.itemPostion(position);
				listener.resultMsg(position, msg);
			} else {
				listener.resultMsg(position, msg.length() > 0 ? msg : "操作失败");
			}
		}
	}

	/**
	 * Keeps null values out of the form parameters.
	 */
	private static String value(String s) {
		return s == null ? "" : s;
	}

	static class Holder {
		ImageView image;
		TextView title;
		TextView address;
		ImageView head;
		TextView nick;
		TextView distance;
		ImageView favorite;
	}
}
