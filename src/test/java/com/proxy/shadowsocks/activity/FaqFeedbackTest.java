/*
 * Checks the FAQ screen and the feedback form. The FAQ test counts rows of the expandable list
 * before and after a group is clicked, matches their text against the faq_questions and
 * faq_answers arrays, and follows the link to FeedBackActivity. The feedback test submits through
 * the menu item three times: empty, filled in, and with no active network. It reads each outcome
 * from the latest toast or the next started activity.
 */
package com.proxy.shadowsocks.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.proxy.shadowsocks.TestSupport;

import free.vpn.unblock.proxy.tianmavpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaqFeedbackTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void faqOpensAnswerAndFeedback() {
        FAQActivity activity = Robolectric.setupActivity(FAQActivity.class);
        ExpandableListView list = activity.findViewById(R.id.list);
        // Run the main looper so the list has its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // With every group collapsed, getCount gives the four questions only.
        assertEquals(4, list.getCount());
        assertEquals(activity.getResources().getStringArray(R.array.faq_questions)[1],
                ((TextView) list.getChildAt(1)).getText().toString());

        // Clicking group 1 expands it, so its answer is inserted right below it: 4 + 1 = 5 rows,
        // with the answer at position 2.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getCount());
        assertEquals(activity.getResources().getStringArray(R.array.faq_answers)[1],
                ((TextView) list.getChildAt(2)).getText().toString());

        // faq_more must start FeedBackActivity; the shadow application records the intent instead
        // of launching it.
        activity.findViewById(R.id.faq_more).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void feedbackMailsTickedProblemsOrSaysWhatIsMissing() {
        FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Nothing ticked and no text gives the no-message toast, and no mail intent is started.
        shadow.clickMenuItem(R.id.feedback_submit);
        assertEquals(activity.getString(R.string.feedback_toast_no_message), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.feed_problem_group_q1).performClick();
        activity.findViewById(R.id.feed_problem_group_q3).performClick();
        ((EditText) activity.findViewById(R.id.feed_problem_message)).setText("hi");
        shadow.clickMenuItem(R.id.feedback_submit);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.snap_mail), mail.getDataString());
        // The body joins the ticked problems with "&", then appends "&&others:" and the message.
        // Ticking q1 and q3 and typing hi gives q1&q3&&others:hi, built here from the same string
        // resources.
        assertEquals(activity.getString(R.string.feedback_problem_q1) + "&"
                + activity.getString(R.string.feedback_problem_q3) + "&&others:hi",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        // With no active network, submit shows the required toast and starts nothing; assertNull
        // also proves the earlier mail intent was already taken off the queue.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadow.clickMenuItem(R.id.feedback_submit);
        assertEquals(activity.getString(R.string.feedback_toast_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }
}
