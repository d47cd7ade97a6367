/*
 * Shows a control panel with a RoundView dial, add and subtract buttons, and three selectable rows
 * whose icons mark which of three in/out states is active. All state comes from the shared
 * DianTaoLuApplication hardware status, read through getInOutStatus and getStrong; the dialog
 * itself stores no level. init runs findView, initObject, initView and setListen in that order,
 * and initView only sets the title and the three icons. The owner must call refresh to redraw the
 * dial and button backgrounds from the current status. The click handlers only forward to
 * caller-set listeners and, for the three rows, move the icon highlight.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.app.DianTaoLuApplication;

public class FireDialog extends Dialog {
  public TextView mTitle;
  public LinearLayout mAllLl, mInLl, mOutLl;
  public ImageView mInView, mOutView, mAllView;
  public Button mAddBtn, mSubBtn;
  public btnAddClickListener mBtnAddClickListener;
  public btnAllClickListener mBtnAllClickListener;
  public btnSubClickListener mBtnSubClickListener;
  public btnInClickListener mBtnInClickListener;
  public btnOutClickListener mBtnOutClickListener;
  public Context mContext;
  public LayoutInflater mInflater;

  public RoundView mRoundView;

  public interface btnAddClickListener {
    void btnAddClick(View v);
  }
  public interface btnAllClickListener {
    void btnAllClick(View v);
  }
  public interface btnSubClickListener {
    void btnSubClick(View v);
  }
  public interface btnInClickListener {
    void btnInClick(View v);
  }
  public interface btnOutClickListener {
    void btnOutClick(View v);
  }

  public FireDialog(Context context, String title, String okStr, String cancelStr) {
    super(context, R.style.panel);
    this.init(title, okStr, cancelStr);
  }

  public FireDialog(Context context, int title, int okStr, int cancelStr) {
    super(context, R.style.panel);
    Resources res = context.getResources();
    this.init(res.getString(title), res.getString(okStr), res.getString(cancelStr));
  }

  public void init(String title, String okStr, String cancelStr) {
    findView();
    initObject();
    initView(title, okStr, cancelStr);
    setListen();
  }

  public void findView() {
    mContext = getContext();

    mInflater = LayoutInflater.from(mContext);
    View view = mInflater.inflate(
        R.layout.layout_fire_dialog, null);

    mTitle = (TextView) view.findViewById(R.id.tv_title);
    // These lookups must precede initView, refresh and setListen, which all use the fields set
    // here without null checks.
    mRoundView = (RoundView)view.findViewById(R.id.rv);
    mAddBtn = (Button) view.findViewById(R.id.btn_add);
    mSubBtn = (Button) view.findViewById(R.id.btn_sub);
    mInLl = (LinearLayout) view.findViewById(R.id.ll_in);
    mOutLl = (LinearLayout) view.findViewById(R.id.ll_out);
    mAllLl = (LinearLayout) view.findViewById(R.id.ll_all);

    mInView = (ImageView) view.findViewById(R.id.iv_in);
    mOutView = (ImageView) view.findViewById(R.id.iv_out);
    mAllView = (ImageView) view.findViewById(R.id.iv_all);

    setContentView(view);
    setCanceledOnTouchOutside(true);
  }

  public void initObject(){

  }
  public void initView(String title,String okStr, String cancelStr) {
    mTitle.setText(title);
    // Status 0 highlights the all row, 1 the in row and 2 the out row; any other value leaves the
    // icons as the layout defines them.
    if (DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getInOutStatus() == 0){
        mAllView.setImageResource(R.drawable.focus);
      mInView.setImageResource(R.drawable.focus_n);
        mOutView.setImageResource(R.drawable.focus_n);

    }   else if (DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getInOutStatus() == 1){
      mAllView.setImageResource(R.drawable.focus_n);
      mInView.setImageResource(R.drawable.focus);
      mOutView.setImageResource(R.drawable.focus_n);

    } else if (DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getInOutStatus() == 2){
      mAllView.setImageResource(R.drawable.focus_n);
      mInView.setImageResource(R.drawable.focus_n);
      mOutView.setImageResource(R.drawable.focus);

    }



  }

  /**
   * Reads the status afresh on each call, so the dialog reflects hardware changes only when this
   * method runs.
   */
  public void refresh(){
    // Status 0 gives the dial a range up to 2200 and any other status up to 1100; the same split
    // sets the button limits below.
    if(DianTaoLuApplication.mHardApi.mHardStatus.getInOutStatus() == 0){
      mRoundView.setMax(2200);
    } else{
      mRoundView.setMax(1100);
    }
    // The strength drives both the label, e.g. 800 becomes "800W", and the dial progress, so 800
    // under status 1 fills 800 of 1100.
    mRoundView.setFireTv(String.valueOf(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong())+"W");
    mRoundView.setWayTv(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getModeStr());
    mRoundView.setProgress(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong());
    // Forces the dial to redraw after its max, labels and progress have changed.
    mRoundView.invalidate();
    // Repeats initView's icon choice so the highlight follows status changes between calls; a
    // status outside 0 to 2 still got max 1100 above but leaves the icons and buttons unchanged.
    if (DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getInOutStatus() == 0){
      mAllView.setImageResource(R.drawable.focus);
      mInView.setImageResource(R.drawable.focus_n);
      mOutView.setImageResource(R.drawable.focus_n);

      // At or below 200, subtract gets the sub_n background while add keeps its selector; at or
      // above 2200, add gets add_n; in between, both use their selectors. E.g. strength 150 gives
      // subtract sub_n, and 1500 leaves both on their selectors.
      if(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong() <=200){
        mSubBtn.setBackgroundResource(R.drawable.sub_n);
        mAddBtn.setBackgroundResource(R.drawable.btn_add_fire_selector);

      }else if(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong() >=2200){
        mAddBtn.setBackgroundResource(R.drawable.add_n);
        mSubBtn.setBackgroundResource(R.drawable.btn_sub_fire_selector);

      }else{
        mSubBtn.setBackgroundResource(R.drawable.btn_sub_fire_selector);
        mAddBtn.setBackgroundResource(R.drawable.btn_add_fire_selector);
      }

    }   else if (DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getInOutStatus() == 1){
      mAllView.setImageResource(R.drawable.focus_n);
      mInView.setImageResource(R.drawable.focus);
      mOutView.setImageResource(R.drawable.focus_n);
      // Status 1 uses half the range of status 0, with a lower limit of 100 and an upper limit of
      // 1100, so strength 150 leaves both buttons on their selectors here but not under status 0.
      if(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong() <=100){
        mSubBtn.setBackgroundResource(R.drawable.sub_n);
        mAddBtn.setBackgroundResource(R.drawable.btn_add_fire_selector);

      }else if(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong() >=1100){
        mAddBtn.setBackgroundResource(R.drawable.add_n);
        mSubBtn.setBackgroundResource(R.drawable.btn_sub_fire_selector);

      }else{
        mSubBtn.setBackgroundResource(R.drawable.btn_sub_fire_selector);
        mAddBtn.setBackgroundResource(R.drawable.btn_add_fire_selector);
      }
    } else if (DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getInOutStatus() == 2){
      mAllView.setImageResource(R.drawable.focus_n);
      mInView.setImageResource(R.drawable.focus_n);
      mOutView.setImageResource(R.drawable.focus);
      // Status 2 uses the same 100 and 1100 limits as status 1.
      if(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong() <=100){
        mSubBtn.setBackgroundResource(R.drawable.sub_n);
        mAddBtn.setBackgroundResource(R.drawable.btn_add_fire_selector);

      }else if(DianTaoLuApplication.getInstance().mHardApi.mHardStatus.getStrong() >=1100){
        mAddBtn.setBackgroundResource(R.drawable.add_n);
        mSubBtn.setBackgroundResource(R.drawable.btn_sub_fire_selector);

      }else{
        mSubBtn.setBackgroundResource(R.drawable.btn_sub_fire_selector);
        mAddBtn.setBackgroundResource(R.drawable.btn_add_fire_selector);
      }

    }

  }

  public void setListen() {
    mAddBtn.setOnClickListener(new View.OnClickListener() {


      @Override
      public void onClick(View v) {
        // Add and subtract only forward the click; the dial and button backgrounds change only
        // through refresh.
        if(mBtnAddClickListener!=null){
          mBtnAddClickListener.btnAddClick(v);
        }
      }
    });

    mSubBtn.setOnClickListener(new View.OnClickListener() {


      @Override
      public void onClick(View v) {
        if(mBtnSubClickListener!=null){
          mBtnSubClickListener.btnSubClick(v);
        }
      }
    });
    mInLl.setOnClickListener(new View.OnClickListener() {


      @Override
      public void onClick(View v) {
        // The highlight moves only when a listener is set, and it moves at once rather than
        // waiting for the status to change; a later refresh resets it from the status.
        if(mBtnInClickListener!=null){
          mBtnInClickListener.btnInClick(v);
          mInView.setImageResource(R.drawable.focus);
          mOutView.setImageResource(R.drawable.focus_n);
          mAllView.setImageResource(R.drawable.focus_n);


        }
      }
    });

    mOutLl.setOnClickListener(new View.OnClickListener() {


      @Override
      public void onClick(View v) {
        if(mBtnOutClickListener!=null){
          mBtnOutClickListener.btnOutClick(v);
          mInView.setImageResource(R.drawable.focus_n);
          mOutView.setImageResource(R.drawable.focus);
          mAllView.setImageResource(R.drawable.focus_n);

        }
      }
    });

    mAllLl.setOnClickListener(new View.OnClickListener() {


      @Override
      public void onClick(View v) {
        if(mBtnAllClickListener!=null){
          mBtnAllClickListener.btnAllClick(v);
          mInView.setImageResource(R.drawable.focus_n);
          mOutView.setImageResource(R.drawable.focus_n);
          mAllView.setImageResource(R.drawable.focus);
        }
      }
    });
  }



  public void setTipTitleStr(String content) {
    mTitle.setText(content);
  }
  public void setBtnAddClickListener(btnAddClickListener btnAddClickListener) {
    mBtnAddClickListener = btnAddClickListener;
  }

  public void setBtnSubClickListener(
          btnSubClickListener btnSubClickListener) {
    mBtnSubClickListener = btnSubClickListener;
  }
  public void setBtnInClickListener(
          btnInClickListener btnInClickListener) {
    mBtnInClickListener = btnInClickListener;
  }
  public void setBtnOutClickListener(
          btnOutClickListener btnOutClickListener) {
    mBtnOutClickListener = btnOutClickListener;
  }
  public void setBtnAllClickListener(
          btnAllClickListener btnAllClickListener) {
    mBtnAllClickListener = btnAllClickListener;
  }

  @Override
  public void show() {
    if (!this.isShowing()) {
      // Repeated show calls while the dialog is visible do nothing.
      super.show();
    }
  }

}
