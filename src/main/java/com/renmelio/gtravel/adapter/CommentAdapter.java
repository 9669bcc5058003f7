/*
 * Binds comment maps to rows: nick_name, difftime and comment go into text views, and head_image
 * is loaded through FinalBitmap. Rows keep their child views in a Holder set as the view tag, so a
 * recycled row skips the lookups. Nothing in a row reacts to taps.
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
 * Comment rows: head image, nick name, comment, difftime.
 */
public class CommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	private FinalBitmap fb;

	public CommentAdapter(Context context, List<Map<String, String>> list, FinalBitmap fb) {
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
			convertView = inflater.inflate(R.layout.item_comment_adapter, parent, false);
			h = new Holder();
			h.head = (ImageView) convertView.findViewById(R.id.comment_head_image);
			h.nick = (TextView) convertView.findViewById(R.id.comment_nick_name);
			h.time = (TextView) convertView.findViewById(R.id.comment_difftime);
			h.comment = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// Every field is set on every bind, so no value of the row's earlier item stays visible.
		Map<String, String> map = list.get(position);
		h.nick.setText(map.get("nick_name"));
		h.time.setText(map.get("difftime"));
		h.comment.setText(map.get("comment"));
		fb.display(h.head, map.get("head_image"));
		return convertView;
	}

	static class Holder {
		ImageView head;
		TextView nick;
		TextView time;
		TextView comment;
	}
}
