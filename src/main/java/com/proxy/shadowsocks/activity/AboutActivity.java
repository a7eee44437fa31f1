/*
 * Inflates the about layout and puts the running build's version name into its version label.
 */
package com.proxy.shadowsocks.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.proxy.shadowsocks.base.BaseActivity;
import com.proxy.shadowsocks.utils.AppUtil;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.about_version);
        // The version name is the argument of the about_version format string, so the words around
        // it live in the resource.
        version.setText(getString(R.string.about_version, AppUtil.getVersionName(this)));
    }
}
