/*
 * Lets the user pick which launcher apps go through the VPN, and turns that per-app mode on or
 * off. onCreate takes a snapshot of the current selection and of VpnState.enabled. The
 * installed-app list is built into AppSelectionManager.instance.allApps on an io thread, and the
 * adapter is attached on the main thread once loading completes. Row clicks add or remove package
 * names in AppSelectionManager and can force the mode off; the switch toggles VpnState and redraws
 * from the "app_using_key" preference. On leaving, the snapshot is compared with the live state,
 * and while the VPN runs a changed setup shows ExitConfirmDialog instead of closing.
 */
package com.proxy.shadowsocks.activity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.base.BaseActivity;
import com.proxy.shadowsocks.core.AppInfo;
import com.proxy.shadowsocks.core.AppSelectionManager;
import com.proxy.shadowsocks.core.VpnState;
import com.proxy.shadowsocks.utils.AppUtil;
import com.proxy.shadowsocks.utils.VpnManager;
import com.proxy.shadowsocks.view.ExitConfirmDialog;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUsingVpnActivity extends BaseActivity implements ExitConfirmDialog.ExitConfirmListener {

    private View loadingView;
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    /**
     * Selection as it stood on entry; it is compared with the live list when leaving.
     */
    private List<AppInfo> initialSelection;
    /**
     * VpnState.enabled as it stood on entry, used in the same exit comparison.
     */
    private boolean initialVpnEnabled;
    private ImageView switchView;
    private TextView stateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_apps);

        initViews();

        // A separate list is filled instead of keeping the reference, so later add/remove calls on
        // selectedApps leave the snapshot as it was; a null selection gives an empty snapshot.
        initialSelection = new ArrayList<>();
        if (AppSelectionManager.instance.selectedApps != null) {
            initialSelection.addAll(AppSelectionManager.instance.selectedApps);
        }
        initialVpnEnabled = VpnState.enabled;
    }

    private ExitConfirmDialog exitDialog;

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingView = findViewById(R.id.loading);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The emitter never calls onNext. The work runs on an io thread only for its side effects,
        // filling allApps and creating the adapter. Only onComplete, delivered on the main thread,
        // touches views. An exception while loading reaches the empty onError, so the loading view
        // stays up.
        Observable.create(new ObservableOnSubscribe<List<AppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppInfo>> e) throws Exception {
                loadInstalledApps();
                adapter = new AppListAdapter();
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AppInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<AppInfo> list) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The adapter is attached only here, so the list shows nothing until
                        // allApps has been filled.
                        recyclerView.setAdapter(adapter);
                        recyclerView.setAlpha(0.0f);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Both fades last 1 ms, so the swap from the loading view to the list is
                        // effectively instant.
                        recyclerView.animate().alpha(1.0f).setDuration(1);
                        loadingView.animate().alpha(0.0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // GONE after the fade removes the loading view from layout instead
                                // of leaving a transparent view on top of the list.
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });

                    }
                });
        switchView = findViewById(R.id.iv_switch);
        // The switch starts from the stored "app_using_key" preference, not from VpnState.enabled.
        switchView.setSelected(PrefsHelper.getBoolean("app_using_key", false));
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning the mode on needs at least one selected app; with none, a toast is shown
                // and nothing changes. Turning it off has no such check.
                if (!VpnState.enabled) {
                    if (AppSelectionManager.instance.selectedApps.size() == 0) {
                        Toast.makeText(AppUsingVpnActivity.this, getString(R.string.using_vpn_toast), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        VpnState.instance.setEnabled(!VpnState.enabled);
                        // The switch is redrawn from the preference again rather than from the
                        // flipped flag, so the switch image and the label both follow the stored
                        // value.
                        switchView.setSelected(PrefsHelper.getBoolean("app_using_key", false));
                        updateSwitchState();

                    }
                } else {
                    VpnState.instance.setEnabled(!VpnState.enabled);
                    switchView.setSelected(PrefsHelper.getBoolean("app_using_key", false));
                    updateSwitchState();

                }


            }
        });

        stateText = findViewById(R.id.tv_switch_state);
        updateSwitchState();

    }

    /**
     * The label reads the same preference as the switch image, so both must be refreshed together
     * after any change to VpnState.
     */
    private void updateSwitchState() {
        if (PrefsHelper.getBoolean("app_using_key", false)) {
            stateText.setText(getString(R.string.On));
        } else {
            stateText.setText(getString(R.string.off));

        }
    }

    /**
     * Runs on the io thread from initViews. It asks PackageManager for activities answering
     * MAIN/LAUNCHER, giving one entry per launcher activity, so a package with two launcher
     * activities yields two entries. If allApps is null, it is left untouched.
     */
    public void loadInstalledApps() {
        PackageManager pm = this.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // Sorting by the label users see puts the fast-scroll section titles from getSectionTitle
        // in label order.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        if (AppSelectionManager.instance.allApps != null) {
            // Cleared first so that reopening the screen does not add each app a second time.
            AppSelectionManager.instance.allApps.clear();
            for (ResolveInfo resolveInfo : apps) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Label and icon are loaded here, off the main thread, so binding a row needs no
                // PackageManager call.
                String label = resolveInfo.loadLabel(pm).toString();
                Drawable icon = resolveInfo.loadIcon(pm);
                AppInfo appInfo = new AppInfo();
                appInfo.setLabel(label);
                appInfo.setPackageName(packageName);
                appInfo.setIcon(icon);
                // This app itself is not listed
                if (appInfo.getPackageName().equals(this.getPackageName()) == false) {
                    AppSelectionManager.instance.allApps.add(appInfo);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Home closes at once when the VPN is not running, or when the enabled flag
                // matches its entry value and the selection is either unchanged or the mode is
                // off. Example: running, entered enabled, still enabled, selection went from [a]
                // to [a, b]. listsEqual is false and !enabled is false, so the dialog shows and
                // true is returned.
                if (!VpnManager.getInstance().isVpnRunning()
                        || ((AppUtil.listsEqual(AppSelectionManager.instance.selectedApps, initialSelection) || !VpnState.enabled) && initialVpnEnabled == VpnState.enabled)) {
                    // There is no break after finish(), so control falls through to default and
                    // super.onOptionsItemSelected still runs.
                    finish();
                } else {
                    getExitDialog().showDialog();
                    return true;
                }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads AppSelectionManager.instance.allApps on every call and holds no copy of its own, so
     * the list must not change without the adapter being notified.
     */
    class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> implements SectionTitleProvider {

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_info, parent, false));
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {
            holder.bind(AppSelectionManager.instance.allApps.get(position));
        }

        @Override
        public int getItemCount() {
            return AppSelectionManager.instance.allApps.size();
        }

        /**
         * Text for the fast-scroll bubble at a position: the full label of that app.
         */
        @Override
        public String getSectionTitle(int pos) {
            return AppSelectionManager.instance.allApps.get(pos).getLabel();
        }
    }

    /**
     * One app's row. It is its own click listener and toggles that app's membership in the
     * selection.
     */
    class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private ImageView chooseStateView;
        private TextView labelView;
        private AppInfo appInfo;
        /**
         * Selection state cached at bind time and flipped by each click. It matches
         * AppSelectionManager only while every change for this row goes through onClick.
         */
        private Boolean selected = false;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = this.itemView.findViewById(R.id.itemicon);
            chooseStateView = this.itemView.findViewById(R.id.iv_choose_state);
            labelView = this.itemView.findViewById(R.id.tv_app_label);
            itemView.setOnClickListener(this);

        }

        /**
         * Runs on every bind, including when a recycled holder is reused for another app, so
         * appInfo and selected are replaced together.
         */
        void bind(AppInfo appInfo) {

            this.appInfo = appInfo;
            selected = AppSelectionManager.instance.isSelected(appInfo.getPackageName());
            iconView.setImageDrawable(appInfo.getIcon());
            labelView.setText(appInfo.getLabel());
            if (selected) {
                chooseStateView.setImageResource(R.drawable.selection_on);
            } else {
                chooseStateView.setImageResource(R.drawable.selection_off);

            }

        }

        @Override
        public void onClick(View view) {
            // Branches on the cached flag rather than asking AppSelectionManager again.
            if (selected) {
                AppSelectionManager.instance.removeApp(appInfo.getPackageName());
                chooseStateView.setImageResource(R.drawable.selection_off);
                // No app left selected: turn the per-app switch off
                if (AppSelectionManager.instance.selectedApps.size() <= 0) {
                    // Removing the last selected app forces the per-app mode off, then refreshes
                    // the switch and label the same way the switch's own click does.
                    VpnState.instance.setEnabled(false);
                    switchView.setSelected(PrefsHelper.getBoolean("app_using_key", false));
                    updateSwitchState();
                }
            } else {
                AppSelectionManager.instance.addApp(appInfo.getPackageName());
                chooseStateView.setImageResource(R.drawable.selection_on);

            }
            // Flipped after the branch so that the next click on this row takes the other path.
            selected = !selected;

        }
    }

    @Override
    public void onExitConfirmed() {
        finish();
    }

    @Override
    public void onExitDismissed() {
        // Both dialog outcomes close the screen; only this one also passes null to VpnManager's
        // switchServer.
        finish();
        VpnManager.getInstance().switchServer(null);
    }

    @Override
    public void onBackPressed() {
        // The logical negation of the home-button test, so Back and Up agree. The dialog appears
        // only while the VPN runs and either the enabled flag differs from its entry value, or the
        // mode is on and the selection differs from the snapshot.
        if (VpnManager.getInstance().isVpnRunning()
                && (!(AppUtil.listsEqual(AppSelectionManager.instance.selectedApps, initialSelection) || !VpnState.enabled)
                || initialVpnEnabled != VpnState.enabled)) {
            getExitDialog().showDialog();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Built lazily and reused, so repeated presses show the same dialog with this activity as its
     * listener.
     */
    private ExitConfirmDialog getExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ExitConfirmDialog(this);
            exitDialog.setListener(this);
        }
        return exitDialog;
    }
}
