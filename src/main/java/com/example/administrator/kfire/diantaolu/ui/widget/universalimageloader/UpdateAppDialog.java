package com.example.administrator.kfire.diantaolu.ui.widget.universalimageloader;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;

/**
 * Dialog offering an app update: a title, the update notes and OK / cancel buttons. Button clicks
 * only forward to the listeners, and dismissing is left to them.
 */
public class UpdateAppDialog extends Dialog {

    private Context mContext;
    private LayoutInflater mInflater;

    private btnOkClickListener mBtnOkClickListener;
    private btnCancelClickListener mBtnCancelClickListener;

    private TextView mTitle;
    private TextView mContent;
    private Button mBtnOk;
    private Button mBtnCancle;

    public UpdateAppDialog(Context paramContext, String pTitle, String pContent, String pOkText, String pCancelText) {
        super(paramContext, R.style.panel);
        init(pTitle, pContent, pOkText, pCancelText);
    }

    private void init(String pTitle, String pContent, String pOkText, String pCancelText) {
        mContext = getContext();
        mInflater = LayoutInflater.from(mContext);
        View localView = mInflater.inflate(R.layout.layout_update_app_dialog, null);

        mTitle = (TextView) localView.findViewById(R.id.tv_title);
        mTitle.setText(pTitle);

        mContent = (TextView) localView.findViewById(R.id.content);
        mContent.setText(pContent);

        mBtnOk = (Button) localView.findViewById(R.id.btn_ok);
        mBtnOk.setText(pOkText);

        mBtnCancle = (Button) localView.findViewById(R.id.btn_cancel);
        mBtnCancle.setText(pCancelText);

        setContentView(localView);
        setCanceledOnTouchOutside(true);

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBtnOkClickListener != null) {
                    mBtnOkClickListener.btnOkClick(view);
                }
            }
        });

        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBtnCancelClickListener != null) {
                    mBtnCancelClickListener.btnCancelClick(view);
                }
            }
        });
    }

    public void setBtnOkClickListener(btnOkClickListener paramOnItemClickListener) {
        this.mBtnOkClickListener = paramOnItemClickListener;
    }

    /**
     * Spelled as AppUpdateManage calls it.
     */
    public void setBtnCnaceClickListener(btnCancelClickListener paramOnItemClickListener) {
        this.mBtnCancelClickListener = paramOnItemClickListener;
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

    public interface btnCancelClickListener {
        public void btnCancelClick(View view);
    }
}
