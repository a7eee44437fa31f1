/*
 * Drives the main screen: a square connect button whose look follows the VpnManager callbacks, a
 * bottom sheet that opens the server list when dragged up, a navigation drawer built from two
 * resource arrays, and a panel that can show a native ad. The activity registers itself with
 * VpnManager.setListener and on the EventBus in onCreate and clears both in onDestroy. A server
 * switch reaches onServerSwitched, which collapses the sheet, and the collapse callback then
 * starts the VPN through pendingConnect. Any connected state, whether found at startup or newly
 * reached, goes through onVpnRetry, which swaps the text layouts, restarts the timer, counts
 * connections for a rating prompt and may show an ad.
 */
package com.proxy.shadowsocks.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.adapter.NavMenuAdapter;
import com.proxy.shadowsocks.base.BaseActivity;
import com.proxy.shadowsocks.base.BaseApplication;
import com.proxy.shadowsocks.core.PerAppProxyManager;
import com.proxy.shadowsocks.event.ReliveAdShowEvent;
import com.proxy.shadowsocks.utils.AdManager;
import com.proxy.shadowsocks.utils.AppUtil;
import com.proxy.shadowsocks.utils.DisplayUtil;
import com.proxy.shadowsocks.utils.DrawableUtil;
import com.proxy.shadowsocks.utils.FontUtil;
import com.proxy.shadowsocks.utils.NativeAdBinder;
import com.proxy.shadowsocks.utils.ScreenWidthUtil;
import com.proxy.shadowsocks.utils.ViewUtils;
import com.proxy.shadowsocks.utils.VpnManager;
import com.proxy.shadowsocks.view.ConnectButton;
import com.proxy.shadowsocks.view.NavMenuItem;
import com.proxy.shadowsocks.view.PromptDialog;
import com.proxy.shadowsocks.view.VpnConnectDialog;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener, VpnManager.VpnStateListener
{
    /**
     * Created lazily by getConnectDialog, then reused for every tap on a running connection and on
     * every onResume.
     */
    private VpnConnectDialog connectDialog;

    private DrawerLayout drawerLayout;
    private View          serverSlideBar;

    private ConnectButton               connectButton;
    private BottomSheetBehavior<View>   bottomSheetBehavior;
    private TextView                    serverNameText;
    private Chronometer                 timer;
    private ImageView                   countryImage;
    private LinearLayout                noConnectTextLayout;
    private LinearLayout                connectedTextLayout;
    /**
     * Set by onServerSwitched and cleared by the sheet callback once the sheet reaches the
     * collapsed state, so only a collapse that follows a server switch starts the VPN.
     */
    private boolean                     pendingConnect;
    private RelativeLayout              adLayout;
    /**
     * Set in onDestroy and read by isDestroyed only on platforms below API 17.
     */
    private boolean                     destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        EventBus.getDefault().register(this);
        VpnManager.getInstance().setListener(this);
        initViews();
        // Must follow initViews, because onVpnRetry reads the text layouts, timer and button found
        // there.
        initState();
        AdManager.getInstance().preloadResultNativeAd();
        AdManager.getInstance().preloadHomeNativeAd();
    }

    private void initViews()
    {
        adLayout = findViewById(R.id.ad_layout);
        serverNameText = findViewById(R.id.server_name);
        timer = findViewById(R.id.timer);
        FontUtil.applyRalewayFont(timer);
        noConnectTextLayout = findViewById(R.id.no_connect_text_layout);
        connectedTextLayout = findViewById(R.id.connected_text_layout);
        countryImage = findViewById(R.id.country_image);
        drawerLayout = findViewById(R.id.main_drawer);
        View homeIndicate = findViewById(R.id.home_indicate);
        homeIndicate.setOnClickListener(this);
        connectButton = findViewById(R.id.connect);
        connectButton.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = connectButton.getLayoutParams();
        // Makes the button a square 30% of the screen width; for example, a 1080 px wide screen
        // gives 1080 * 3 / 10 = 324 px on each side.
        layoutParams.width = ScreenWidthUtil.getScreenWidth(this) * 3 / 10;
        layoutParams.height = layoutParams.width;
        connectButton.setLayoutParams(layoutParams);
        serverSlideBar = findViewById(R.id.server_slide_bar);
        View bottomSheet = findViewById(R.id.bottom_sheet);
        // The peek height set next is the measured height of the title row plus 30 dp, so only the
        // title shows while the sheet is collapsed.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // 设置BottomSheetBehavior
        bottomSheetBehavior.setPeekHeight(DisplayUtil.dpToPx(30.0F) + ViewUtils.measureHeight(findViewById(R.id.server_title_layout)));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(View bottomSheet, int newState)
            {
                // The start is delayed 200 ms and the flag is cleared, so a later manual drag back
                // to collapsed does not reconnect.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && pendingConnect)
                {
                    drawerLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            VpnManager.getInstance().startVpn(HomeActivity.this);
                        }
                    }, 200);
                    pendingConnect = false;
                }
                // The button can only be tapped while the sheet is collapsed; expanding disables
                // it and opens ServerListActivity.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED)
                {
                    connectButton.setEnabled(true);
                }
                else if (newState == BottomSheetBehavior.STATE_EXPANDED)
                {
                    connectButton.setEnabled(false);
                    startActivity(new Intent(HomeActivity.this, ServerListActivity.class));
                    // No server-list ad is shown within 21,600,000 ms (6 hours) of the stored
                    // install_time, or within 1,800,000 ms (30 minutes) of the last one shown. A
                    // missing key reads as 0, which never blocks.
                    if (System.currentTimeMillis() - PrefsHelper.getLong("install_time", 0L) < 21600000L)
                    {
                        return;
                    }
                    if (System.currentTimeMillis() - PrefsHelper.getLong("server_list_ad_show_time", 0L) < 1800000L)
                    {
                        return;
                    }
                    // Checked again after 200 ms: the ad shows only if the app is still in the
                    // foreground and the ad is ready, and only then is its show time stored.
                    drawerLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (BaseApplication.getInstance().isInForeground() && AdManager.getInstance().isServerListAdReady())
                            {
                                AdManager.getInstance().showServerListAd();
                                PrefsHelper.putLong("server_list_ad_show_time", System.currentTimeMillis());
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset)
            {
                // slideOffset runs from 0 (collapsed) to 1 (expanded). The bar reaches alpha 0 at
                // offset 0.2, and the button reaches alpha and scale 0 at offset 0.4. For example,
                // at 0.1 the bar is at 0.5 and the button at 0.75.
                serverSlideBar.setAlpha(1 - slideOffset / 0.2f);
                float alpha = 1 - slideOffset / 0.4f;
                connectButton.setAlpha(alpha);
                connectButton.setScaleX(alpha);
                connectButton.setScaleY(alpha);
            }
        });
    }

    private void initState()
    {
        // Constructed only when per-app proxying is supported; the same flag removes the first
        // drawer entry in initNavMenu.
        if (PerAppProxyManager.supported)
        {
            new PerAppProxyManager(this);
        }
        initNavMenu();
        // A VPN already running at creation is shown as connected with killed=false, so no result
        // ad appears, though the rating counter still advances.
        if (VpnManager.getInstance().isVpnRunning())
        {
            onVpnRetry(false);
        }
        refreshVpnState();
    }

    private void initNavMenu()
    {
        final NavMenuAdapter navAdapter = new NavMenuAdapter(this);
        final ArrayList<NavMenuItem> navItems = new ArrayList<>();
        ListView navMenuList = findViewById(R.id.snap_navigation_menu_list);
        // Icons and titles are parallel arrays. The loop below is sized by the icon count, so the
        // title array needs at least as many entries.
        TypedArray icons = getResources().obtainTypedArray(R.array.snap_menu_icon_array);
        int[] iconResIds = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++)
        {
            iconResIds[i] = icons.getResourceId(i, 0);
        }
        icons.recycle();

        String[] titles = getResources().getStringArray(R.array.snap_menu_array);
        for (int i = 0; i < iconResIds.length; i++)
        {
            navItems.add(new NavMenuItem(iconResIds[i], titles[i]));
        }

        // When per-app proxying is unsupported, the first icon/title pair is dropped before the
        // adapter and the click handler see the list.
        if (!PerAppProxyManager.supported)
        {
            navItems.remove(0);
        }
        navAdapter.setItems(navItems);
        navMenuList.setAdapter(navAdapter);
        navMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id)
            {
                Intent intent;
                drawerLayout.closeDrawers();
                // Items are dispatched by icon resource id rather than by position, so dropping
                // entry 0 does not shift what each item opens; an icon with no case does nothing.
                if (which < navItems.size())
                {
                    switch (navItems.get(which).getIconRes())
                    {
                        case R.drawable.about:
                            intent = new Intent(HomeActivity.this, AboutActivity.class);
                            startActivity(intent);
                            break;
                        case R.drawable.ic_faq:
                            AppUtil.openFaq();
                            break;
                        case R.drawable.ic_share:
                            AppUtil.shareApp(HomeActivity.this);
                            break;
                        case R.drawable.ic_rate:
                            AppUtil.openPlayStore();
                            break;
                        case R.drawable.ic_feedback_about:
                            AppUtil.openFeedback();
                            break;
                        case R.drawable.ic_using_vpn:
                            intent = new Intent(HomeActivity.this, AppUsingVpnActivity.class);
                            startActivity(intent);
                            break;
                        case R.drawable.facebook:
                            AppUtil.openFacebookPage(HomeActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For request 1001, only RESULT_OK starts the VPN service and any other result does
        // nothing; all other request codes go to the base class.
        if (requestCode == 1001)
        {
            if (resultCode == RESULT_OK)
            {
                VpnManager.getInstance().startVpnService(this);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.connect:
                // Taps are ignored while a start is in progress. A running VPN shows the dialog;
                // an idle VPN with a server starts; with no server, a toast appears and the sheet
                // expands, which opens the server list through the sheet callback.
                if (!VpnManager.getInstance().isStarting())
                {
                    if (VpnManager.getInstance().isVpnRunning())
                    {
                        getConnectDialog().showDialog();
                    }
                    else
                    {
                        if (VpnManager.getInstance().getCurrentServer() != null)
                        {
                            VpnManager.getInstance().startVpn(this);
                        }
                        else
                        {
                            Toast.makeText(this, getString(R.string.config_init), Toast.LENGTH_SHORT).show();
                            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
                            {
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                    }
                }
                break;
            case R.id.home_indicate:
                drawerLayout.openDrawer(Gravity.START);
                break;
            default:
                break;
        }
    }

    private VpnConnectDialog getConnectDialog()
    {
        if (connectDialog == null)
        {
            connectDialog = new VpnConnectDialog(this);
        }
        return connectDialog;
    }

    private void refreshVpnState()
    {
        VpnManager.getInstance().getCurrentServer();
    }

    @Override
    public void onVpnStarting()
    {
        connectButton.showConnecting();
    }

    @Override
    public void onVpnConnected()
    {
        connectButton.showConnected();
    }

    /**
     * Reverses onVpnRetry: the connected layout is hidden at alpha 0, the idle text fades in over
     * 1000 ms and the country image fades out over 1200 ms. Animations are cleared first so a fade
     * still running in the other direction stops.
     */
    @Override
    public void onVpnStopped()
    {
        connectButton.showDisconnected();
        connectedTextLayout.clearAnimation();
        noConnectTextLayout.clearAnimation();
        connectedTextLayout.setAlpha(0f);
        connectedTextLayout.setVisibility(View.GONE);
        noConnectTextLayout.setVisibility(View.VISIBLE);
        noConnectTextLayout.animate().alpha(1f).setDuration(1000).start();
        countryImage.animate().alpha(0f).setDuration(1200).start();
    }

    @Override
    public void onServerSwitched()
    {
        // The actual start happens in the sheet callback when the state becomes collapsed; a sheet
        // that is already collapsed sends no such change, so the start happens here.
        pendingConnect = true;
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
        {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else
        {
            pendingConnect = false;
            VpnManager.getInstance().startVpn(this);
        }
        refreshVpnState();
    }

    @Override
    public void onVpnRetry(boolean killed)
    {
        // The background is looked up by name from the server's country code; for example, code
        // "us" gives country_bg_us.
        countryImage.setImageDrawable(DrawableUtil.getDrawableByName(this, "country_bg_" + VpnManager.getInstance().getCurrentServer().countryCode));
        connectButton.showConnected();
        connectedTextLayout.clearAnimation();
        noConnectTextLayout.clearAnimation();
        noConnectTextLayout.setAlpha(0f);
        noConnectTextLayout.setVisibility(View.GONE);
        connectedTextLayout.setVisibility(View.VISIBLE);
        connectedTextLayout.animate().alpha(1f).setDuration(1000).start();
        countryImage.animate().alpha(1f).setDuration(1200).start();
        serverNameText.setText(VpnManager.getInstance().getCurrentServer().name);
        // The timer restarts from zero on every call. hour is measured against the base just set,
        // so it is 0 and the format becomes "00:%s".
        timer.setBase(SystemClock.elapsedRealtime());
        int hour = (int) ((SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60);
        timer.setFormat("0" + hour + ":%s");
        timer.start();

        boolean showPrompt = false;
        if (!PrefsHelper.getBoolean("fivestar", false))
        {
            // 统计连接次数，每3次弹出评分对话框
            PrefsHelper.putInt("connect_number", PrefsHelper.getInt("connect_number", 0) + 1);
            // The count is read back after the write, so connections 3, 6, 9 and so on trigger the
            // prompt; for example, a stored 2 becomes 3, and 3 % 3 == 0.
            if (PrefsHelper.getInt("connect_number", 0) % 3 == 0)
            {
                showPrompt = true;
                showPromptDialog();
            }
        }

        // 未弹出评分对话框时才显示广告
        if (!killed || showPrompt)
        {
            return;
        }
        // Reached only when killed is true and no prompt was shown in this call. After 600 ms the
        // ad shows if the app is in the foreground and a result native ad is cached.
        drawerLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (BaseApplication.getInstance().isInForeground() && AdManager.getInstance().hasResultNativeAd())
                {
                    // Any exception while inflating or binding is caught and ignored, leaving the
                    // ad unshown or only partly set up.
                    try
                    {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(
                                BaseApplication.getInstance()).inflate(R.layout.splash_nativead_layout, null);
                        UnifiedNativeAd nativeAd = AdManager.getInstance().takeResultNativeAd();
                        // A null ad leaves the panel unchanged and drops the inflated view.
                        if (nativeAd != null)
                        {
                            NativeAdBinder.bind(nativeAd, adView);
                            // Any earlier ad view is removed so the panel holds a single ad.
                            adLayout.removeAllViews();
                            adLayout.addView(adView, new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            TextView skipButton = adView.findViewById(R.id.skip_ad);
                            skipButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    adLayout.setVisibility(View.GONE);
                                }
                            });

                            // On API 17 and above with a right-to-left layout, ALIGN_LEFT is added
                            // to the skip button's rules.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            {
                                if (AppUtil.isRtl())
                                {
                                    RelativeLayout.LayoutParams params =
                                            (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
                                    params.alignWithParent = true;
                                    params.addRule(RelativeLayout.ALIGN_LEFT);
                                    skipButton.setLayoutParams(params);
                                }
                            }

                            adLayout.setVisibility(View.VISIBLE);
                            adLayout.animate().alpha(1.0f).setDuration(200).start();
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }, 600);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back hides a visible ad panel first; otherwise the task moves to the background instead
        // of finishing the activity. In both cases the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (adLayout != null && adLayout.getVisibility() == View.VISIBLE)
            {
                adLayout.setVisibility(View.GONE);
            }
            else
            {
                moveTaskToBack(false);
            }
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isDestroyed()
    {
        // The platform method exists only from API 17, so older versions answer from the flag set
        // in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return super.isDestroyed();
        }
        else
        {
            return destroyed;
        }
    }

    private void showPromptDialog()
    {
        // Prevents creating the rating dialog on an activity that has already been destroyed.
        if (!isDestroyed())
        {
            PromptDialog promptDialog = new PromptDialog(this, 2001);
            promptDialog.setMode(1);
            promptDialog.show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Creates the dialog if needed, so its resume runs on every return to this screen.
        getConnectDialog().resume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
        EventBus.getDefault().unregister(this);
        // Clears the listener set in onCreate so VpnManager callbacks stop reaching the views of
        // this activity.
        VpnManager.getInstance().setListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReliveAdShow(ReliveAdShowEvent event)
    {
        // When a ReliveAdShowEvent arrives on the main thread, the result ad panel is hidden if it
        // is showing.
        if (adLayout != null && adLayout.getVisibility() == View.VISIBLE)
        {
            adLayout.setVisibility(View.GONE);
        }
    }
}
