/*
 * Shows the servers parsed from the string stored under server_data_key and lets the user pick one
 * or refresh the list. ServerRefresher does the refreshing; this screen only starts it and learns
 * the outcome through an Integer EventBus event, after which it re-parses the stored string.
 * Picking a row builds a ServerConfig whose URL comes from the server's host and port, passes it
 * to VpnManager.switchServer and closes the screen.
 */
package com.proxy.shadowsocks.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.adapter.ServerListAdapter;
import com.proxy.shadowsocks.base.BaseActivity;
import com.proxy.shadowsocks.bean.ServerBean;
import com.proxy.shadowsocks.utils.AppUtil;
import com.proxy.shadowsocks.utils.ServerConfig;
import com.proxy.shadowsocks.utils.ServerRefresher;
import com.proxy.shadowsocks.utils.ShadowsocksUrls;
import com.proxy.shadowsocks.utils.VpnManager;
import com.proxy.shadowsocks.view.SimpleSwipeRefreshLayout;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{
    private ListView                    serverListView;
    private SimpleSwipeRefreshLayout    refreshLayout;
    /**
     * Replaced on every reload; row clicks index into it, so it must match what the adapter was
     * last given.
     */
    private List<ServerBean> servers;
    private ServerListAdapter           adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        initToolbar();
        // Must run after initToolbar, which finds serverListView.
        initAdapter();
        EventBus.getDefault().register(this);
    }

    private void initToolbar()
    {
        setSupportActionBar(findViewById(R.id.server_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        serverListView = findViewById(R.id.list_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // If a refresh is already running, only the spinner is shown; with no stored data, a
        // refresh starts at once; otherwise the stored list is shown without fetching.
        if (ServerRefresher.getInstance().refreshing)
        {
            refreshLayout.setRefreshing(true);
        }
        else if (TextUtils.isEmpty(PrefsHelper.getString("server_data_key", "")))
        {
            refreshLayout.setRefreshing(true);
            ServerRefresher.getInstance().refreshServers(false);
        }
    }

    private void initAdapter()
    {
        loadServers();
        adapter = new ServerListAdapter();
        adapter.setServers(servers);
        serverListView.setOnItemClickListener(this);
        serverListView.setAdapter(adapter);
    }

    private void loadServers()
    {
        servers = AppUtil.parseServers(PrefsHelper.getString("server_data_key", ""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.server_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else if (item.getItemId() == R.id.server_refresh)
        {
            onRefresh();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh()
    {
        // Does nothing while a refresh runs, so a pull and the menu item cannot start two
        // refreshes. The spinner is set here only if the pull gesture has not already set it.
        if (!ServerRefresher.getInstance().refreshing)
        {
            if (!refreshLayout.isRefreshing())
            {
                refreshLayout.setRefreshing(true);
            }
            ServerRefresher.getInstance().refreshServers(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        // Ignores positions past the end of the parsed list.
        if (pos < servers.size())
        {
            ServerBean server = servers.get(pos);
            ServerConfig config = new ServerConfig();
            config.name = server.getName();
            config.url = ShadowsocksUrls.buildSsUrl(server.getHost(), server.getPort());
            config.countryCode = server.getCountryCode();
            VpnManager.getInstance().switchServer(config);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer refreshResult)
    {
        // Result 1 stops the spinner, re-parses the stored data and rebinds the adapter. Result 2
        // only stops the spinner and reports failure. Any other value changes nothing, and the
        // spinner keeps running.
        if (refreshResult == 1)
        {
            refreshLayout.setRefreshing(false);
            loadServers();
            adapter.setServers(servers);
            serverListView.setAdapter(adapter);
            Toast.makeText(ServerListActivity.this, getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
        }
        else if (refreshResult == 2)
        {
            refreshLayout.setRefreshing(false);
            Toast.makeText(ServerListActivity.this, getString(R.string.refresh_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
