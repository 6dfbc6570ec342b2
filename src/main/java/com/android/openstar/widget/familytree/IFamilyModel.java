/*
 * Contract for a model that exposes family lookups, the generation list, a tree reset and user
 * info as RxJava Observables.
 */
package com.android.openstar.widget.familytree;

import com.android.openstar.model.UserInfo;

import io.reactivex.Observable;

import java.util.List;

public interface IFamilyModel {
    Observable<FamilyBean> findFamilyById(String familyId);

    Observable<List<FamilyBean>> initGenerationList();

    Observable resetFamily(List<FamilyBean> generationList, String rootId);

    Observable<UserInfo> getUserInfo(String accessToken);

}
