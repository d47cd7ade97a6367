/*
 * Builds the row views WheelView shows: each array element becomes a centred, single-line TextView
 * of its text, and positions outside the array get the same kind of view with no text. A view
 * passed back for reuse is refilled if it is a TextView; otherwise a new one is made and styled.
 * WheelView registers its observer with the DataSetObservable held here, through
 * registerDataSetObserver, and removes it again with unregisterDataSetObserver.
 */
package com.example.administrator.kfire.diantaolu.ui.widget.wheelview.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a centred TextView showing the element's text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int TEXT_SIZE_SP = 20;
    private static final int TEXT_PADDING_DP = 8;
    private static final int TEXT_COLOR = 0xFF333333;

    private Context mContext;
    /**
     * The array is kept as given, so getItemsCount and getItemText always read its current length
     * and elements.
     */
    private T[] mItems;
    private DataSetObservable mObservable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    /**
     * The text of one item, or null when index is outside the array.
     */
    public String getItemText(int index) {
        // An index such as -1 or length gives null; a null element inside the array gives an empty
        // string, so its row is blank but still counted.
        if (index >= 0 && index < mItems.length) {
            T item = mItems[index];
            return item == null ? "" : item.toString();
        }
        return null;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView textView = getTextView(cachedView);
        textView.setText(getItemText(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    @Override
    public int getItemsCount() {
        return mItems.length;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    //复用旧的TextView，没有时新建一个
    private TextView getTextView(View cachedView) {
        // A reused TextView keeps the text style it was built with; WheelView sets the row's alpha
        // and selected state again after this returns.
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTextColor(TEXT_COLOR);
        textView.setBackgroundColor(Color.TRANSPARENT);
        // Eight dp is turned into pixels by the display density, for example 16 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_PADDING_DP,
                mContext.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setSingleLine(true);
        return textView;
    }
}
