/*
 * Shows an about screen with a back-only title bar, a contact block that opens the phone dialer
 * with the shown number, and a styled link that opens a web page. onCreate inflates the layout,
 * then init runs four setup steps in a fixed order. initView must find the views before initListen
 * attaches handlers to them, or the listeners would be set on null fields.
 */
package com.example.administrator.kfire.diantaolu.ui.Setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.ui.AppBaseActivity;
import com.example.administrator.kfire.diantaolu.util.NotificationUtil;

public class AboutUsActivity extends AppBaseActivity {

    private static final String KFIRE_LINK = "http://www.vendor.example";
    private static final String TTAI_LINK = "http://www.product.example";

    private TextView mTelPhoneTv;
    private TextView mKfireNetTv;
    private TextView mTtaiNetTv;
    private Button mLeftBtn;
    private Button mRightBtn;
    private TextView mTitleView;
    private LinearLayout mLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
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

    /**
     * init Object
     */
    public void initObject(){}

    /**
     * init view
     */
    public void initView() {
        mLeftBtn = (Button)findViewById(R.id.btn_left);
        mRightBtn = (Button)findViewById(R.id.btn_right);
        mTitleView = (TextView)findViewById(R.id.tv_middle);

        mLeftBtn.setBackgroundResource(R.drawable.btn_back_selector);
        mLinearLayout = (LinearLayout)findViewById(R.id.contact_us);

        mRightBtn.setVisibility(View.GONE);
        mLeftBtn.setVisibility(View.VISIBLE);
        mTitleView.setText("关于我们");
        mTelPhoneTv = (TextView)findViewById(R.id.my_telephone);
        mTtaiNetTv = (TextView)findViewById(R.id.more_about_ttai);

        // The link text gets two spans over its whole length. The blue colour uses
        // EXCLUSIVE_INCLUSIVE, so text inserted at its end would also be coloured. The underline
        // uses EXCLUSIVE_EXCLUSIVE, so it would not stretch.
        SpannableString sp = new SpannableString(TTAI_LINK);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_blue_bg)), 0, TTAI_LINK.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        UnderlineSpan span = new UnderlineSpan();
        sp.setSpan(span, 0, TTAI_LINK.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTtaiNetTv.setText(sp);
    }

    /**
     * init listen
     */
    public void initListen() {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The whole contact layout is the click target, not only the number's TextView.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from the TextView when tapped, so whatever text the layout
                // holds is dialed; for example, the text 123 builds the URI tel:123. The DIAL
                // action only fills in the dialer and places no call.
                Uri uri = Uri.parse(String.format("tel:%s", mTelPhoneTv.getText().toString()));
                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                        uri);
                startActivity(phoneIntent);
            }
        });
        mTtaiNetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(TTAI_LINK);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws when no installed app handles the VIEW intent. The catch
                // turns that into a notice instead of a crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    NotificationUtil.showNotification("你还没安装浏览器哟");
                    e.printStackTrace();
                }
            }
        });
    }
}
