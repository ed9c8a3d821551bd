/*
 * A list adapter that always reports exactly one disabled row, which shows the message it was
 * built with. AutoHideListView counts that row as data, so it also serves to hide the loading bar
 * when a list has no real results.
 */
package com.lanmebex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmebex.weizhang.R;

/**
 * 只有一行的适配器，显示提示信息
 */
public class EmptyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String message = "";

	public EmptyAdapter(Context context, String message) {
		this.mInflater = LayoutInflater.from(context);
		this.message = message;
	}

	@Override
	public int getCount() {
		// Always one row, even for an empty message, so a list using this adapter never counts as
		// empty.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return message;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// The message row cannot be clicked or selected.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only the text is reset, so each row gets the same layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.empty_list, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(message);
		return convertView;
	}
}
