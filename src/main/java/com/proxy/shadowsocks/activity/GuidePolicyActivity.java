/*
 * First screen at launch, branching on the stored "privacy_policy" flag. Before acceptance it
 * shows an accept button, which opens HomeActivity and stores the flag, and a link to
 * PrivacyPolicyActivity. After acceptance it hides both, fades the logo in and requests a native
 * ad. A loaded ad is shown full-size with a skip control; a failed load, a missing layout or a
 * null ad lead to HomeActivity, and so do 5.5 seconds with no ad shown. Each route to home goes
 * through goToHome, and Back is ignored.
 */
package com.proxy.shadowsocks.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.base.BaseActivity;
import com.proxy.shadowsocks.utils.AdManager;
import com.proxy.shadowsocks.utils.AppUtil;
import com.proxy.shadowsocks.utils.FontUtil;
import com.proxy.shadowsocks.utils.NativeAdBinder;

import free.vpn.unblock.proxy.tianmavpn.R;

public class GuidePolicyActivity extends BaseActivity {
    private RelativeLayout adLayout;
    /**
     * Set only once a native ad has passed both checks and is about to be bound; the 5.5-second
     * timeout reads it to decide whether to move on.
     */
    private boolean adShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the fullscreen flag hides the
        // status bar on this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_policy);
        setupViews();
    }

    private void setupViews() {
        if (PrefsHelper.getBoolean("privacy_policy", false)) {
            // Policy already accepted, load the ad directly.
            adLayout = findViewById(R.id.ad_layout);
            // The ad is requested before the logo animation starts, so loading overlaps the
            // 3-second fade.
            loadNativeAd();

            findViewById(R.id.accept_layout).setVisibility(View.GONE);
            findViewById(R.id.policy_text).setVisibility(View.GONE);
            RelativeLayout logoLayout = findViewById(R.id.logo_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoLayout.getLayoutParams();
            // Layout margins are in pixels, so the logo moves down 300 px, a distance that looks
            // different across screen densities.
            layoutParams.topMargin += 300;
            logoLayout.setLayoutParams(layoutParams);
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(3000);
            logoLayout.startAnimation(animation);
            // If no ad has been shown after 5.5 seconds, go to home directly.
            logoLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adShown) {
                        goToHome();
                    }
                }
            }, 5500);
        } else {
            findViewById(R.id.accept_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goToHome calls finish(), which does not stop this handler, so the flag is
                    // still written afterwards.
                    goToHome();
                    PrefsHelper.putBoolean("privacy_policy", true);
                }
            });
            findViewById(R.id.policy_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GuidePolicyActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            });
        }
        // The font is applied in both branches, after the branch-specific setup.
        FontUtil.applyAntonFont(findViewById(R.id.app_name_text));
        FontUtil.applyAntonFont(findViewById(R.id.accept_layout));
    }

    private void loadNativeAd() {
        AdManager.getInstance().loadNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The layout is looked up again inside the callback; a missing layout or a null ad
                // sends the user home instead of leaving the screen waiting.
                adLayout = findViewById(R.id.ad_layout);
                if (adLayout == null) {
                    goToHome();
                    return;
                }

                if (unifiedNativeAd == null) {
                    goToHome();
                    return;
                }
                adShown = true;

                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(GuidePolicyActivity.this).
                        inflate(R.layout.splash_nativead_layout, null);
                // NativeAdBinder fills the inflated ad view from the loaded ad before it is added
                // to adLayout.
                NativeAdBinder.bind(unifiedNativeAd, adView);
                adLayout.removeAllViews();
                adLayout.addView(adView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                adLayout.setVisibility(View.VISIBLE);
                adLayout.animate().alpha(1f).setDuration(400).start();

                // Once an ad is showing, this skip control is the way off the screen, because Back
                // is ignored and the timeout sees adShown as true.
                TextView skipView = adView.findViewById(R.id.skip_ad);
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToHome();
                    }
                });
                // RTL layout direction exists from API 17. When AppUtil.isRtl() is true, the skip
                // control's params get alignWithParent and an ALIGN_LEFT rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (AppUtil.isRtl()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipView.getLayoutParams();
                        layoutParams.alignWithParent = true;
                        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                        skipView.setLayoutParams(layoutParams);

                    }
                }
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load goes home at once instead of waiting for the timeout.
                goToHome();
            }
        });

    }

    private void goToHome() {
        // The ad's failure and the timeout can both get here: home is opened once
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * The empty body swallows Back, so the user cannot leave this screen before goToHome runs.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
