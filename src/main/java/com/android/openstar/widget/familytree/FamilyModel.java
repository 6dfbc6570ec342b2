/*
 * Each local method wraps database work in Observable.fromCallable, so nothing runs until the
 * result is subscribed, and it runs on whatever scheduler the caller chooses. Each call opens its
 * own FamilyDBHelper on the application context and closes it before returning. resetFamily writes
 * the server list into the table and then chains findFamilyById on the root id, so it emits the
 * root member with its spouse filled in. getUserInfo goes to the remote service instead and
 * unwraps the result's data.
 */
package com.android.openstar.widget.familytree;

import android.text.TextUtils;

import com.android.openstar.app.OpenStarApp;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.List;

/**
 * 家谱数据：服务器取到的家谱存入本地数据库，家谱树和跳世代列表从数据库查询
 */
public class FamilyModel implements IFamilyModel {

    /**
     * 查询成员（带配偶）
     */
    @Override
    public Observable<FamilyBean> findFamilyById(String familyId) {
        return Observable.fromCallable(() -> {
            FamilyDBHelper dbHelper = new FamilyDBHelper(OpenStarApp.getInstance());
            FamilyBean family = dbHelper.findFamilyById(familyId);
            dbHelper.setSpouse(family);
            // The helper is closed before the bean is emitted, so subscribers work only with
            // loaded objects.
            dbHelper.closeDB();
            return family;
        });
    }

    /**
     * 跳世代列表：追根对象
     */
    @Override
    public Observable<List<FamilyBean>> initGenerationList() {
        return Observable.fromCallable(() -> {
            FamilyDBHelper dbHelper = new FamilyDBHelper(OpenStarApp.getInstance());
            List<FamilyBean> generationList = dbHelper.findGenerationList();
            dbHelper.closeDB();
            return generationList;
        });
    }

    /**
     * 用服务器的家谱重建本地家族表，返回根节点成员
     *
     * @param generationList 服务器返回的全部成员
     * @param rootId         根节点id，为空时是自己
     */
    @Override
    public Observable<FamilyBean> resetFamily(List<FamilyBean> generationList, String rootId) {
        return Observable.fromCallable(() -> {
            Gson gson = new Gson();
            for (FamilyBean family : generationList) {
                // 配偶id列表以json字符串存库，FamilyDBHelper.setSpouse从中解析
                if (family.getSpouse_ids() != null) {
                    family.setSpouseIds(gson.toJson(family.getSpouse_ids()));
                }
            }
            FamilyDBHelper dbHelper = new FamilyDBHelper(OpenStarApp.getInstance());
            // Delete before save, so afterwards the table holds exactly the server's list.
            dbHelper.deleteAllFamily();
            dbHelper.save(generationList);
            dbHelper.closeDB();
            // An empty or null rootId falls back to the stored member id; flatMap then loads that
            // member with spouse from the freshly saved table.
            return TextUtils.isEmpty(rootId) ? PrefUtils.getMemberId() : rootId;
        }).flatMap(this::findFamilyById);
    }

    @Override
    public Observable<UserInfo> getUserInfo(String accessToken) {
        // map passes on only the data payload of the service result.
        return ServiceClient.getService().getUserInfo(accessToken, 1)
                .map(ServiceResult::getData);
    }
}
