/*
 * Shows a titled panel holding a ListView of strings and reports which row the user tapped. init
 * runs four steps in order: findView inflates the layout and sets it as content, initObject
 * creates the adapter, initView sets the title and attaches the adapter, and setListen forwards
 * item clicks. The adapter reads the caller's mItemList directly, so the list must be non-null,
 * and later edits to it show only once the list is redrawn. Item clicks reach the listener set
 * through setItemClickListen, which is looked up at click time.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;

import java.util.ArrayList;

public class ApDialog extends Dialog {
  static final String DEFAULT_NUM = "5";

  public interface btnOkClickListener {
    void btnOkClick(View v);
  }

  public interface onItemClickListener {
    void onClickListener(int position);
  }

  public interface btnCancelClickListener {
    void btnCancelClick(View v);
  }

  public LinearLayout mFlagOneLl;
  public TextView mTitle, mFlagTwoTv;
  public Context mContext;
  public LayoutInflater mInflater;

  public ListView mListView;

  public ArrayList<String> mItemList;
  public ApLListViewAdapter mApLListViewAdapter;

  public ApDialog(Context context, String title, ArrayList<String> list) {
    super(context, R.style.panel);
    this.mItemList = list;
    this.init(title);
  }

  public ApDialog(Context context, int title, int okStr, int cancelStr, ArrayList<String> list) {
    super(context, R.style.panel);
    Resources res = context.getResources();

    this.mItemList = list;
    this.init(res.getString(title));
  }

  /**
   * findView must run first, since initView and setListen use the mTitle and mListView it assigns.
   */
  public void init(String title) {
    findView();
    initObject();
    initView(title);
    setListen();
  }

  public void findView() {
    mContext = getContext();

    mInflater = LayoutInflater.from(mContext);
    View view = mInflater.inflate(
        R.layout.layout_ap_dialog, null);

    mTitle = (TextView) view.findViewById(R.id.tv_title);
    mListView = (ListView) view.findViewById(R.id.lv_ap);

    setContentView(view);
    setCanceledOnTouchOutside(true);
  }

  public void initObject() {
    mApLListViewAdapter = new ApLListViewAdapter();
  }

  public void initView(String title) {
    mTitle.setText(title);
    mListView.setAdapter(mApLListViewAdapter);
  }

  public void setListen() {


    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the list position unchanged, so the caller can use it to index mItemList
        // directly.
        if (onItemClickListener != null) {
          onItemClickListener.onClickListener(position);
        }
      }
    });
  }

  public void setTipTitleStr(String content) {
    mTitle.setText(content);
  }


  public class ApLListViewAdapter extends BaseAdapter {
    public class ViewHold {
      TextView mTextView;

    }

    ApLListViewAdapter() {
    }

    @Override
    public int getCount() {
      // The row count follows mItemList's current size; a null list would throw here.
      return mItemList.size();
    }

    @Override
    public Object getItem(int i) {
      return null;
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
      // Rows are recycled: a new row is inflated only when convertView is null, and its TextView
      // is kept in a ViewHold tag so reused rows skip findViewById.
      ViewHold viewHolder;
      if (convertView == null) {
        viewHolder = new ViewHold();
        convertView = View.inflate(mContext,
            R.layout.item_ap_layout, null);

        viewHolder.mTextView = (TextView) convertView
            .findViewById(R.id.tv_ap);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHold) convertView.getTag();
      }
      // Each row shows the string at the same index in mItemList, e.g. position 2 shows
      // mItemList.get(2).
      viewHolder.mTextView.setText(mItemList.get(position));
      return convertView;
    }
  }


  @Override
  public void show() {
    // Repeated show calls while the dialog is visible do nothing.
    if (!this.isShowing()) {
      super.show();
    }
  }


  private onItemClickListener onItemClickListener;

  public void setItemClickListen(onItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }
}
