/*
 * Reuses WebPageActivity to show the migration map page; only the title and address in the launch
 * intent differ.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;

import com.android.openstar.config.ServiceApi;
import com.android.openstar.ui.activity.login.WebPageActivity;
import com.android.openstar.utils.PrefUtils;

/**
 * 迁移地图：家族成员迁移的地图网页
 */
public class GenealogyMovingMapActivity extends WebPageActivity {

    public static void show(Activity activity) {
        Intent intent = new Intent(activity, GenealogyMovingMapActivity.class);
        intent.putExtra(KEY_TITLE, "迁移地图");
        // URL_MAP is a format string whose placeholder is filled with the saved access token.
        intent.putExtra(KEY_URL, String.format(ServiceApi.URL_MAP, PrefUtils.getAccessToken()));
        activity.startActivity(intent);
    }
}
