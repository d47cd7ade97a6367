package com.example.administrator.kfire.diantaolu.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.administrator.kfire.diantaolu.manager.AppManager;

/**
 * Base of every screen: registers the activity with AppManager, so that AppManager.AppExit can
 * finish it.
 */
public class AppBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
    }
}
