package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.OnWheelChangedListener;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.WheelView;
import com.example.administrator.kfire.diantaolu.ui.widget.wheelview.adapters.ArrayWheelAdapter;

/**
 * Dialog with two cyclic wheels for picking a duration: hours 0..23 and minutes 0..59.
 * mDurationHour and mDurationMinute hold the picked numbers as text, the minutes in two digits
 * ("0" and "00" at first), so callers can pass them to Integer.valueOf.
 */
public class DurationDialog extends Dialog {

    public Context mContext;
    public LayoutInflater mInflater;

    public btnOkClickListener mBtnOkClickListener;

    public TextView mTitle;
    public TextView mTimeTv;
    public Button mBtnOk;

    private WheelView mHourWheelView, mMinWheelView;
    private ArrayWheelAdapter<String> mHourWheelAdapter, mMinuteWheelAdapter;
    private String[] mHourArray;
    private String[] mMinuteArray;
    public String mDurationHour = "0";
    public String mDurationMinute = "0";

    public DurationDialog(Context context, String pTitle, String pOkText) {
        super(context, R.style.panel);
        init(pTitle, pOkText);
    }

    /**
     * Order matters, as in TimeDialog: views first, then the adapters, then the texts read from
     * them.
     */
    public void init(String pTitle, String pOkText) {
        findView();
        initObject();
        initView(pTitle, pOkText);
        setListen();
    }

    public void findView() {
        mContext = getContext();
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.layout_duration_dialog, null);

        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mTimeTv = (TextView) view.findViewById(R.id.tv_time);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mHourWheelView = (WheelView) view.findViewById(R.id.wv_hour);
        mMinWheelView = (WheelView) view.findViewById(R.id.wv_minute);
        setContentView(view);
        setCanceledOnTouchOutside(true);
    }

    public void initObject() {
        // The item at position n is the text of n (minutes in two digits, as AddBookActivity's start
        // minutes), so a position is also the value.
        mHourArray = new String[24];
        for (int i = 0; i < mHourArray.length; i++) {
            mHourArray[i] = String.valueOf(i);
        }
        mMinuteArray = new String[60];
        for (int i = 0; i < mMinuteArray.length; i++) {
            mMinuteArray[i] = String.format("%02d", i);
        }
        mHourWheelAdapter = new ArrayWheelAdapter<String>(getContext(), mHourArray);
        mMinuteWheelAdapter = new ArrayWheelAdapter<String>(getContext(), mMinuteArray);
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

        // Seed the fields from the wheels' first positions, "0" and "00".
        mDurationHour = mHourWheelAdapter.getItemText(mHourWheelView.getCurrentItem());
        mDurationMinute = mMinuteWheelAdapter.getItemText(mMinWheelView.getCurrentItem());
        showDuration();
    }

    public void setListen() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing is left to the listener, as in TimeDialog.
                if (mBtnOkClickListener != null) {
                    mBtnOkClickListener.btnOkClick(view);
                }
            }
        });

        mHourWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mDurationHour = mHourWheelAdapter.getItemText(newValue);
                showDuration();
            }
        });
        mMinWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mDurationMinute = mMinuteWheelAdapter.getItemText(newValue);
                showDuration();
            }
        });
    }

    /**
     * Shows the picked duration, e.g. "1小时20分钟".
     */
    private void showDuration() {
        mTimeTv.setText(mDurationHour + "小时" + mDurationMinute + "分钟");
    }

    public void setBtnOkClickListener(btnOkClickListener listener) {
        this.mBtnOkClickListener = listener;
    }

    /**
     * Already showing means no effect.
     */
    @Override
    public void show() {
        if (!this.isShowing()) {
            super.show();
        }
    }

    public interface btnOkClickListener {
        public void btnOkClick(View view);
    }
}
