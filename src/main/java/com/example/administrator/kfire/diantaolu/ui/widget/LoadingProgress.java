/*
 * Wraps a ProgressDialog that shows a custom loading layout with a message, either the title given
 * at construction or one passed per call, and hides it again with progressDismiss.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;

public class LoadingProgress {
  public ProgressDialog progressDialog = null;
  public String mTitle;

  public LoadingProgress(Activity activity, String title) {

    mTitle = title;
    progressDialog = new ProgressDialog(
        activity);
    // Touches outside do not close the dialog; only progressDismiss or the back key can.
    progressDialog.setCanceledOnTouchOutside(false);

  }
public  LoadingProgress(Context context, String title) {
    mTitle = title;
    progressDialog = new ProgressDialog(context);
    progressDialog.setCanceledOnTouchOutside(false);
  }

  // 显示提示框
  public void showProgressDialog() {

    if (!progressDialog.isShowing()) {
      View contentView = View.inflate(progressDialog.getContext(),
          R.layout.layout_loading_data, null);
      TextView tvTip = (TextView) contentView.findViewById(R.id.tv_msg);
      tvTip.setText(mTitle);
      // show runs before setContentView so that this layout replaces the ProgressDialog's own
      // content, which is set when the dialog is first created inside show.
      progressDialog.show();
      progressDialog.setContentView(contentView);

    }
  }public void showProgressDialog(String title) {

    // Does nothing while the dialog is already visible, so an open dialog keeps its old message.
    if (progressDialog!=null&&!progressDialog.isShowing()) {
      View contentView = View.inflate(progressDialog.getContext(),
          R.layout.layout_loading_data, null);
      TextView tvTip = (TextView) contentView.findViewById(R.id.tv_msg);
      tvTip.setText(title);
      progressDialog.show();
      progressDialog.setContentView(contentView);

    }
  }
  public void progressDismiss() {
    if(progressDialog!=null&&progressDialog.isShowing())
      progressDialog.dismiss();
  }
}
