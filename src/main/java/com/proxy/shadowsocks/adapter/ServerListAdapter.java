/*
 * Backs the server list: setServers replaces the data and redraws, and each item_server row gets
 * the server's display name and a flag picked by country code.
 */
package com.proxy.shadowsocks.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.proxy.shadowsocks.bean.ServerBean;
import com.proxy.shadowsocks.utils.DrawableUtil;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器列表：每行显示国家图标和服务器名称
 */

public class ServerListAdapter extends BaseAdapter {

    /**
     * Empty until the first setServers, so getCount starts at zero.
     */
    private List<ServerBean> servers = new ArrayList<>();

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public ServerBean getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
        }
        // The flag is found by resource name: a country code of "us" asks for country_bg_us.
        ServerBean server = getItem(position);
        ((TextView) convertView.findViewById(R.id.server_name)).setText(server.getName());
        //没有对应的国家图标时不显示图片
        ((ImageView) convertView.findViewById(R.id.server_flag)).setImageDrawable(
                DrawableUtil.getDrawableByName(parent.getContext(), "country_bg_" + server.getCountryCode()));
        return convertView;
    }
}
