/*
 * Shows a fixed three-page introduction in a ViewPager, each page a new IntroduceFragment given
 * its page index through initContent.
 */
package com.example.administrator.kfire.diantaolu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.example.administrator.kfire.diantaolu.R;
import com.example.administrator.kfire.diantaolu.fragment.IntroduceFragment;

public class IntroduceActivity extends AppBaseActivity {
    private IntroAdapter mIntroAdapter;
    private ViewPager mIntroVp;

    private int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);

        init();
    }

    public void init() {
        initObject();
        initView();
        initListener();
    }

    public void initObject() {
        mCurrentPosition = 0;
    }

    public void initView() {
        mIntroVp = (ViewPager) findViewById(R.id.pager);
        // A resource id of 0 removes the pager's background.
        mIntroVp.setBackgroundResource(0);
        mIntroAdapter = new IntroAdapter(getSupportFragmentManager());
        mIntroVp.setAdapter(mIntroAdapter);
    }

    public void initListener() {

    }

    public class IntroAdapter extends FragmentStatePagerAdapter {
        public IntroAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // There are always three pages, so getItem sees positions 0, 1 and 2.
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
            // existing fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on each call. The state pager adapter may drop off-screen
            // pages, and getItem builds them again when they are revisited.
            IntroduceFragment fragment = IntroduceFragment.newInstance();
            fragment.initContent(position);
            return fragment;
        }
    }
}
