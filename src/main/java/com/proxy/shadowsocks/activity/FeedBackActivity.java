/*
 * Collects feedback as four toggleable problem options plus free text, and hands it to a mail app.
 * Submitting from the toolbar menu builds one string from the checked options and the message. It
 * then checks for a network and for non-empty text, and starts an ACTION_SENDTO mailto intent with
 * that string as the body. Every exit goes through finish(), which plays a slide-out transition.
 */
package com.proxy.shadowsocks.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.proxy.shadowsocks.base.BaseActivity;
import com.proxy.shadowsocks.utils.AppUtil;

import free.vpn.unblock.proxy.tianmavpn.R;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each box is flipped by hand in onClick; the checked states are read only when the feedback
     * text is built.
     */
    private CheckedTextView problemQ1Box, problemQ2Box, problemQ3Box, problemQ4Box;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        initToolbar();
        initViews();

    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.feed_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

    }

    private void initViews() {

        problemQ1Box = findViewById(R.id.feed_problem_group_q1);
        problemQ2Box = findViewById(R.id.feed_problem_group_q2);
        problemQ3Box = findViewById(R.id.feed_problem_group_q3);
        problemQ4Box = findViewById(R.id.feed_problem_group_q4);
        problemQ1Box.setOnClickListener(this);
        problemQ2Box.setOnClickListener(this);
        problemQ3Box.setOnClickListener(this);
        problemQ4Box.setOnClickListener(this);
        TextView tips = findViewById(R.id.feed_snap_email);
        tips.setOnClickListener(this);
        // setFlags replaces the paint's existing flags, so anti-aliasing is passed again next to
        // the underline to make the tip look like a link.
        tips.getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        messageInput = findViewById(R.id.feed_problem_message);
        // Together with setHorizontallyScrolling(false) and setSingleLine(false), this lets the
        // message wrap onto several lines instead of scrolling sideways.
        messageInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setHorizontallyScrolling(false);
        messageInput.setSingleLine(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            // A non-null menu returns true so it is displayed; only a null menu falls through to
            // super.
            if (menu != null) {
                menu.findItem(R.id.feedback_submit);
                return true;
            }
        } catch (Exception e) {
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and the submit item sends; any other item goes to super, and
        // super's result is returned.
        boolean isProcessed = false;
        if (item.getItemId() == android.R.id.home) {
            isProcessed = true;
            finish();

        } else if (item.getItemId() == R.id.feedback_submit) {
            isProcessed = true;
            submitFeedback();
        }

        if (isProcessed == false) {
            isProcessed = super.onOptionsItemSelected(item);
        }

        return isProcessed;
    }

    private void closeScreen() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Joins the checked option texts, each followed by "&", then adds "&others:" and the message.
     * One leading and one trailing "&" are then stripped. Example: options A and B with message
     * "hi" give "A&B&" + "&others:hi" = "A&B&&others:hi". A and B with no message give "A&B".
     * Nothing at all gives an empty string.
     */
    private String buildFeedbackText() {
        String feedbackText;
        StringBuilder feedHeaderBuilder = new StringBuilder();
        if (problemQ1Box.isChecked()) {
            feedHeaderBuilder.append(problemQ1Box.getText().toString());
            feedHeaderBuilder.append("&");
        }
        if (problemQ2Box.isChecked()) {
            feedHeaderBuilder.append(problemQ2Box.getText().toString());
            feedHeaderBuilder.append("&");
        }
        if (problemQ3Box.isChecked()) {
            feedHeaderBuilder.append(problemQ3Box.getText().toString());
            feedHeaderBuilder.append("&");
        }
        if (problemQ4Box.isChecked()) {
            feedHeaderBuilder.append(problemQ4Box.getText().toString());
            feedHeaderBuilder.append("&");
        }
        String message = messageInput.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            feedHeaderBuilder.append("&");
            feedHeaderBuilder.append("others:");
            feedHeaderBuilder.append(message);
        }
        feedbackText = feedHeaderBuilder.toString();

        // A message-only result loses its leading "&": "others:hi".
        if (feedbackText.startsWith("&")) {
            feedbackText = feedbackText.substring(1, feedbackText.length());
        }

        // With options but no message, the last option's separator is left over, so "A&B&" becomes
        // "A&B".
        if (feedbackText.endsWith("&")) {
            feedbackText = feedbackText.substring(0, feedbackText.length() - 1);
        }
        return feedbackText;
    }

    private void submitFeedback() {
        String feedbackText = buildFeedbackText();
        // The network check comes first, so an offline user sees that toast even when nothing was
        // entered.
        if (!AppUtil.isNetworkAvailable(this.getBaseContext())) {
            Toast.makeText(getApplicationContext(),
                    R.string.feedback_toast_required, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(feedbackText)) {
            Toast.makeText(getApplicationContext(),
                    R.string.feedback_toast_no_message, Toast.LENGTH_SHORT)
                    .show();
        } else {
            sendEmail(feedbackText);
        }

    }

    /**
     * Opens a mail app addressed to R.string.snap_mail, with a fixed subject and the built text as
     * the body. If no app handles ACTION_SENDTO, startActivity throws; the exception is only
     * printed, and the screen stays open.
     */
    private void sendEmail(String text) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("mailto:" + getString(R.string.snap_mail)));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(sendIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // CheckedTextView does not toggle itself when clicked, so each box's checked state is
        // flipped here.
        switch (v.getId()) {
            case R.id.feed_problem_group_q1:
                problemQ1Box.setChecked(!problemQ1Box.isChecked());
                break;
            case R.id.feed_problem_group_q2:
                problemQ2Box.setChecked(!problemQ2Box.isChecked());
                break;
            case R.id.feed_problem_group_q3:
                problemQ3Box.setChecked(!problemQ3Box.isChecked());
                break;
            case R.id.feed_problem_group_q4:
                problemQ4Box.setChecked(!problemQ4Box.isChecked());
                break;
            default:
                break;
        }


    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the left-to-right slide replaces the default exit
        // animation, on KITKAT and above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }


}
