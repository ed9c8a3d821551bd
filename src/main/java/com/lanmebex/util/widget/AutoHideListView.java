/*
 * A ListView that hides a given ProgressBar once its adapter reports at least one row. The check
 * runs when the bar is set, when an adapter is set, and whenever the adapter notifies a change
 * through the registered observer. It never shows the bar again.
 */
package com.lanmebex.util.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 列表为空时显示进度条，列表出现数据（或空提示）后隐藏进度条
 */
public class AutoHideListView extends ListView {
	private ProgressBar needToHideDialog;

	/**
	 * Called when the adapter notifies a data change, so rows that load later still hide the bar.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			hideDialog();
		}
	};

	public AutoHideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNeedToHideDialog(ProgressBar progressBar) {
		this.needToHideDialog = progressBar;
		// Checks at once, in case the adapter already has rows when the bar is attached.
		hideDialog();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first keeps a replaced adapter from calling hideDialog after it is gone.
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		hideDialog();
	}

	private void hideDialog() {
		// A count of 0 leaves the bar visible. An EmptyAdapter counts as 1, so showing it hides
		// the bar.
		if (needToHideDialog != null && getAdapter() != null && getAdapter().getCount() > 0) {
			needToHideDialog.setVisibility(View.GONE);
		}
	}
}
