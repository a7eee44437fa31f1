/*
 * Wraps one AlertDialog built up front; this object is the click listener for both buttons and
 * forwards each click to the ExitConfirmListener.
 */
package com.proxy.shadowsocks.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * Asked when leaving the per-app screen with the VPN running and changed settings. "Reconnect now"
 * calls onExitDismissed, which applies the changes by reconnecting; "Later" calls onExitConfirmed,
 * which just leaves. Cancelling the dialog keeps the user on the screen.
 */
public class ExitConfirmDialog implements DialogInterface.OnClickListener {

    public interface ExitConfirmListener {
        void onExitConfirmed();

        void onExitDismissed();
    }

    private final AlertDialog dialog;
    /**
     * Must be set before a button is tapped, since onClick calls it without a check.
     */
    private ExitConfirmListener listener;

    public ExitConfirmDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.exit_dialog_message)
                .setPositiveButton(R.string.exit_dialog_reconnect, this)
                .setNegativeButton(R.string.exit_dialog_later, this)
                .create();
    }

    public void setListener(ExitConfirmListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onExitDismissed();
        } else {
            listener.onExitConfirmed();
        }
    }
}
