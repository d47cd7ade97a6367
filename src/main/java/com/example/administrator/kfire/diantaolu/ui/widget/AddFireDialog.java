package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.bean.MenuFire;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;

/**
 * Dialog for entering one fire stage: the power in W and the time. It holds a fresh MenuFire
 * numbered by the caller; OK fills it from the two inputs and then forwards the press to the
 * listener, or shows a message and stays open when an input is empty.
 */
public class AddFireDialog extends Dialog {
    private TextView mTitle;
    private Button mBtnOk;
    private Context mContext;
    private btnOkClickListener mBtnOkClickListener;
    public EditText mFireEt;
    public EditText mTimeEt;
    private LayoutInflater mInflater;

    public MenuFire mMenuFire;

    public interface btnOkClickListener {
        void btnOkClick(View v);
    }

    public AddFireDialog(Context context, String title, String okStr, int step) {
        super(context, R.style.panel);
        this.init(title, okStr, step);
    }

    private void init(String title, String okStr, int step) {
        mContext = getContext();

        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.layout_add_fire_dialog, null);
        mTitle = (TextView) view.findViewById(R.id.tv_title);
        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mFireEt = (EditText) view.findViewById(R.id.et_fire);
        mTimeEt = (EditText) view.findViewById(R.id.et_time);
        mTitle.setText(title);
        mBtnOk.setText(okStr);
        setContentView(view);
        setCanceledOnTouchOutside(true);

        // Each dialog starts with its own MenuFire carrying the given stage number.
        mMenuFire = new MenuFire();
        mMenuFire.step = step;

        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String fire = mFireEt.getText().toString().trim();
                String time = mTimeEt.getText().toString().trim();
                if (fire.length() == 0) {
                    NotificationUtil.showNotification("请输入功率");
                    return;
                }
                if (time.length() == 0) {
                    NotificationUtil.showNotification("请输入时间");
                    return;
                }
                // The inputs take digits only and are short (see the layout), so they parse.
                int fireStrong = Integer.valueOf(fire);
                int minutes = Integer.valueOf(time);
                // HardApi.setRunMenu sends power/10 and the time as one byte each, so a stage over
                // 2200 W (FireDialog's top) or 255 min could not reach the stove.
                if (fireStrong > 2200) {
                    NotificationUtil.showNotification("功率不能超过2200W");
                    return;
                }
                if (minutes > 255) {
                    NotificationUtil.showNotification("时间不能超过255分钟");
                    return;
                }
                mMenuFire.fireStrong = fireStrong;
                mMenuFire.time = minutes;
                if (mBtnOkClickListener != null) {
                    mBtnOkClickListener.btnOkClick(v);
                }
            }
        });
    }

    /**
     * Replaces the MenuFire rather than clearing it, so one handed out earlier keeps its values,
     * and empties both inputs so the same dialog can be shown again.
     */
    public void reInit(int step) {
        mMenuFire = new MenuFire();
        mMenuFire.step = step;
        mFireEt.setText("");
        mTimeEt.setText("");
    }

    public void setBtnOkClickListener(btnOkClickListener btnOkClickListener) {
        mBtnOkClickListener = btnOkClickListener;
    }

    /**
     * Skips the call while already visible, so repeated show() calls do not stack.
     */
    @Override
    public void show() {
        if (!this.isShowing()) {
            super.show();
        }
    }
}
