/*
 * A confirmation dialog with a message, an OK button and a cancel button, each of which passes its
 * click to a separately registered listener. The three-argument string and resource-id
 * constructors use the single-message layout. The four-argument string constructor uses a second
 * layout that also fills a second text view. Both init variants inflate a layout, set the texts,
 * install the view and wire both buttons. The listener fields are read at click time, so they can
 * be set before or after construction. Neither button dismisses the dialog itself.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;

public class TipsDialog extends Dialog {

    private Context mContext;
    private LayoutInflater mInflater;

    private btnOkClickListener mBtnOkClickListener;
    private btnCancelClickListener mBtnCancelClickListener;

    private TextView mContent;
    private TextView mContentNew;
    private Button mBtnOk;
    private Button mBtnCancle;

    /**
     * pTitle is shown as the dialog's main message text, not as a separate title.
     */
    public TipsDialog(Context context, String pTitle, String pOkText, String pCancelText) {
        super(context, R.style.panel);
        init(pTitle, pOkText, pCancelText);
    }


    public TipsDialog(Context context, String pTitle, String pContentNew, String pOkText, String pCancelText) {
        super(context, R.style.panel);
        init(pTitle, pContentNew, pOkText, pCancelText);
    }

    public TipsDialog(Context context, int pTitle, int pOkText, int pCancelText) {
        super(context, R.style.panel);
        init(context.getResources().getString(pTitle), context.getResources().getString(pOkText), context.getResources().getString(pCancelText));
    }

    /**
     * Builds the single-message layout. mContentNew stays null on this path, and no method here
     * touches it.
     */
    private void init(String pTitle, String pOkText, String pCancelText) {
        mContext = getContext();
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.layout_tips_dialog, null);

        mContent = (TextView) view.findViewById(R.id.content);
        mContent.setText(pTitle);

        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnOk.setText(pOkText);

        mBtnCancle = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCancle.setText(pCancelText);

        setContentView(view);
        setCanceledOnTouchOutside(true);

        // The null check makes an OK click with no registered listener do nothing.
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

    /**
     * Differs from the three-text init only in the inflated layout and the extra content_new text.
     * Both layouts must define the content, btn_ok and btn_cancel ids.
     */
    private void init(String pTitle, String pContentNew, String pOkText, String pCancelText) {
        mContext = getContext();
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.layout_tips_dialog_new, null);

        mContent = (TextView) view.findViewById(R.id.content);
        mContent.setText(pTitle);

        mContentNew = (TextView) view.findViewById(R.id.content_new);
        mContentNew.setText(pContentNew);

        mBtnOk = (Button) view.findViewById(R.id.btn_ok);
        mBtnOk.setText(pOkText);

        mBtnCancle = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCancle.setText(pCancelText);

        setContentView(view);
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


    /**
     * Replaces only the main message. No setter here changes the second text of the four-text
     * layout.
     */
    public void setTipTitleStr(String pStr) {
        mContent.setText(pStr);
    }

    public void setTipOkStr(String pStr) {
        mBtnOk.setText(pStr);
    }

    public void setTipCancelStr(String pStr) {
        mBtnCancle.setText(pStr);
    }

    public void setBtnOkClickListener(btnOkClickListener listener) {
        this.mBtnOkClickListener = listener;
    }

    public void setBtnCancleClickListener(btnCancelClickListener listener) {
        this.mBtnCancelClickListener = listener;
    }

    /**
     * Skips super.show while the dialog is already visible, so repeated show calls do not stack.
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
