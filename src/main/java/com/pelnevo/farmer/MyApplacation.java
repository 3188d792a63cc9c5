/*
 * Prepares process-wide services once at start-up, on top of FBReaderApplication.
 * attachBaseContext installs MultiDex before any other work. onCreate registers a connectivity
 * broadcast receiver, initialises AppUtils and WeChatUtils, and installs the default
 * pull-to-refresh header and footer. It then configures FileDownloader's connection timeouts and
 * makes sure the directory from FileUtils.getDecFilePath exists. onTerminate unregisters the
 * receiver that onCreate registered, so both calls must use the same instance held in the field.
 */
package com.pelnevo.farmer;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.pelnevo.farmer.receiver.NetStateChangeReceiver;
import com.pelnevo.farmer.utils.AppUtils;
import com.pelnevo.farmer.utils.FileUtils;
import com.pelnevo.farmer.utils.WeChatUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.io.File;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class MyApplacation extends FBReaderApplication {
    private NetStateChangeReceiver     netStateChangeReceiver;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install comes after super.attachBaseContext because it needs the base context.
        // It has to run here, before onCreate, so that classes in secondary dex files can be
        // loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (netStateChangeReceiver == null) {
            netStateChangeReceiver = new NetStateChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // With CONNECTIVITY_ACTION in the filter, the receiver gets a broadcast on each network
        // change. Registering it on the application ties it to the process rather than to one
        // activity.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netStateChangeReceiver, intentFilter);

        AppUtils.init(this);
        WeChatUtils.regToWx(this);

        // Runs during application start-up so the default creators are set before any screen
        // inflates a SmartRefreshLayout.
        refershHeaderAndFooter();

        // Both timeouts are in milliseconds, so 15_000 gives each connection 15 seconds to connect
        // and 15 seconds to read. The settings take effect only through commit().
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                )).commit();

        String decFilePath = FileUtils.getDecFilePath(this);
        boolean fileExists = FileUtils.checkFileIsExists(decFilePath);
        // mkdirs also creates any missing parent directories. When the path already exists, this
        // block is skipped entirely.
        if (!fileExists) {
            File file = new File(decFilePath);
            file.mkdirs();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(netStateChangeReceiver);
    }

    /**
     * 初始化 下拉刷新配置
     */
    public void refershHeaderAndFooter() {
        // The creator is called each time a layout needs a default header, so the colours and
        // label texts are assigned again on every call. The labels are static fields, so they are
        // shared by every ClassicsHeader.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.homeyes, android.R.color.white);//全局设置主题颜色
                ClassicsHeader header = new ClassicsHeader(context);
                ClassicsHeader.REFRESH_HEADER_PULLING = "下拉可以刷新";
                ClassicsHeader.REFRESH_HEADER_REFRESHING = "正在刷新...";
                ClassicsHeader.REFRESH_HEADER_LOADING = "正在加载...";
                ClassicsHeader.REFRESH_HEADER_RELEASE = "释放立即刷新";
                ClassicsHeader.REFRESH_HEADER_FINISH = "刷新完成";
                ClassicsHeader.REFRESH_HEADER_FAILED = "刷新失败";
                // Unlike the other fields, this one holds a date-time pattern (month-day and
                // 24-hour time) rather than a label.
                ClassicsHeader.REFRESH_HEADER_UPDATE = "M-d HH:mm";
                return header.setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {//设置全局的Footer构建器
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                //指定为经典Footer
                ClassicsFooter footer = new ClassicsFooter(context);
                ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉加载更多";
                ClassicsFooter.REFRESH_FOOTER_RELEASE = "释放立即加载";
                ClassicsFooter.REFRESH_FOOTER_LOADING = "正在加载...";
                ClassicsFooter.REFRESH_FOOTER_REFRESHING = "正在刷新...";
                ClassicsFooter.REFRESH_FOOTER_FINISH = "加载完成";
                ClassicsFooter.REFRESH_FOOTER_FAILED = "加载失败";
                ClassicsFooter.REFRESH_FOOTER_NOTHING = "没有更多数据了";
                return footer.setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

}
