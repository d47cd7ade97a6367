/*
 * A dialog for picking an hour and a minute on two cyclic wheels filled from caller-supplied
 * arrays; it shows the picked time as text and passes OK clicks to a registered listener. Both
 * constructors store the arrays before calling init. init must run findView, initObject, initView
 * and setListen in that order: the adapters need the arrays, initView needs both the views and the
 * adapters, and the wheel listeners read the adapters. mHour and mMinute hold the label text of
 * the current wheel items, and callers read them after OK. The OK handler does not dismiss the
 * dialog, so dismissing is up to the listener.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.OnWheelChangedListener;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.WheelView;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.adapters.ArrayWheelAdapter;

import java.util.Calendar;

public class TimeDialog extends Dialog {

    public Context mContext;
    public LayoutInflater mInflater;

    public btnOkClickListener mBtnOkClickListener;

    public LinearLayout mFlagOneLl;
    public TextView mFlagTwoTv;
    public SpecialGridView mSpecialGridView;

    public TextView mTitle;
    public TextView mTimeTv;
    public Button mBtnOk;

    private WheelView mHourWheelView, mMinWheelView;
    private ArrayWheelAdapter mHourWheelAdapter, mMinuteWheelAdapter;
    private Object[] mHourArray;
    private Object[] mMinuteArray;
    public String mHour, mMinute;
    static final String DEFAULT_NUM = "5";

    /**
     * The arrays must be assigned before init, because initObject builds the wheel adapters from
     * them during construction.
     */
    public TimeDialog(Context context, String pTitle, String pOkText, Object[] pHourArray, Object[] pMinuteArray) {
        super(context, R.style.panel);
        mHourArray = pHourArray;
        mMinuteArray = pMinuteArray;
        init(pTitle, pOkText);
    }


    /**
     * Same as the string constructor, but the title and OK text are resource ids that are resolved
     * to strings before init runs.
     */
    public TimeDialog(Context context, int pTitle, int pOkText, Object[] pHourArray, Object[] pMinuteArray) {
        super(context, R.style.panel);
        mHourArray = pHourArray;
        mMinuteArray = pMinuteArray;
        init(context.getResources().getString(pTitle), context.getResources().getString(pOkText));
    }

    public void init(String pTitle, String pOkText) {
        findView();
        initObject();
        initView(pTitle, pOkText);
        setListen();
    }

    /**
     * Moves the wheels to the current clock time by index, so the right labels show only when the
     * arrays hold hours and minutes in order from index 0. For example, at 14:05 the hour wheel
     * goes to index 14 and the minute wheel to index 5.
     */
    public void reInit() {
        Calendar now = Calendar.getInstance();
        mHourWheelView.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
        mMinWheelView.setCurrentItem(now.get(Calendar.MINUTE));
        // The fields are read back from the adapters rather than formatted from the calendar, so
        // they always match the array labels.
        mHour = mHourWheelAdapter.getItemText(mHourWheelView.getCurrentItem());
        mMinute = mMinuteWheelAdapter.getItemText(mMinWheelView.getCurrentItem());
    }

    public void findView() {
        mContext = getContext();
        mInflater = LayoutInflater.from(mContext);
        // With a null root the layout is inflated detached, and setContentView below then attaches
        // it to the dialog.
        View view = mInflater.inflate(R.layout.layout_time_dialog, null);

        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTimeTv = (TextView) view.findViewById(R.id.tv_time);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mHourWheelView = (WheelView) view.findViewById(R.id.wv_hour);
        mMinWheelView = (WheelView) view.findViewById(R.id.wv_minute);
        setContentView(view);
        setCanceledOnTouchOutside(true);
    }

    public void initObject() {
        mHourWheelAdapter = new ArrayWheelAdapter(getContext(), mHourArray);
        mMinuteWheelAdapter = new ArrayWheelAdapter(getContext(), mMinuteArray);
    }

    public void initView(String pTitle, String pOkText) {
        mTitle.setText(pTitle);
        mBtnOk.setText(pOkText);

        mHourWheelView.setCyclic(true);
        mHourWheelView.setVisibleItems(5);
        mHourWheelView.setViewAdapter(mHourWheelAdapter);

        mMinWheelView.setCyclic(true);
        mMinWheelView.setVisibleItems(5);
        mMinWheelView.setViewAdapter(mMinuteWheelAdapter);

        // This seeds mHour and mMinute from the wheels' starting items, so they hold values even
        // if the user never scrolls. mTimeTv is not set here; its text is first written when a
        // wheel changes.
        mHour = mHourWheelAdapter.getItemText(mHourWheelView.getCurrentItem());
        mMinute = mMinuteWheelAdapter.getItemText(mMinWheelView.getCurrentItem());
    }

    public void setListen() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBtnOkClickListener != null) {
                    mBtnOkClickListener.btnOkClick(view);
                }
            }
        });

        // Each wheel listener rebuilds the "hour:minute" text from its own new index plus the
        // other wheel's current item, then updates only its own field.
        mHourWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mTimeTv.setText(mHourWheelAdapter.getItemText(newValue) + ":" + mMinuteWheelAdapter.getItemText(mMinWheelView.getCurrentItem()));
                mHour = mHourWheelAdapter.getItemText(newValue);
            }
        });
        mMinWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mTimeTv.setText(mHourWheelAdapter.getItemText(mHourWheelView.getCurrentItem()) + ":" + mMinuteWheelAdapter.getItemText(newValue));
                mMinute = mMinuteWheelAdapter.getItemText(newValue);
            }
        });

    }


    public void setTipTitleStr(String pStr) {
        mTitle.setText(pStr);
    }

    public void setTipOkStr(String pStr) {
        mBtnOk.setText(pStr);
    }

    public void setBtnOkClickListener(btnOkClickListener listener) {
        this.mBtnOkClickListener = listener;
    }

    @Override
    public void show() {
        // The guard skips super.show when the dialog is already showing, so repeated calls are
        // harmless.
        if (!this.isShowing()) {
            super.show();
        }
    }

    public interface btnOkClickListener {
        public void btnOkClick(View view);
    }

    public interface btnCancelClickListener {
        public void btnCancelClick(View view);
    }
}
