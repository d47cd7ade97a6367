package com.example.administrator.kfire.diantaolu.ui.widget.universalimageloader;

import android.content.Context;

import com.example.administrator.kfire.diantaolu.ui.widget.TipsDialog;

/**
 * Dialog offering an app update: TipsDialog with the title, the update notes and OK / cancel
 * buttons.
 */
public class UpdateAppDialog extends TipsDialog {

    public UpdateAppDialog(Context context, String pTitle, String pContent, String pOkText, String pCancelText) {
        super(context, pTitle, pContent, pOkText, pCancelText);
    }
}
