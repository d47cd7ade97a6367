/*
 * A drop-down selector built on a RelativeLayout: it inflates a label, a drop button and an arrow
 * into itself, plus a separate ListView that is later shown inside a PopupWindow anchored under
 * the label. setList supplies the names, shows or hides the arrow and refreshes the adapter, which
 * reads mNameList directly. The popup is created on the first click of the drop button that finds
 * a non-empty list, and each click after that toggles it. Row taps go to the listener set through
 * setItemClickListen, with the row view and its position. Nothing in this class writes the label's
 * text.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.manager.ReleaseManager;

import java.util.List;

public class AppSpinner extends RelativeLayout {
    private static final String TAG = "AppSpinner";
    public TextView mTextView;
    public List<String> mNameList;
    public Context mContext;
    public ContentAdapter mContentAdapter;
    public ListView mListView;
    public PopupWindow mPopupWindow;
    public LinearLayout mDropDownBtn;
    public ImageView mArrowImage;
    public RelativeLayout mRlAll;
    public itemClickListener mItemClickListen;

    public AppSpinner(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AppSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public AppSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * The order matters: findView fills mListView and mDropDownBtn, initObject creates the
     * adapter, and initView and setListen then use all of them, so any other order would meet null
     * fields.
     */
    public void init() {
        findView();
        initObject();
        initView();
        setListen();
    }

    public void findView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing this as the root attaches the layout's children to this view, which is why the
        // findViewById calls below can be made on this.
        View view = inflater.inflate(R.layout.layout_myspinner, this);
        mTextView = (TextView) view.findViewById(R.id.tv_name);

        mRlAll = (RelativeLayout) findViewById(R.id.rl_all_spinner);
        mDropDownBtn = (LinearLayout) findViewById(R.id.ll_drop_btn);
        mArrowImage = (ImageView) findViewById(R.id.btn_drop_image);

        LayoutInflater listInflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the list is not part of the spinner itself; only mListView
        // is later handed to the PopupWindow as its content.
        View listLayout = listInflater.inflate(R.layout.layout_spinner_listview, null);
        mListView = (ListView) listLayout.findViewById(R.id.dish_type_lv);

    }

    public void initObject() {
        mContentAdapter = new ContentAdapter();

    }

    public void initView() {
        mListView.setAdapter(mContentAdapter);
    }

    public void setListen() {
        mDropDownBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ReleaseManager.printLog(TAG, "==========mDropDownBtn_onClick==========");
                // Clicks are ignored while the list is null or empty, so the popup never opens
                // with no rows.
                if (mNameList != null && mNameList.size() > 0) {
                    // The popup is built once, and its width is mRlAll's width at that first
                    // click; later size changes of the spinner do not resize it.
                    if (mPopupWindow == null) {
                        double width = ((View) mTextView.getParent()).getWidth();
                        ReleaseManager.printLog(TAG, "==========getWidth"+String.valueOf(width)+"==========");
                        mPopupWindow = new PopupWindow(mListView, mRlAll.getWidth(),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        mPopupWindow.setFocusable(true);
                        // A non-null background, together with focusable and outside-touchable,
                        // lets a tap outside the popup close it.
                        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        mPopupWindow.setOutsideTouchable(true);
                    }
                    changePop();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The listener is optional, and nothing here closes the popup after a row tap.
                if (mItemClickListen != null) {
                    mItemClickListen.onItemClickListener(view, position);
                }
            }
        });
    }

    public void showPop() {
        // Usable only after a drop-button click has created mPopupWindow.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mTextView);
        }
    }

    public void dismissPop() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Toggles the popup: it opens under the label when hidden and closes when shown.
     */
    public void changePop() {
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mTextView);
        } else {
            mPopupWindow.dismiss();
        }
    }

    public void setList(List<String> params) {
        // Keeps the caller's list reference, so later changes to that list appear after the next
        // notifyDataSetChanged.
        mNameList = params;

        if (params == null || params.isEmpty()) {

            // INVISIBLE keeps the arrow's space in the layout, so the row does not shift when the
            // list becomes empty.
            mArrowImage.setVisibility(INVISIBLE);

        } else {

            mArrowImage.setVisibility(VISIBLE);

        }
        mContentAdapter.notifyDataSetChanged();
    }

    public void setItemClickListen(itemClickListener pItemClickListener) {
        mItemClickListen = pItemClickListener;
    }

    public interface itemClickListener{
        void onItemClickListener(View view,final int position);
    }
    public class ContentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mNameList != null ? mNameList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the end instead of throwing.
            return (mNameList != null && mNameList.size() > position) ? mNameList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Rows are inflated only when no recycled view is given; recycled ones carry their
            // Holder in the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_spinner, null);
                holder.mUseTextView = (TextView) convertView.findViewById(R.id.tv_use_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // A row whose position is past the current list keeps whatever text it had before.
            if (holder != null && mNameList != null && mNameList.size() > position) {
                holder.mUseTextView.setText(mNameList.get(position));
            }
            return convertView;
        }
        class Holder{
            TextView mUseTextView;
        }
    }
}
