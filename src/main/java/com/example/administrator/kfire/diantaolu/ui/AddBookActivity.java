package com.example.administrator.kfire.diantaolu.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.AlarmReceiver;
import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.bean.Alarm;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.ui.widget.DurationDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.ModeDialog;
import com.example.administrator.kfire.diantaolu.ui.widget.TimeDialog;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;

import java.util.Calendar;

/**
 * Adds one preset (预设): the start time, the mode and how long to run. Saving stores an Alarm
 * with the next free id, sets a system alarm for the next time that hour and minute come, and
 * finishes with RESULT_OK so BookAcitivity reloads its list.
 */
public class AddBookActivity extends AppBaseActivity {
    private Button mLeftBtn, mRightBtn;
    private TextView mTitleView;
    private LinearLayout mStartLl, mModeLl, mDurationLl;
    private TextView mStartTv, mModeTv, mDurationTv;

    private TimeDialog mTimeDialog;
    private ModeDialog mModeDialog;
    private DurationDialog mDurationDialog;

    private String[] mHourArray;
    private String[] mMinuteArray;

    // null until the user picks them; the duration starts at 0 hours 0 minutes.
    public String mHour, mMinute, mMode;
    public String mDurationHour = "0";
    public String mDurationMinute = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);

        init();
    }

    private void init() {
        getIntentMessage();
        initObject();
        initView();
        initListen();
    }

    public void getIntentMessage() {
    }

    public void initObject() {
        // Hours "0".."23" and minutes "00".."59": the position is the value, as TimeDialog.reInit
        // expects, and the minute reads as a clock minute (7:05).
        mHourArray = new String[24];
        for (int i = 0; i < mHourArray.length; i++) {
            mHourArray[i] = String.valueOf(i);
        }
        mMinuteArray = new String[60];
        for (int i = 0; i < mMinuteArray.length; i++) {
            mMinuteArray[i] = String.format("%02d", i);
        }
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mStartLl = (LinearLayout) findViewById(R.id.ll_book_start);
        mModeLl = (LinearLayout) findViewById(R.id.ll_book_mode);
        mDurationLl = (LinearLayout) findViewById(R.id.ll_book_duration);
        mStartTv = (TextView) findViewById(R.id.tv_book_start);
        mModeTv = (TextView) findViewById(R.id.tv_book_mode);
        mDurationTv = (TextView) findViewById(R.id.tv_book_duration);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("添加预设");
        mDurationTv.setText(mDurationHour + "小时" + mDurationMinute + "分钟");
    }

    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveAlarm();
            }
        });
        mStartLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
        mModeLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showModeDialog();
            }
        });
        mDurationLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
    }

    public void showTimeDialog() {
        if (mTimeDialog == null) {
            mTimeDialog = new TimeDialog(this, "开始时间", "确定", mHourArray, mMinuteArray);
            // The wheels start at the current time; later shows keep the last choice.
            mTimeDialog.reInit();
            mTimeDialog.setBtnOkClickListener(new TimeDialog.btnOkClickListener() {
                @Override
                public void btnOkClick(View view) {
                    mHour = mTimeDialog.mHour;
                    mMinute = mTimeDialog.mMinute;
                    mStartTv.setText(mHour + ":" + mMinute);
                    mTimeDialog.dismiss();
                }
            });
        }
        mTimeDialog.show();
    }

    public void showModeDialog() {
        if (mModeDialog == null) {
            mModeDialog = new ModeDialog(this, "模式");
            mModeDialog.setItemClickListen(new ModeDialog.onItemClickListener() {
                @Override
                public void onClickListener(String pText) {
                    // One of the six names HardStatus.runMode knows.
                    mMode = pText;
                    mModeTv.setText(mMode);
                    mModeDialog.dismiss();
                }
            });
        }
        mModeDialog.show();
    }

    public void showDurationDialog() {
        if (mDurationDialog == null) {
            mDurationDialog = new DurationDialog(this, "运行时长", "确定");
            mDurationDialog.setBtnOkClickListener(new DurationDialog.btnOkClickListener() {
                @Override
                public void btnOkClick(View view) {
                    mDurationHour = mDurationDialog.mDurationHour;
                    mDurationMinute = mDurationDialog.mDurationMinute;
                    mDurationTv.setText(mDurationHour + "小时" + mDurationMinute + "分钟");
                    mDurationDialog.dismiss();
                }
            });
        }
        mDurationDialog.show();
    }

    /**
     * Refuses to save without a start time or a mode. The id is one above the largest stored, so
     * it is never 0 (MainActivity reads 0 as "no alarm").
     */
    public void saveAlarm() {
        if (mHour == null || mMinute == null) {
            NotificationUtil.showNotification("请选择开始时间");
            return;
        }
        if (mMode == null) {
            NotificationUtil.showNotification("请选择模式");
            return;
        }
        Alarm alarm = new Alarm();
        alarm.setId(DbManager.getInstance().findMaxAlarmId() + 1);
        alarm.setHour(mHour);
        alarm.setMinute(mMinute);
        alarm.setMode(mMode);
        alarm.setDurationHour(mDurationHour);
        alarm.setDurationMinute(mDurationMinute);
        DbManager.getInstance().saveAlarm(alarm);

        setSystemAlarm(alarm);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Wakes AlarmReceiver at the next time the alarm's hour and minute come (today if still
     * ahead, else tomorrow). The request code is the alarm id and the intent targets AlarmReceiver,
     * so BookAcitivity's cancel matches this PendingIntent.
     */
    private void setSystemAlarm(Alarm alarm) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(alarm.getHour()));
        calendar.set(Calendar.MINUTE, Integer.valueOf(alarm.getMinute()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("alarmId", alarm.getId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarm.getId(), intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
