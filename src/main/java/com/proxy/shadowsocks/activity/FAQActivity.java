/*
 * Shows the FAQ as an expandable list filled by FaqAdapter. The toolbar's back arrow closes the
 * screen, and a separate button opens feedback through AppUtil.openFeedback().
 */
package com.proxy.shadowsocks.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.proxy.shadowsocks.adapter.FaqAdapter;
import com.proxy.shadowsocks.base.BaseActivity;
import com.proxy.shadowsocks.utils.AppUtil;

import free.vpn.unblock.proxy.tianmavpn.R;

public class FAQActivity extends BaseActivity {

    private FaqAdapter faqAdapter;
    private ExpandableListView faqList;
    private ImageView moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.faq_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation click is handled directly here, so the Up arrow closes the screen without
        // going through onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        moreButton = findViewById(R.id.faq_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openFeedback();
            }
        });
        faqList = findViewById(R.id.list);
        // Null removes the default expand/collapse arrow from every group row.
        faqList.setGroupIndicator(null);
        faqAdapter = new FaqAdapter();
        // Data is loaded before the adapter is attached, so the list is already populated on its
        // first layout.
        faqAdapter.loadData();
        faqList.setAdapter(faqAdapter);


    }

    private void goBack() {
        finish();
    }
}
