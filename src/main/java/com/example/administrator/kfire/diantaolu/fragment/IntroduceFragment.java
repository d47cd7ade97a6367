/*
 * Shows one of three introduction pages, each an image with a caption, picked by the page index.
 * The index is set through initContent before the fragment is added, kept in its arguments and
 * restored in onCreate, then read when the view is built. Only the last page reacts to a tap: it
 * opens MainActivity and closes the hosting activity.
 */
package com.example.administrator.kfire.diantaolu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.ui.MainActivity;

public class IntroduceFragment extends Fragment {
    public ImageView mImageView;
    public TextView mTv;
    public Activity mContext;

    /**
     * Page index: 0 and 1 pick the first two pages, and any other value, negative ones included,
     * picks the last page; it stays 0 until initContent is called.
     */
    public int position;

    public static IntroduceFragment newInstance() {
        return new IntroduceFragment();

    }

    /**
     * position is also stored in the arguments, so a fragment recreated by the framework gets it
     * back in onCreate.
     */
    public void initContent(int position){
        this.position = position;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Without arguments the field keeps its current value, so an instance from newInstance
        // alone shows the first page.
        if (getArguments() != null)
            position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intr, container, false);
        mImageView = (ImageView) v.findViewById(R.id.iv);
        mTv = (TextView)v.findViewById(R.id.tv_tips);
        if (position == 0){
            mImageView.setImageResource(R.drawable.intr_1);
            mTv.setText("远程遥控");
        }else if (position ==1 ){
            mImageView.setImageResource(R.drawable.intr_2);
            mTv.setText("实时监控");
        }else {
            mTv.setText("厨房互动");
            mImageView.setImageResource(R.drawable.intr_3);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(),MainActivity.class);
                    startActivity(intent);
                    // Finishing the host means Back from MainActivity does not return to the
                    // introduction.
                    getActivity().finish();
                }
            });
        }

        return v;
    }
}
