/*
 * A text view drawn on an oval GradientDrawable; each show method swaps the text and recolours
 * that same drawable, so callers switch states just by calling showConnecting, showConnected or
 * showDisconnected.
 */
package com.proxy.shadowsocks.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import free.vpn.unblock.proxy.tianmavpn.R;

/**
 * The round connect button on the home screen. Each VPN state has its own text and colour.
 */
public class ConnectButton extends AppCompatTextView {

    /**
     * Shared by all states; only its colour changes.
     */
    private final GradientDrawable circle = new GradientDrawable();

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // Starts idle until a caller reports another state.
        showDisconnected();
    }

    public void showConnecting() {
        show(R.string.connect_state_connecting, R.color.connect_connecting);
    }

    public void showConnected() {
        show(R.string.connect_state_connected, R.color.connect_connected);
    }

    /** The idle state: tapping connects. */
    public void showDisconnected() {
        show(R.string.connect_state_connect, R.color.connect_idle);
    }

    private void show(int textRes, int colorRes) {
        setText(textRes);
        // The colour resource is resolved through the view's context before it is applied.
        circle.setColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
