/*
 * Shows a panel for choosing an entry from an AppSpinner and typing text into an EditText, with OK
 * and cancel buttons. init inflates the layout, takes mWifiTv as the spinner's own TextView, and
 * sets the button labels. It then wires three listeners, each forwarding to a caller-set callback
 * only when one is registered. Choosing a spinner item writes its name into the spinner text,
 * closes the popup and then notifies the spinner callback, so by the time the callback runs
 * mWifiTv already holds the chosen name.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.ui.AppSpinner;

public class ConnectDialog extends Dialog {
  private Button mBtnCancle, mBtnOk;
  private Context mContext;
  private btnOkClickListener mBtnOkClickListener;
  private btnCancelClickListener mBtnCancelClickListener;
  public AppSpinner mMySpinner;
  private LayoutInflater mInflater;
  public EditText mWifiPwdEt;
  public TextView mWifiTv;
  private spinnerClickListener mSpinnerClickListener;

  public interface btnOkClickListener {
    void btnOkClick(View v);
  }

  public interface spinnerClickListener {
    void spinnerClick(View v);
  }

  public interface btnCancelClickListener {
    void btnCancelClick(View v);
  }

  public ConnectDialog(Context context, String content, String okStr, String cancelStr) {
    super(context, R.style.panel);
    this.init(content, okStr, cancelStr);
  }

  public ConnectDialog(Context context, int content, int okStr, int cancelStr) {
    super(context, R.style.panel);
    Resources res = context.getResources();
    this.init(res.getString(content), res.getString(okStr), res.getString(cancelStr));
  }

  private void init(String content, String okStr, String cancelStr) {
    mContext = getContext();


    mInflater = LayoutInflater.from(mContext);
    View view = mInflater.inflate(
        R.layout.layout_connect_dialog, null);
    mMySpinner = (AppSpinner) view.findViewById(R.id.sp_wifi);
    mWifiPwdEt = (EditText) view.findViewById(R.id.et_pwd);
    // mWifiTv refers to the same TextView object as mMySpinner.mTextView, so text set by the
    // spinner item handler is visible through it.
    mWifiTv = mMySpinner.mTextView;
    mBtnOk = (Button) view.findViewById(R.id.btn_ok);
    mBtnOk.setText(okStr);
    mBtnCancle = (Button) view.findViewById(R.id.btn_cancel);
    mBtnCancle.setText(cancelStr);
    setContentView(view);
    setCanceledOnTouchOutside(true);

    mBtnOk.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mBtnOkClickListener != null) {
          mBtnOkClickListener.btnOkClick(v);
        }

      }
    });

    mBtnCancle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mBtnCancelClickListener != null) {
          mBtnCancelClickListener.btnCancelClick(v);
        }

      }
    });

    mMySpinner.setItemClickListen(new AppSpinner.itemClickListener() {
      @Override
      public void onItemClickListener(View v, int position) {
        // The name is read from mNameList by the clicked position, e.g. position 0 shows
        // mNameList.get(0); the popup is closed before the caller is notified.
        mMySpinner.mTextView.setText(mMySpinner.mNameList.get(position));

        mMySpinner.dismissPop();

        // The caller is told only after the text is updated, so it can read mWifiTv to get the new
        // choice.
        if(mSpinnerClickListener!=null){
          mSpinnerClickListener.spinnerClick(v);
        }
      }
    });


  }


  public void setTipOkStr(String content) {
    mBtnOk.setText(content);
  }

  public void setTipCancelStr(String content) {
    mBtnCancle.setText(content);
  }

  public void setBtnOkClickListener(btnOkClickListener btnOkClickListener) {
    mBtnOkClickListener = btnOkClickListener;
  }

  public void setBtnCancleClickListener(
      btnCancelClickListener btnCancelClickListener) {
    mBtnCancelClickListener = btnCancelClickListener;
  }

  public void setBtnSpinnerClick(
      spinnerClickListener spinnerClickListener) {
    mSpinnerClickListener = spinnerClickListener;
  }

  @Override
  public void show() {
    // Skips super.show when the dialog is already visible, so repeated calls are harmless.
    if (!this.isShowing()) {
      super.show();
    }
  }

}
