/*
 * Loads the family tree for a screen by pairing the current user's info from the remote service
 * with a family record from FamilyModel, then passes the root to IFamilyView on the main thread.
 * initFamily and resetFamily both use zip, so nothing is shown until both sources have emitted.
 * Each of them stores userInfo and familyCount for the getters. Every callback checks isActive, so
 * attachView must come before results are expected, and after detachView nothing more reaches the
 * view.
 */
package com.android.openstar.widget.familytree;

import android.util.Pair;

import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.UserInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FamilyPresenter implements IBasePresenter<IFamilyView> {
    private FamilyModel mModel;
    private IFamilyView mView;
    /**
     * Stays 0 until an initFamily or resetFamily call succeeds.
     */
    private int familyCount = 0;
    private UserInfo userInfo;
    private CompositeDisposable mDisposable = new CompositeDisposable();

    public FamilyPresenter() {
        this.mModel = new FamilyModel();
    }

    /**
     * @param familyId   :根节点
     * @param scrollCenter 是否滚动到中心点
     */
    public void initFamily(String familyId,boolean scrollCenter,String photoUrl) {
        Observable<ServiceResult<UserInfo>> userInfoObservable = ServiceClient.getService().getUserInfo(PrefUtils.getAccessToken(), 1);
        Observable<FamilyBean> familyObservable = mModel.findFamilyById(familyId);
        // zip waits for one item from each source and combines them. apply reads result.getData()
        // twice and expects it to be non-null.
        Observable.zip(userInfoObservable, familyObservable, new BiFunction<ServiceResult<UserInfo>, FamilyBean, Pair<FamilyBean, Integer>>() {
            @Override
            public Pair<FamilyBean, Integer> apply(ServiceResult<UserInfo> result, FamilyBean familyBean) throws Exception {
                FamilyPresenter.this.userInfo = result.getData();
                return Pair.create(familyBean, result.getData().getFamilyCount());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<Pair<FamilyBean, Integer>>() {
            @Override
            public void onError(String ex) {
                super.onError(ex);
            }

            @Override
            public void onSuccess(Pair<FamilyBean, Integer> familyBeanIntegerPair) {
                // Unboxes the Integer count; a null family count would throw here.
                FamilyPresenter.this.familyCount = familyBeanIntegerPair.second;
                if (isActive()) {
                    mView.showFamilyTree(familyBeanIntegerPair.first,scrollCenter);
                }
            }
        });
    }

    public void resetFamily(List<FamilyBean> generationList, String rootId) {

        Observable<ServiceResult<UserInfo>> userInfoObservable = ServiceClient.getService().getUserInfo(PrefUtils.getAccessToken(), 1);
        Observable<FamilyBean> familyObservable = mModel.resetFamily(generationList, rootId);
        Observable.zip(userInfoObservable, familyObservable, new BiFunction<ServiceResult<UserInfo>, FamilyBean, Pair<FamilyBean, Integer>>() {
            @Override
            public Pair<FamilyBean, Integer> apply(ServiceResult<UserInfo> result, FamilyBean familyBean) throws Exception {
                FamilyPresenter.this.userInfo = result.getData();
                return Pair.create(familyBean, result.getData().getFamilyCount());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<Pair<FamilyBean, Integer>>() {
            @Override
            public void onError(String ex) {
                super.onError(ex);
            }

            @Override
            public void onSuccess(Pair<FamilyBean, Integer> familyBeanIntegerPair) {
                FamilyPresenter.this.familyCount = familyBeanIntegerPair.second;
                if (isActive()) {
                    // A reset always scrolls to the centre. The generation list is then reloaded
                    // even if the view has detached, and initGenerationList does its own isActive
                    // check.
                    mView.showFamilyTree(familyBeanIntegerPair.first,true);
                }
                initGenerationList();
            }
        });
    }

    public void initGenerationList() {
        // Only this subscription joins mDisposable, so detachView cancels it.
        mDisposable.add(mModel.initGenerationList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FamilyBean>>() {
                    @Override
                    public void accept(List<FamilyBean> familyBeans) throws Exception {
                        if (isActive()) {
                            mView.setGenerationList(familyBeans);
                        }
                    }
                }));
    }

    private boolean isActive() {
        // A view counts as active while it is attached; detachView sets it back to null.
        return mView != null;
    }

    @Override
    public void attachView(IFamilyView view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        // Once disposed, the composite also disposes anything added to it later, so after
        // detachView this presenter no longer delivers generation lists.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mView = null;
    }

    public int getFamilyCount() {
        return familyCount;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

}
