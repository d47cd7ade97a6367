/*
 * Builds a dialog that shows a title above a grid of six fixed text labels and reports which label
 * the user taps. Both constructors go through init, which runs findView, initObject, initView and
 * setListen in that order. The order matters: views must be found before initView sets the title
 * and adapter, and the list and adapter from initObject must exist before the grid is given the
 * adapter. A tap sends the label at that grid position to the listener set with
 * setItemClickListen, and nothing happens if no listener is set.
 */
package com.example.administrator.kfire.diantaolu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;

import java.util.ArrayList;

public class ModeDialog extends Dialog
{
	static final String DEFAULT_NUM = "5";
	
	/**
	 * Stays null until setItemClickListen is called, so taps made before then are dropped.
	 */
	private onItemClickListener onItemClickListener;
	
	public Context mContext;
	public LayoutInflater mInflater;

	
	public LinearLayout mFlagOneLl;
	public TextView mFlagTwoTv;
	
	public TextView mTitle;	
	public ArrayList<String> mItemList;
	public GridView mGridView;
    public ModeGridViewAdapter mGridViewAdapter;

	public ModeDialog(Context context, String pTitle) 
	{
		super(context, R.style.panel);
		init(pTitle);
	}

	public ModeDialog(Context context, int pTitle, int pOkText,
			int pCancelText) 
	{
		super(context, R.style.panel);
		// Looks up the title resource id as text so both constructors share the same String-based
		// init.
		init(context.getResources().getString(pTitle));
	}

	public void init(String pTitle) 
	{
		findView();
		initObject();
		initView(pTitle);
		setListen();
	}

	public void findView() 
	{
	    mContext = getContext();
	    mInflater = LayoutInflater.from(mContext);
		
		// Inflated without a parent; setContentView below attaches it as the dialog's whole
		// content.
		View view = mInflater.inflate(R.layout.layout_mode_dialog, null);
		
		mTitle     = (TextView) view.findViewById(R.id.tv_title);
		mGridView  = (GridView) view.findViewById(R.id.gv_table);
		
		setContentView(view);
		// Lets a tap outside the dialog dismiss it.
		setCanceledOnTouchOutside(true);
	}

	public void initObject() 
	{
		mItemList = new ArrayList<String>();
		mItemList.add("火锅");
		mItemList.add("爆炒");
		mItemList.add("蒸煮");
		mItemList.add("煲汤");
		mItemList.add("烧水");
		mItemList.add("烧烤");
		
		// The adapter reads mItemList directly, so the list has to be filled before the grid asks
		// for its count.
		mGridViewAdapter = new ModeGridViewAdapter();
	}

	public void initView(String pTitle) 
	{
		mTitle.setText(pTitle);
		
		mGridView.setAdapter(mGridViewAdapter);
	}

	public void setListen() 
	{
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) 
			{
				if(onItemClickListener != null)
				{
					// The position can index mItemList directly because getView fills cells in
					// list order, so cell 2 shows and reports the third label.
					onItemClickListener.onClickListener(mItemList.get(position));
				}
			}
		});
		
	}
	
	/**
	 * Changes the title after construction, replacing the text set by init.
	 */
	public void setTipTitleStr(String pStr)
	{
		mTitle.setText(pStr);
	}
	
	@Override
	public void show() 
	{
		// Calls the base show only while the dialog is hidden, so calling show again on a visible
		// dialog does nothing.
		if(!isShowing())
		{
			super.show();
		}
	}
	
	
	/**
	 * Inner class, so it reads the dialog's mItemList and mContext instead of holding its own
	 * copies.
	 */
	public class ModeGridViewAdapter extends BaseAdapter
	{
		ModeGridViewAdapter()
		{
		}

		public class ViewHold
		{
			TextView mTextView;
		}
		
		@Override
		public int getCount() 
		{
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) 
		{
			ViewHold holder = null;
			
			// A recycled cell carries its holder in the tag, so findViewById runs only once for
			// each newly inflated cell.
			if(view == null)
			{
				holder = new ViewHold();
				view = View.inflate(mContext, R.layout.item_gridview_layout, null);
				
				holder.mTextView = (TextView) view.findViewById(R.id.btn_item);
				
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHold) view.getTag();
			}
			
			//设置数据
			holder.mTextView.setText(mItemList.get(position));
			
			return view;
		}
	}
	
    public void setItemClickListen(onItemClickListener pOnItemClickListener)
    {
    	onItemClickListener = pOnItemClickListener;
    }
    
    public static interface onItemClickListener    
    { 
    	void onClickListener(String pText);
    }  
	
	public static interface btnOkClickListener 
	{
		void btnOkClick(View view);
	}

	public static interface btnCancelClickListener 
	{
		void btnCancelClick(View view);
	}
}
