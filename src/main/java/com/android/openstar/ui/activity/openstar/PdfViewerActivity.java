/*
 * Downloads a PDF and shows it in a PDFView under a toolbar title. show prefixes the given path
 * with a fixed base address, so callers pass a path relative to that base. initView reads the
 * title and full URL from the Intent and fetches the document on an io thread with the shared
 * OkHttp client. It then hands the response stream to the viewer on the main thread. The progress
 * dialog opened before the request closes when the stream completes or the request fails.
 */
package com.android.openstar.ui.activity.openstar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.OkHttpDownloadHelper;
import com.github.barteksc.pdfviewer.PDFView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;

import okhttp3.Request;

public class PdfViewerActivity extends BaseActivity {
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String URL_KEY = "URL_KEY";
    private PDFView pdfView;
    private String url;
    private String title;
    private OkHttpDownloadHelper mHelper;

    public static void show(Activity context, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(context, PdfViewerActivity.class);
        // The caller's value is appended to a fixed base address, and the Intent carries the full
        // URL.
        intent.putExtra(URL_KEY, "https://app.docs-host.example/" + url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_pdf_viewer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        title = getIntent().getStringExtra(TITLE_KEY);
        url = getIntent().getStringExtra(URL_KEY);
        // initToolbar reads the title field, so title must be set before this call.
        initToolbar();
        pdfView = (PDFView) findViewById(R.id.v_pdf);
        showProgress("数据加载中");
        // just emits the URL once, and flatMap swaps it for the response body stream.
        Observable.just(url)   //输入类型 String
                .flatMap(new Function<String, ObservableSource<InputStream>>() {
                    @Override   //输出类型 InputStream
                    public ObservableSource<InputStream> apply(String s) throws Exception {
                        // execute() blocks, which is why subscribeOn below puts this step on an io
                        // thread. The field url is used here; it holds the same value as s.
                        return Observable.just(ServiceClient.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().byteStream());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InputStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(InputStream URL) {
                        // The stream obtained on the io thread is passed to the viewer, and load
                        // starts reading it.
                        pdfView.fromStream(URL).load();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download only closes the progress dialog; no message is shown.
                        hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete arrives right after the single onNext, so the dialog closes
                        // once load has been called.
                        hideProgress();
                    }
                });
    }

    private void initToolbar() {
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarBack.setOnClickListener(mClick);
        tvToolbarTitle.setText(title);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the back arrow uses this listener.
            if (view.getId() == R.id.iv_toolbar_back) {
                onBackPressed();
            }
        }
    };
}
