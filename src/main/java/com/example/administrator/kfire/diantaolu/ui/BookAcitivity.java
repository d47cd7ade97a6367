/*
 * A screen that lists preset alarms loaded from DbManager, with a back button, an add button and a
 * delete button on each row. The add button opens AddBookActivity for a result with request code
 * 100; on RESULT_OK the list is reloaded from the database and the adapter is refreshed. Deleting
 * asks for confirmation in a TipsDialog, then cancels the matching AlarmManager broadcast, deletes
 * the record through MenuManage and removes it from mAlarmList. BookTimeAdapter reads mAlarmList
 * on every call, so replacing that field and calling notifyDataSetChanged is enough to redraw.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.AlarmReceiver;
import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.bean.Alarm;
import com.example.administrator.kfire.diantaolu.database.DbManager;
import com.example.administrator.kfire.diantaolu.manager.MenuManage;
import com.example.administrator.kfire.diantaolu.ui.widget.TipsDialog;

import java.util.ArrayList;
import java.util.List;

public class BookAcitivity extends AppBaseActivity {
    private Button mLeftBtn, mRightBtn;
    private TextView mTitleView;
    private TipsDialog mTipDialog;
    public ListView mListView;
    /**
     * Never null once initObject has run; each reload replaces the whole list.
     */
    public List<Alarm> mAlarmList;
    public BookTimeAdapter mBookTimeAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_acitivity);

        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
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
        mAlarmList = DbManager.getInstance().findAllAlarm();
        // A null result from the database becomes an empty list so that getCount can call size().
        if (mAlarmList == null) {
            mAlarmList = new ArrayList<>();
        }
        mBookTimeAdapter = new BookTimeAdapter();
    }

    public void initView() {
        mLeftBtn = (Button) findViewById(R.id.btn_left);
        mRightBtn = (Button) findViewById(R.id.btn_right);
        mTitleView = (TextView) findViewById(R.id.tv_middle);
        mListView = (ListView) findViewById(R.id.lv_book);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mRightBtn.setBackgroundResource(R.drawable.btn_add_selector);
        mLeftBtn.setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("预设");
        mListView.setAdapter(mBookTimeAdapter);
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
                Intent intent = new Intent();
                intent.setClass(BookAcitivity.this, AddBookActivity.class);
                // The request code 100 is the one onActivityResult checks.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return reloads; backing out of AddBookActivity leaves the list as it
        // was.
        if (requestCode==100&&resultCode==RESULT_OK){
            mAlarmList = DbManager.getInstance().findAllAlarm();
            if (mAlarmList==null){
                mAlarmList = new ArrayList<>();
            }
            mBookTimeAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private  class ItemOnClickListener implements View.OnClickListener{
        private int localPosition;
        public ItemOnClickListener(){}
        /**
         * Rebinds this same listener to a new row position and returns it, so one instance per row
         * view follows that view as it is recycled.
         */
        public ItemOnClickListener getInstance(int pPosition){
            localPosition = pPosition;
            return this;
        }
        @Override
        public void onClick(View view) {
        }
    }

    private class DelClickListener implements View.OnClickListener {
        private int localPosition;

        public DelClickListener() {
        }

        /**
         * Same rebinding as in ItemOnClickListener: each recycled row updates the position its
         * delete button acts on.
         */
        public DelClickListener getInstance(int pPosition) {
            localPosition = pPosition;
            return this;
        }

        @Override
        public void onClick(View view) {
            String title = "提示";
            String content = "你确定删除此项预设吗？";
            // A new dialog is made on each click and stored in mTipDialog so that both button
            // callbacks can dismiss it.
            mTipDialog = new TipsDialog(BookAcitivity.this,title,content,"确定","取消");
            mTipDialog.setBtnOkClickListener(new TipsDialog.btnOkClickListener() {
                @Override
                public void btnOkClick(View view) {
                    mTipDialog.dismiss();

                    // localPosition is read when the user confirms, so it is the position the row
                    // was last bound to; for a row bound to position 2, element 2 is cancelled and
                    // removed.
                    int alarmId = mAlarmList.get(localPosition).getId();
                    Intent intent = new Intent(BookAcitivity.this, AlarmReceiver.class);
                    // AlarmManager.cancel removes alarms whose PendingIntent matches this one,
                    // meaning the same AlarmReceiver target and the alarm's id as request code.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(BookAcitivity.this, alarmId, intent, 0);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    am.cancel(pendingIntent);
                    // The database delete runs before the list removal because it needs the Alarm
                    // object taken from the list.
                    MenuManage.deleteAlarm(mAlarmList.get(localPosition));
                    // Removing by index shifts later items down; notifyDataSetChanged rebinds the
                    // rows, so their listeners pick up the new positions.
                    mAlarmList.remove(localPosition);
                    mBookTimeAdapter.notifyDataSetChanged();
                }
            });
            mTipDialog.setBtnCancleClickListener(new TipsDialog.btnCancelClickListener() {
                @Override
                public void btnCancelClick(View view) {
                    mTipDialog.dismiss();
                }
            });
            mTipDialog.show();
        }
    }
    private class BookTimeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mAlarmList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlarmList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView= View.inflate(BookAcitivity.this,R.layout.item_book_time,null);
                holder = new ViewHolder();
                holder.mDelBtn = (Button) convertView.findViewById(R.id.btn_del);
                holder.mStartTv = (TextView) convertView.findViewById(R.id.tv_start);
                holder.mModeTv = (TextView) convertView.findViewById(R.id.tv_mode);
                holder.mDurationTv = (TextView) convertView.findViewById(R.id.tv_time_duration);

                // Both listeners are created once per row view and rebound to the current position
                // further down on every getView call.
                holder.mItemOnClickListener = new ItemOnClickListener();
                holder.mDelClickListener = new DelClickListener();

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(holder.mItemOnClickListener.getInstance(position));
            // Hour and minute are joined with ':' as returned; no zero padding is added here.
            holder.mStartTv.setText(mAlarmList.get(position).getHour()+":"+mAlarmList.get(position).getMinute());
            holder.mModeTv.setText(mAlarmList.get(position).getMode());
            holder.mDurationTv.setText(mAlarmList.get(position).getDurationHour()+":"+mAlarmList.get(position).getDurationMinute());
            holder.mDelBtn.setOnClickListener(holder.mDelClickListener.getInstance(position));
            return convertView;
        }

        public class ViewHolder {
            public Button mDelBtn;
            public TextView mStartTv,mModeTv,mDurationTv;
            public ItemOnClickListener mItemOnClickListener;
            public DelClickListener mDelClickListener;
        }
    }

}
