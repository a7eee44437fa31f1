/*
 * One AlertDialog is built at construction and reused by every showDialog call; the yes button
 * stops the VPN through VpnManager and the no button only closes.
 */
package com.proxy.shadowsocks.view;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.proxy.shadowsocks.activity.HomeActivity;
import com.proxy.shadowsocks.utils.VpnManager;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * Asks whether to disconnect when connect is tapped while the VPN runs.
 */
public class VpnConnectDialog {

    private final AlertDialog dialog;

    public VpnConnectDialog(HomeActivity activity) {
        // The activity serves only as the dialog's context.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.disconnect_question)
                .setPositiveButton(R.string.disconnect_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        VpnManager.getInstance().stopVpn();
                    }
                })
                .setNegativeButton(R.string.disconnect_no, null)
                .create();
    }

    public void showDialog() {
        dialog.show();
    }

    /** The question is dropped if the VPN stopped while the screen was away. */
    public void resume() {
        // Both conditions must hold, so a closed dialog is left alone and a running VPN keeps the
        // question open.
        if (dialog.isShowing() && !VpnManager.getInstance().isVpnRunning()) {
            dialog.dismiss();
        }
    }
}
