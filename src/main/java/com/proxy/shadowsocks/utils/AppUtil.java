/*
 * Static helpers for opening web pages and app screens from the application context, checking
 * connectivity, sharing the app, comparing lists and turning the server API's JSON array into
 * ServerBean entries. parseServers is the main path: ServerRefresher hands it each fresh response,
 * and besides building display names it stores the DEFAULT entry's host and country code in
 * PrefsHelper, where VpnManager reads them to build its default server. The launch helpers print
 * start failures instead of throwing, except openFacebookPage and shareApp.
 */
package com.proxy.shadowsocks.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.proxy.lib.prefs.PrefsHelper;
import com.proxy.shadowsocks.activity.FAQActivity;
import com.proxy.shadowsocks.activity.FeedBackActivity;
import com.proxy.shadowsocks.base.BaseApplication;
import com.proxy.shadowsocks.bean.ServerBean;

import free.vpn.unblock.proxy.tianmavpn.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AppUtil {
    /**
     * 打开网页
     *
     * @param url
     */
    public static void openUrl(String url) {
        Context context = BaseApplication.getInstance().getApplicationContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The application context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开play市场
     */
    public static void openPlayStore() {
        Context context = BaseApplication.getInstance().getApplicationContext();

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" +
                        BaseApplication.getInstance().getPackageName()));

        // Pinned to the Play Store package; if that app is missing, startActivity throws and the
        // catch opens the same store URL through openUrl without a package, so any browser can
        // handle it.
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            openUrl("https://play.google.com/store/apps/details?id=" +
                    BaseApplication.getInstance().getPackageName());
        }
    }

    /**
     * 打开Facebook
     */
    public static void openFacebookPage(Context context) {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        facebookIntent.setData(Uri.parse("fb://page/100000000000000"));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.size() == 0) {
            // 如果FacebookApp不可用，回退到使用浏览器
            facebookIntent.setData(Uri.parse("https://www.facebook.com/ExampleVpnPage/"));
            list = packageManager.queryIntentActivities(facebookIntent, PackageManager.GET_RESOLVED_FILTER);
            if (list == null || list.size() == 0) {
                // 真的无法打开了
                return;
            }
        }
        context.startActivity(facebookIntent);
    }

    public static void openFeedback() {
        openActivity(FeedBackActivity.class);
    }

    public static void openFaq() {
        openActivity(FAQActivity.class);
    }

    /**
     * Starts the given screen from the application context, which is why the new-task flag is set;
     * failures are printed and ignored.
     */
    public static void openActivity(Class cls) {
        Context context = BaseApplication.getInstance();
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network at all, since getActiveNetworkInfo returns null
        // then.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }

    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String shareContent = "Check out this VPN app. It's extremely fast and free to use. You should install it NOW!  https://play.google.com/store/apps/details?id="
                + BaseApplication.getInstance().getPackageName();

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        sendIntent.setType("text/plain");
        // Uses the caller's context with no new-task flag, and the chooser has an empty title.
        context.startActivity(Intent.createChooser(sendIntent, ""));
    }


    /**
     * Order does not matter: after a size check, sorted copies are compared element by element
     * with equals. Example: [b, a, a] and [a, b, a] sort alike and give true, while [a, a, b] and
     * [a, b, b] differ at index 1.
     */
    public static <T extends Comparable<T>> boolean listsEqual(List<T> one, List<T> two) {
        if (one.size() != two.size()) {
            return false;
        }
        // Sorted copies: the callers' lists keep their order
        one = new ArrayList<>(one);
        two = new ArrayList<>(two);
        Collections.sort(one);
        Collections.sort(two);
        for (int index = 0; index < one.size(); ++index) {
            if (!(one.get(index).equals(two.get(index)))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 解析返回服务器的json数据列表
     *
     * @param serverData
     * @return
     */
    public static List<ServerBean> parseServers(String serverData) {
        // Any parse failure is swallowed and the list built so far is returned, so a malformed
        // body gives an empty or partial list instead of an exception; the lenient reader accepts
        // loose JSON, but the top level must still be an array.
        List<ServerBean> serverList = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(serverData)) {
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();

                JsonParser parser = new JsonParser();

                JsonReader jsonReader = new JsonReader(new StringReader(serverData));

                jsonReader.setLenient(true);

                JsonArray jsonArray = parser.parse(jsonReader).getAsJsonArray();
                for (JsonElement jsonElement : jsonArray) {

                    //解析服务器列表数据
                    ServerBean server = gson.fromJson(jsonElement, ServerBean.class);

                    String serverName;

                    // The name depends on city: NA gives just the localized country name, DEFAULT
                    // gives the localized default label, and anything else, including a null or
                    // empty city, gives the country name, then the server_name_line text, then the
                    // city.
                    if (!TextUtils.isEmpty(server.getCity())
                            && server.getCity().equals("NA")) {

                        //转换成国际化的名字
                        serverName = CountryNames.getCountryName(server.getCountryCode());
                    } else if (!TextUtils.isEmpty(server.getCity())
                            && server.getCity().equals("DEFAULT")) {
                        //默认城市
                        serverName = BaseApplication.getInstance().getString(R.string.server_name_default);
                        server.setName(serverName);
                        // The default entry goes to the front and skips the normal append, so it
                        // is first wherever it sits in the JSON; with several DEFAULT entries, the
                        // last one ends up first and its host and country code are the ones saved.
                        serverList.add(0, server);

                        //保存默认地址
                        PrefsHelper.putString("default_server", server.getHost());
                        //保存默认的国家代码
                        PrefsHelper.putString("default_server_country_code", server.getCountryCode());
                        continue;
                    } else {
                        //city不为空和其他情况拼接成国家名-城市名
                        serverName = CountryNames.getCountryName(server.getCountryCode())
                                + BaseApplication.getInstance().getString(R.string.server_name_line)
                                + server.getCity();
                    }
                    server.setName(serverName);
                    serverList.add(server);
                }
            }
        } catch (Exception ex) {
        }
        return serverList;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Falls back to an empty string if the package lookup fails.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static boolean isRtl() {
        // True when the current default locale lays out text right to left.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
