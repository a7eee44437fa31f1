/*
 * The constructor fixes title, message and both buttons on an AlertDialog.Builder; show builds and
 * shows a fresh dialog from it on each call, and neither promptId nor setMode changes anything.
 */
package com.proxy.shadowsocks.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.utils.AppUtil;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * The rating prompt. Rating sets "fivestar", which stops further prompts, and opens the store;
 * "later" just closes.
 */
public class PromptDialog {

    /**
     * No dialog is kept, so nothing here can dismiss or query one once it is shown.
     */
    private final AlertDialog.Builder builder;

    /**
     * @param promptId the caller's name for the prompt; the rating prompt (2001) is the only one,
     *                 so it selects nothing else.
     */
    public PromptDialog(Context context, int promptId) {
        builder = new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsHelper.putBoolean("fivestar", true);
                        AppUtil.openPlayStore();
                    }
                })
                .setNegativeButton(R.string.rate_later, null);
    }

    /** Mode 1 (ask for a rating) is the only mode, so this selects nothing else either. */
    public void setMode(int mode) {
    }

    public void show() {
        builder.show();
    }
}
