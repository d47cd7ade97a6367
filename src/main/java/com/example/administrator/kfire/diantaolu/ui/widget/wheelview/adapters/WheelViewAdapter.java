/*
 * Contract a wheel widget uses to get item views by index, an empty filler view and the item
 * count, and to register observers of data changes.
 */
package com.example.administrator.kfire.diantaolu.ui.widget.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	View getItem(int index, View cachedView, ViewGroup parent);

	View getEmptyItem(View convertView, ViewGroup parent);

	int getItemsCount();

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
