/*
 * Adds up the rows' natural heights and the dividers between them, and sets that total as the
 * list's layout height.
 */
package com.velrotro.ipet.ulit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a list inside a ScrollView the full height of its rows, so it shows them all without
 * scrolling of its own.
 */
public class ListViewUtil {

	public static int getListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A 0 measure spec is UNSPECIFIED, so each row takes the height it wants. getView gets
			// no view to reuse, so every row is a freshly made one.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers go only between rows: three 60-pixel rows with a 2-pixel divider give 180 + 4 =
		// 184.
		return height + listView.getDividerHeight() * (adapter.getCount() - 1);
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Precondition: the list already has layout params, as a list inflated from a layout does.
		params.height = getListViewHeightBasedOnChildren(listView);
		listView.setLayoutParams(params);
	}
}
