package com.example.administrator.kfire.diantaolu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.administrator.kfire.diantaolu.ui.MainActivity;

/**
 * Receives a preset's system alarm (set by AddBookActivity) and opens MainActivity with the
 * alarm's id, where the preset dialog is shown.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("alarmId", intent.getIntExtra("alarmId", 0));
        // A receiver has no task of its own to start an activity in.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
