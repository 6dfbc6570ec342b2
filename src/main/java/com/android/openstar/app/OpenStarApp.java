package com.android.openstar.app;

import android.app.Application;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.ServiceSettings;
import com.android.openstar.plugin.PluginsLoader;

/**
 * 开星应用
 */
public class OpenStarApp extends Application {

    private static OpenStarApp sInstance;

    public static OpenStarApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        new PluginsLoader().startUp(this);
        //高德定位、搜索 SDK 的隐私合规：使用前须告知并同意（见启动页的用户协议）
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
    }
}
