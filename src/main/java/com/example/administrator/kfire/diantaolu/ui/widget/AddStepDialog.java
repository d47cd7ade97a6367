/*
 * Shows a modal panel with a title, one text field and an OK button, tied to a MenuStep that
 * carries a step number. Both constructors resolve the title and button text to strings and call
 * init. init inflates the layout, wires the OK button to the registered listener and creates
 * mMenuStep with the given step. reInit lets the same dialog be reused for another step by
 * replacing mMenuStep and clearing the field. The OK listener is looked up on each click, so it
 * may be set after construction.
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
import com.example.administrator.kfire.diantaolu.bean.MenuStep;

public class AddStepDialog extends Dialog {
  private TextView mTitle;
  private Button mBtnOk;
  private Context mContext;
  private btnOkClickListener mBtnOkClickListener;
  private btnCancelClickListener mBtnCancelClickListener;
  public EditText mEditText;
  private LayoutInflater mInflater;

  public interface btnOkClickListener {
    void btnOkClick(View v);
  }

  public interface btnCancelClickListener {
    void btnCancelClick(View v);
  }

  public AddStepDialog(Context context, String title, String okStr, int step) {
    super(context, R.style.panel);
    this.init(title, okStr, step);
  }

  public AddStepDialog(Context context, int title, int okStr, int step) {
    super(context, R.style.panel);
    Resources res = context.getResources();
    this.init(res.getString(title), res.getString(okStr), step);
  }

  /**
   * Inflates the layout first, so mTitle, mBtnOk and mEditText are non-null before their text,
   * the content view and the click handler are set.
   */
  private void init(String title, String okStr, int step) {
    mContext = getContext();

    mInflater = LayoutInflater.from(mContext);
    View view = mInflater.inflate(
        R.layout.layout_add_step_dialog, null);
    mTitle = (TextView) view.findViewById(R.id.tv_title);
    mBtnOk = (Button) view.findViewById(R.id.btn_ok);

    mEditText = (EditText) view.findViewById(R.id.et_step);
    mTitle.setText(title);
    mBtnOk.setText(okStr);
    setContentView(view);
    setCanceledOnTouchOutside(true);


    // A fresh MenuStep gets only the step number; the text typed into mEditText is not copied into
    // it here.
    mMenuStep = new MenuStep();
    mMenuStep.step = step;

    mBtnOk.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clicks made before setBtnOkClickListener is called do nothing.
        if (mBtnOkClickListener != null) {
          mBtnOkClickListener.btnOkClick(v);
        }

      }
    });
  }

  public MenuStep mMenuStep;

  /**
   * Replaces mMenuStep rather than editing it, so a MenuStep a caller kept from earlier stays
   * unchanged.
   */
  public void reInit(int step) {
    mMenuStep = new MenuStep();
    mMenuStep.step = step;
    mEditText.setText("");
  }

  public void setTipTitleStr(String title) {
    mTitle.setText(title);
  }

  public void setTipOkStr(String content) {
    mBtnOk.setText(content);
  }

  public void setBtnOkClickListener(btnOkClickListener btnOkClickListener) {
    mBtnOkClickListener = btnOkClickListener;
  }

  public void setBtnCancleClickListener(
      btnCancelClickListener btnCancelClickListener) {
    mBtnCancelClickListener = btnCancelClickListener;
  }

  @Override
  public void show() {
    // Calling show while the dialog is already visible is a no-op.
    if (!this.isShowing()) {
      super.show();
    }
  }

}
