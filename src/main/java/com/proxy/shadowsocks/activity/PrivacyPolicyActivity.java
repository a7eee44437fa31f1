/*
 * Has no logic of its own: the text is whatever the activity_privacy_policy layout carries.
 */
package com.proxy.shadowsocks.activity;

import android.os.Bundle;

import com.proxy.shadowsocks.base.BaseActivity;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * Shows the privacy policy text, opened from the entry screen's policy link.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
