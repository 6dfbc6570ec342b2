/*
 * Contract shared by export pages: each reports its index, readiness, visibility and view. The
 * default methods hand that view to GenealogyPdfExportHelper and post an ExportFragmentToPdfEvent
 * carrying the page number.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.view.View;

import com.android.openstar.event.ExportFragmentToPdfEvent;
import com.android.openstar.utils.GenealogyPdfExportHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 家谱导出的fragment页面的接口
 * 1.单独定义了isVisibableToView
 * 2.用onStart来标记页面已初始化
 * 3.用tryToExport 来尝试导出
 * 4.GenealogyCoverFragment在 setUserVisibleHint onStart 调用tryToExport
 */
public interface GenealogyExportFragmentPage {

    void setFragmentIndex(int fragmentIndex);

    default void tryToExport() {
        // All three must hold: the view is initialised, the page is visible, and the helper has
        // started exporting.
        if (isInintedView() && isVisibableToView() && GenealogyPdfExportHelper.getInstance().isStartExport()) {
            // Only pages after the helper's current export page are sent; with exportPage 2, page
            // 3 and up go ahead, while page 2 or lower is skipped.
            if (getFragmentIndex() > GenealogyPdfExportHelper.getInstance().getExportPage()) {
                // Waits one second, then on the main thread exports the view with width and height
                // 0 and posts the event.
                Observable.just("")
                        .delay(1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {

                                GenealogyPdfExportHelper.getInstance().exportPage(getView(), getFragmentIndex(), 0, 0);
                                EventBus.getDefault().post(new ExportFragmentToPdfEvent(getFragmentIndex()));

                            }
                        });
            }

        }
    }

    /**
     * Uses the same page check as tryToExport, but runs at once with the caller's view and
     * dimensions and without checking readiness or visibility.
     */
    default void onExport(View view, int page, int width, int height) {
        if (GenealogyPdfExportHelper.getInstance().isStartExport()) {
            if (page > GenealogyPdfExportHelper.getInstance().getExportPage()) {
                GenealogyPdfExportHelper.getInstance().exportPage(view, page, width, height);
                EventBus.getDefault().post(new ExportFragmentToPdfEvent(page));
            }
        }

    }

    int getFragmentIndex();

    boolean isInintedView();

    boolean isVisibableToView();

    View getView();
}
