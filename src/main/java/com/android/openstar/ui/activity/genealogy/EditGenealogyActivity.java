/*
 * Loads one genealogy record from the service, cuts its text sections into screen-sized pages, and
 * shows a cover, a menu, index pages and all section pages in a ViewPager that moves in step with
 * a SeekBar. initPage chains the requests and first installs a single measuring text page; once
 * that page's ReadView reports its layout, each section is split with splitText and initFragment
 * builds the full page list. The loaded record is held in the static genealogyDetail field. Text
 * edits write into it and go through updateGenealogy, and image-page changes go through their own
 * requests; both end by running initPage again. PDF export walks the pages one at a time: each
 * ExportFragmentToPdfEvent for the expected page moves the seek bar on, and the event for the last
 * page writes the file into DCIM.
 */
package com.android.openstar.ui.activity.genealogy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.event.ExportFragmentToPdfEvent;
import com.android.openstar.listener.GalleryOperationListener;
import com.android.openstar.model.GenealogyDetail;
import com.android.openstar.model.GenealogyImagePage;
import com.android.openstar.model.GenealogyIndex;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.activity.openstar.PdfViewerActivity;
import com.android.openstar.ui.adapter.GenealogyPageAdapter;
import com.android.openstar.ui.dialog.CustomizeTipsAlertDialog;
import com.android.openstar.ui.fragment.genealogy.GenealogyCoverFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyExportFragmentPage;
import com.android.openstar.ui.fragment.genealogy.GenealogyGalleryFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyImageFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyIndexFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyMenuFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyTextContentFragment;
import com.android.openstar.ui.fragment.genealogy.GenealogyTitleFragment;
import com.android.openstar.utils.GenealogyPdfExportHelper;
import com.android.openstar.utils.PermissionsHelper;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;
import com.android.openstar.widget.ReadView;
import com.android.openstar.widget.familytree.DisplayUtil;
import com.android.openstar.widget.familytree.FamilyBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for viewing and editing a genealogy book page by page. The seek bar's progress and the
 * pager's current item are both plain pager indexes, and most jumps in this class are made by
 * setting the seek bar's progress.
 */
public class EditGenealogyActivity extends BaseActivity implements View.OnClickListener {

    ImageView ivMore;
    ImageView ivBack;
    TextView tvTitle;
    SeekBar seekBar;
    ViewPager viewPager;
    /**
     * A single popup instance is reused; showPop replaces its content view on every opening, so
     * the tv_1..tv_4 fields always point at the views currently shown.
     */
    private PopupWindow mPopupWindow;
    private TextView tv_1, tv_2, tv_3, tv_4;
    boolean mIsLoading = false;

    /**
     * Starts the editor with an explicit intent and no extras; the record to show is requested
     * inside initPage.
     */
    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, EditGenealogyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Registering here pairs with the unregister in onDestroy, so export events reach
     * onExportFragmentToPdfThread only while this screen exists.
     */
    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    /**
     * Binds the toolbar, seek bar and pager and starts loading with initPage before any permission
     * is asked for. Both permission callbacks are empty, so loading never waits for the user's
     * answer.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ivMore = findViewById(R.id.iv_toolbar_action3);
        ivBack = findViewById(R.id.iv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        ivMore.setVisibility(View.VISIBLE);
        tvTitle.setText("册谱");
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(mPageChange);
        mPopupWindow = new PopupWindow(EditGenealogyActivity.this);
        initPage();

        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From API 33 (TIRAMISU) image and video read access is asked for with the two media
        // permissions; older releases ask for READ_EXTERNAL_STORAGE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        PermissionsHelper.requestPermissions(
                this,
                permissions,
                new StringBuffer().append(getString(R.string.str_camera_description)).toString(),
                new PermissionsHelper.OnPermissionsResult() {
                    @Override
                    public void allPermissionGranted() {
                    }

                    @Override
                    public void cancelToSettings() {
                    }
                });

    }

    /**
     * Keeps the seek bar and seekIndex in step when the user swipes, so a later reload in initPage
     * can return to the page that was last shown.
     */
    private final ViewPager.OnPageChangeListener mPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Setting the progress also reaches onSeekBarChangeListener, which asks the pager for
            // the same index.
            seekBar.setProgress(position);
            seekIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Static, so it outlives this activity instance. Each initPage response overwrites it, and the
     * text listeners built in initFragment change its section fields before saving.
     */
    public static GenealogyDetail genealogyDetail;
    /**
     * Last pager index reported by a swipe or by the seek bar; it stays -1 until such a change is
     * reported.
     */
    int seekIndex = -1;
    /**
     * Copy of seekIndex taken when a load starts. The split callback uses it to put the reader
     * back on the same page after the pages are rebuilt; -1 means no page is restored.
     */
    int currentIndex = -1;
    /**
     * Fetches the record, makes sure it has at least one image page, then shows a measuring page
     * whose layout callback builds the real pages.
     */
    private void initPage() {
        // The snapshot is taken before the request starts, because seekIndex keeps changing while
        // the new pages are installed.
        currentIndex = seekIndex;

        showProgress("加载中...");
        // Step one: on code 1, a record with no image pages gets one added through
        // addGenealogyImagePage. A record that already has image pages yields a local result
        // carrying the marker "noneed", so step two knows no second fetch is needed.
        ServiceClient.getService().getGenealogyDetail(1, PrefUtils.getAccessToken())
                .flatMap(new Function<ServiceResult<GenealogyDetail>, ObservableSource<ServiceResult>>() {
                    @Override
                    public ObservableSource<ServiceResult> apply(ServiceResult<GenealogyDetail> result) throws Exception {
                        // The data is stored before the code is checked, so step two can hand back
                        // this same object when no page had to be added.
                        genealogyDetail = result.getData();
                        if (result.getCode() == 1) {
                            if (genealogyDetail.getImagePages() == null || genealogyDetail.getImagePages().size() == 0) {
                                return ServiceClient.getService().addGenealogyImagePage(PrefUtils.getAccessToken(), genealogyDetail.getId() + "", "");
                            } else {
                                ServiceResult<String> pageResult = new ServiceResult<>();
                                pageResult.setCode(1);
                                pageResult.setData("noneed");
                                return Observable.just(pageResult);
                            }
                        } else {
                            // Any code other than 1 becomes a stream error. The later flatMap is
                            // skipped and the message reaches the observer's onError.
                            return Observable.error(new RuntimeException(result.getMsg()));
                        }
                    }
                })
                .flatMap(new Function<ServiceResult, ObservableSource<ServiceResult<GenealogyDetail>>>() {
                    @Override
                    public ObservableSource<ServiceResult<GenealogyDetail>> apply(ServiceResult result) throws Exception {
                        if (result.getCode() == 1) {
                            if ("noneed".equals(result.getData())) {
                                ServiceResult<GenealogyDetail> detailRsult = new ServiceResult<>();
                                detailRsult.setCode(1);
                                detailRsult.setData(genealogyDetail);
                                return Observable.just(detailRsult);
                            }
                        } else {
                            return Observable.error(new RuntimeException(result.getMsg()));
                        }

                        return ServiceClient.getService().getGenealogyDetail(1, PrefUtils.getAccessToken());
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult<GenealogyDetail>>() {
                    @Override
                    public void onSuccess(ServiceResult<GenealogyDetail> result) {
                        // Holds either the reused record or the one fetched again in step two.
                        genealogyDetail = result.getData();

                        List<Fragment> fragments = new ArrayList<>();

                        // A placeholder text page is shown first, only so its ReadView can be laid
                        // out and measured. The page list that the user actually reads is built
                        // later, in onSplit.
                        GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("", "", "", 1, 1);

                        // Runs once the ReadView has a size. All seven chunk lists are cleared
                        // first, so a section that is now null falls back to the single-page form
                        // in initFragment instead of keeping chunks from an earlier load.
                        fragment.onTextSplit = new ReadView.OnSplit() {
                            @Override
                            public void onSplit(ReadView view) {

                                splitsBWH = null;
                                splitJPXY = null;
                                splitXSLY = null;
                                splitJGJX = null;
                                splitRWZ = null;
                                splitDSJ = null;
                                splitHJ = null;

                                if (genealogyDetail.getDetails() != null) {
                                    splitsBWH = splitText(view, genealogyDetail.getDetails());
                                }
                                if (genealogyDetail.getPreface() != null) {
                                    splitJPXY = splitText(view, genealogyDetail.getPreface());
                                }
                                if (genealogyDetail.getSource() != null) {
                                    splitXSLY = splitText(view, genealogyDetail.getSource());
                                }
                                if (genealogyDetail.getPrecepts() != null) {
                                    splitJGJX = splitText(view, genealogyDetail.getPrecepts());
                                }
                                if (genealogyDetail.getBiography() != null) {
                                    splitRWZ = splitText(view, genealogyDetail.getBiography());
                                }
                                if (genealogyDetail.getMemorabilia() != null) {
                                    splitDSJ = splitText(view, genealogyDetail.getMemorabilia());
                                }
                                if (genealogyDetail.getPostscript() != null) {
                                    splitHJ = splitText(view, genealogyDetail.getPostscript());
                                }

                                // Swaps the placeholder for the full list. The maximum is count -
                                // 1 so that progress values map one to one onto pager indexes; for
                                // example 40 pages give progress 0..39.
                                pageAdapter.setFragments(initFragment(genealogyDetail));
                                seekBar.setMax(pageAdapter.getCount() - 1);

                                // Returns to the page that was showing before this reload started.
                                if (currentIndex != -1) {
                                    seekBar.setProgress(currentIndex);
                                    viewPager.setCurrentItem(currentIndex);
                                }
                            }
                        };
                        fragment.setFragmentIndex(fragments.size() - 1);
                        fragments.add(fragment);

                        // Tells each export-capable page its position in the list, so the export
                        // events it sends carry a pager index.
                        for (int i = 0; i < fragments.size(); i++) {
                            Fragment frag = fragments.get(i);
                            if (frag instanceof GenealogyExportFragmentPage) {
                                GenealogyExportFragmentPage exportFragment = (GenealogyExportFragmentPage) frag;
                                exportFragment.setFragmentIndex(i);
                            }
                        }

                        // The first load creates the adapter and attaches it to the pager; later
                        // loads only replace the adapter's fragments.
                        if (pageAdapter == null) {
                            pageAdapter = new GenealogyPageAdapter(getSupportFragmentManager(), fragments);
                            viewPager.setAdapter(pageAdapter);
                        } else {
                            pageAdapter.setFragments(fragments);
                        }

                        hideProgress();
                    }

                    // Reports the failure and hides the loading indicator; the pages already shown
                    // are left as they were.
                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.toast(error);
                        mIsLoading = false;
                        hideProgress();
                    }

                });
    }

    /**
     * Page-sized chunks for each text section, in the order the sections appear in the book. A
     * null list makes initFragment show that section's whole text on one page.
     */
    List<String> splitsBWH;
    List<String> splitJPXY;
    List<String> splitXSLY;
    List<String> splitJGJX;
    List<String> splitRWZ;
    List<String> splitDSJ;
    List<String> splitHJ;

    // Splits the content into page-sized chunks by letting the view lay out as much text as fits
    private List<String> splitText(ReadView view, String content) {

        List<String> ret = new ArrayList<>();

        while (content.length() > 0) {
            view.setText(content);
            view.resize();
            String text = view.getText().toString();

            // Example: 2500 characters with 1000 fitting per page give chunks of 1000, 1000 and
            // 500, and the loop ends when the remainder is empty.
            content = content.substring(text.length());

            ret.add(text);
        }

        return ret;
    }

    /**
     * Handles the toolbar buttons and the four popup entries. The popup entries close the popup
     * themselves, because it is focusable and stays open otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;

            case R.id.iv_toolbar_action3:
                showPop();
                break;
            case R.id.tv_1: {
                mPopupWindow.dismiss();
                // Opens the record's example PDF in the viewer, with a fixed title.
                PdfViewerActivity.show(this, "册谱案例", genealogyDetail.getExample_pdf());
            }
            break;
            case R.id.tv_2: {
                // Goes back to the first page through the seek bar, whose listener moves the
                // pager.
                seekBar.setProgress(0);
                mPopupWindow.dismiss();
            }
            break;
            case R.id.tv_3: {
                exportPdf();
                mPopupWindow.dismiss();
            }
            break;
            case R.id.tv_4: {
                mPopupWindow.dismiss();
                // Opens the settings screen with the current cover fields; its result is handled
                // in onActivityResult.
                GenealogySettingActivity.show(this,
                        genealogyDetail.getTitle(),
                        genealogyDetail.getEditor(),
                        genealogyDetail.getView_date(),
                        genealogyDetail.getAddress());
            }
            break;
        }
    }

    /**
     * Inflates fresh menu content on every opening and binds the four entries to onClick. A
     * transparent background combined with outside-touchable lets a tap outside the popup close
     * it, and the x offset of -100 pixels shifts the popup left of the more button.
     */
    private void showPop() {
        mPopupWindow.setContentView(LayoutInflater.from(this).inflate(R.layout.pop_genealogy_edit_menu, null));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(ivMore, -100, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        tv_1 = mPopupWindow.getContentView().findViewById(R.id.tv_1);
        tv_2 = mPopupWindow.getContentView().findViewById(R.id.tv_2);
        tv_3 = mPopupWindow.getContentView().findViewById(R.id.tv_3);
        tv_4 = mPopupWindow.getContentView().findViewById(R.id.tv_4);
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);

    }

    /**
     * When the settings screen returns OK, the pages are rebuilt from the stored record and the
     * existing chunk lists, without a new request, and the reader goes back to the cover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == GenealogySettingActivity.REQUEST_CODE_SETTING) {
            pageAdapter.setFragments(initFragment(genealogyDetail));
            seekBar.setMax(pageAdapter.getCount() - 1);
            seekBar.setProgress(0);
        }
    }

    /**
     * Moves the pager for every progress change, whether it comes from the user or from code. Menu
     * jumps, the first-page entry and each step of the export all rely on this.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            viewPager.setCurrentItem(progress);
            seekIndex = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Null until the first successful load; after that it is only given new fragment lists.
     */
    GenealogyPageAdapter pageAdapter;

    /**
     * Given to every gallery page. The page argument is an index into getImagePages(), matching
     * the galleryID that initFragment assigns from 0 upward.
     */
    private GalleryOperationListener gallerylistener = new GalleryOperationListener() {
        @Override
        public void onNewPage(int page) {
            newGalleryPage(page);
        }

        @Override
        public void onDeletePage(int page) {
            deleteGalleryPage(page);
        }

        @Override
        public void onPageSettingChanged(int page) {
            // A settings change on a gallery page reloads the whole record.
            initPage();
        }
    };

    /**
     * Sends the page value of the image page at that index, together with the record id, then
     * reloads so the new page appears. On failure only a toast is shown and the pages stay as they
     * were.
     */
    private void newGalleryPage(int page) {
        showProgress("保存中...");
        ServiceClient.getService().addGenealogyImagePage(PrefUtils.getAccessToken(),
                        genealogyDetail.getId() + "", genealogyDetail.getImagePages().get(page).getPage() + "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        initPage();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.toast(error);
                        hideProgress();
                    }
                });
    }

    /**
     * Same flow as newGalleryPage, but it removes the image page at that index and then reloads.
     */
    private void deleteGalleryPage(int page) {
        showProgress("保存中...");
        ServiceClient.getService().deleteGenealogyImagePage(PrefUtils.getAccessToken(),
                        genealogyDetail.getId() + "", genealogyDetail.getImagePages().get(page).getPage() + "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        hideProgress();
                        initPage();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.toast(error);
                        hideProgress();
                    }
                });
    }

    /**
     * The complete pager list from the last initFragment call. exportPdf does nothing while it is
     * still null.
     */
    List<Fragment> fragments;

    /**
     * Builds the section pages in a fixed order, one title page followed by its content for each
     * section, and records each title's 1-based position among the section pages for the menu. It
     * then puts the cover, the menu and the index pages in front and returns the combined list,
     * which is also kept in the fragments field. Two counters run side by side: fragments.size() +
     * 1 is the position among section pages, and pageNumber is the printed page number.
     */
    private List<Fragment> initFragment(GenealogyDetail genealogyDetail) {

        List<Fragment> fragments = new ArrayList<>();

        // The first section title is always at position 1, and its printed number is the literal
        // 2.
        int menuEditorHuiPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("编委会", fragments.size() + 1, 2));

        // Printed numbers continue from 3 and go up by one for every page added after the first
        // title.
        int pageNumber = 3;
        // Not split: one page holds the whole text. The text is passed twice, once as the page's
        // content and once as the section's full text.
        if (splitsBWH == null) {
            GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("编委会", genealogyDetail.getDetails(), genealogyDetail.getDetails(), fragments.size() + 1, pageNumber++);
            fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                @Override
                public void onTextContentChanged(String text) {
                    // The qualifier is needed because the parameter shadows the static field. The
                    // edit is written into the stored record, which updateGenealogy then saves.
                    EditGenealogyActivity.this.genealogyDetail.setDetails(text);
                    updateGenealogy();
                }
            });
            fragments.add(fragment);
        } else {
            String title = "编委会";
            for (String content : splitsBWH) {
                // Every chunk gets the section's full text as well as its own chunk, so an edit on
                // any of its pages replaces the whole section field.
                GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance(title, content, genealogyDetail.getDetails(), fragments.size() + 1, pageNumber++);
                fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                    @Override
                    public void onTextContentChanged(String text) {
                        EditGenealogyActivity.this.genealogyDetail.setDetails(text);
                        updateGenealogy();
                    }
                });
                fragments.add(fragment);
                // Only the first chunk carries the section title. Example: two chunks put the
                // section at positions 2 and 3, and the next title at position 4.
                title = null;
            }
        }

        int menuPreface = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("家谱序言", fragments.size() + 1, pageNumber++));

        if (splitJPXY == null) {
            GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("家谱序言", genealogyDetail.getPreface(), genealogyDetail.getPreface(), fragments.size() + 1, pageNumber++);
            fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                @Override
                public void onTextContentChanged(String text) {
                    EditGenealogyActivity.this.genealogyDetail.setPreface(text);
                    updateGenealogy();
                }
            });
            fragments.add(fragment);
        } else {

            String title = "家谱序言";
            for (String content : splitJPXY) {
                GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance(title, content, genealogyDetail.getPreface(), fragments.size() + 1, pageNumber++);
                fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                    @Override
                    public void onTextContentChanged(String text) {
                        EditGenealogyActivity.this.genealogyDetail.setPreface(text);
                        updateGenealogy();
                    }
                });
                fragments.add(fragment);
                title = null;
            }
        }

        int menuSourceHuiPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("姓氏来源", fragments.size() + 1, pageNumber++));
        if (splitXSLY == null) {
            GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("姓氏来源", genealogyDetail.getSource(), genealogyDetail.getSource(), fragments.size() + 1, pageNumber++);
            fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                @Override
                public void onTextContentChanged(String text) {
                    EditGenealogyActivity.this.genealogyDetail.setSource(text);
                    updateGenealogy();
                }
            });
            fragments.add(fragment);
        } else {
            String title = "姓氏来源";
            for (String content : splitXSLY) {
                GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance(title, content, genealogyDetail.getSource(), fragments.size() + 1, pageNumber++);
                fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                    @Override
                    public void onTextContentChanged(String text) {
                        EditGenealogyActivity.this.genealogyDetail.setSource(text);
                        updateGenealogy();
                    }
                });
                fragments.add(fragment);
                title = null;
            }
        }

        int menuJiaGui = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("家规家训", fragments.size() + 1, pageNumber++));

        if (splitJGJX == null) {
            GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("家规家训", genealogyDetail.getPrecepts(), genealogyDetail.getPrecepts(), fragments.size() + 1, pageNumber++);
            fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                @Override
                public void onTextContentChanged(String text) {
                    EditGenealogyActivity.this.genealogyDetail.setPrecepts(text);
                    updateGenealogy();
                }
            });
            fragments.add(fragment);
        } else {
            String title = "家规家训";
            for (String content : splitJGJX) {
                GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance(title, content, genealogyDetail.getPrecepts(), fragments.size() + 1, pageNumber++);
                fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                    @Override
                    public void onTextContentChanged(String text) {
                        EditGenealogyActivity.this.genealogyDetail.setPrecepts(text);
                        updateGenealogy();
                    }
                });
                fragments.add(fragment);
                title = null;
            }
        }

        int menuJiaZuPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("家族照",fragments.size() + 1,pageNumber++));

        int galleryID = 0;
        // One gallery page per image page, numbered from 0 so the numbers match the indexes used
        // by gallerylistener.
        for (GenealogyImagePage imagePage : genealogyDetail.getImagePages()) {
            GenealogyGalleryFragment fragment = GenealogyGalleryFragment.newInstance(imagePage, galleryID++, fragments.size() + 1, pageNumber++);
            fragment.setOperation(gallerylistener);

            fragments.add(fragment);
        }

        // catenaryDiagram 世系吊线图, lineageTable 世系表
        int menuTuPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("世系吊线图", fragments.size() + 1, pageNumber++));

        // One image page for each diagram path, in list order.
        if (genealogyDetail.getCatenaryDiagram() != null) {
            for (String
                    path : genealogyDetail.getCatenaryDiagram()) {
                GenealogyImageFragment imageFragment = GenealogyImageFragment.newInstance(path, fragments.size() + 1, pageNumber++);
                fragments.add(imageFragment);
            }
        }

        // A null or empty list still gets one image page with a null path, so this section always
        // has a page after its title.
        if (genealogyDetail.getCatenaryDiagram() == null
                || genealogyDetail.getCatenaryDiagram().size() <= 0) {
            GenealogyImageFragment imageFragment = GenealogyImageFragment.newInstance(null, fragments.size() + 1, pageNumber++);
            fragments.add(imageFragment);
        }

        //世系表
        int shiXiaoPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("世系表", fragments.size() + 1, pageNumber++));

        if (genealogyDetail.getLineageTable() != null) {
            for (String
                    shiXibiaoPage : genealogyDetail.getLineageTable()) {
                GenealogyImageFragment imageFragment = GenealogyImageFragment.newInstance(shiXibiaoPage, fragments.size() + 1, pageNumber++);
                fragments.add(imageFragment);
            }
        }

        // As with the diagram, an empty or null table still gets one page with a null path.
        if (genealogyDetail.getLineageTable() == null
                || genealogyDetail.getLineageTable().size() <= 0) {
            GenealogyImageFragment imageFragment = GenealogyImageFragment.newInstance(null, fragments.size() + 1, pageNumber++);
            fragments.add(imageFragment);
        }
        //人物传
        int menuRWZPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("人物传", fragments.size() + 1, pageNumber++));

        if (splitRWZ == null) {
            GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("人物传", genealogyDetail.getBiography(), genealogyDetail.getBiography(), fragments.size() + 1, pageNumber++);
            fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                @Override
                public void onTextContentChanged(String text) {
                    EditGenealogyActivity.this.genealogyDetail.setBiography(text);
                    updateGenealogy();
                }
            });
            fragments.add(fragment);
        } else {
            String title = "人物传";
            for (String content : splitRWZ) {
                GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance(title, content, genealogyDetail.getBiography(), fragments.size() + 1, pageNumber++);
                fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                    @Override
                    public void onTextContentChanged(String text) {
                        EditGenealogyActivity.this.genealogyDetail.setBiography(text);
                        updateGenealogy();
                    }
                });
                fragments.add(fragment);
                title = null;
            }
        }

        //大事记
        int menuDSJPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("大事记", fragments.size() + 1, pageNumber++));

        if (splitDSJ == null) {
            GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("大事记", genealogyDetail.getMemorabilia(), genealogyDetail.getMemorabilia(), fragments.size() + 1, pageNumber++);
            fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                @Override
                public void onTextContentChanged(String text) {
                    EditGenealogyActivity.this.genealogyDetail.setMemorabilia(text);
                    updateGenealogy();
                }
            });
            fragments.add(fragment);
        } else {
            String title = "大事记";
            for (String content : splitDSJ) {
                GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance(title, content, genealogyDetail.getMemorabilia(), fragments.size() + 1, pageNumber++);
                fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                    @Override
                    public void onTextContentChanged(String text) {
                        EditGenealogyActivity.this.genealogyDetail.setMemorabilia(text);
                        updateGenealogy();
                    }
                });
                fragments.add(fragment);
                title = null;
            }
        }

        // 后记
        int menuHuiPage = fragments.size() + 1;
        fragments.add(GenealogyTitleFragment.newInstance("后记", fragments.size() + 1, pageNumber++));

        if (splitHJ == null) {
            GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance("后记", genealogyDetail.getPostscript(), genealogyDetail.getPostscript(), fragments.size() + 1, pageNumber++);
            fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                @Override
                public void onTextContentChanged(String text) {
                    EditGenealogyActivity.this.genealogyDetail.setPostscript(text);
                    updateGenealogy();
                }
            });
            fragments.add(fragment);
        } else {
            String title = "后记";
            for (String content : splitHJ) {
                GenealogyTextContentFragment fragment = GenealogyTextContentFragment.newInstance(title, content, genealogyDetail.getPostscript(), fragments.size() + 1, pageNumber++);
                fragment.setTextContentListener(new GenealogyTextContentFragment.TextContentListener() {
                    @Override
                    public void onTextContentChanged(String text) {
                        EditGenealogyActivity.this.genealogyDetail.setPostscript(text);
                        updateGenealogy();
                    }
                });
                fragments.add(fragment);
                title = null;
            }
        }

        // The final order is the cover at index 0, the menu at 1, then the index pages, then the
        // section pages built above.
        this.fragments = new ArrayList<>();
        this.fragments.add(GenealogyCoverFragment.newInstance(genealogyDetail.getTitle(), genealogyDetail.getEditor(), genealogyDetail.getView_date(), genealogyDetail.getAddress()));
        // The menu receives the ten title positions; clicks on it come back through
        // onMenuClickListener.
        GenealogyMenuFragment menuFragment = GenealogyMenuFragment.newInstance(menuEditorHuiPage, menuPreface, menuSourceHuiPage, menuJiaGui, menuJiaZuPage, menuTuPage, shiXiaoPage, menuRWZPage, menuDSJPage, menuHuiPage);
        menuFragment.setOnMenuClickListener(onMenuClickListener);
        this.fragments.add(menuFragment);

        // One list of members for each generation, in generation order.
        List<List<FamilyBean>> genealogyData = genealogyDetail.getIndexData();
        // Index entries start at the position right after the lineage table title, which is the
        // first lineage table image page.
        int contentPage = shiXiaoPage + 1;

        List<GenealogyIndex> indexList = new ArrayList<>();
        List<GenealogyIndex> temList = new ArrayList<>();
        // An entry without a page number is sized as a heading when the entries are put into
        // columns.
        GenealogyIndex index0 = new GenealogyIndex();
        index0.setNamge("世系目录");
        indexList.add(index0);

        if (genealogyData != null && genealogyData.size() > 0) {
            // One shared heading object per generation ("1世", "2世", ...) is placed in both lists,
            // so the page number set later through temList also shows in indexList.
            for (int i = 0 ; i < genealogyData.size(); i++){
                GenealogyIndex index1 = new GenealogyIndex();
                index1.setNamge((i + 1 )+"世");
                temList.add(index1);
                indexList.add(index1);
            }

            // three members share one page, counted across all generations
            int memberCount = 0;
            for (int i = 0; i < temList.size(); i++) {
                List<FamilyBean> familyBeans = genealogyData.get(i);
                // A generation with no members is skipped; its heading keeps no page number and
                // takes the taller heading height.
                if (familyBeans == null || familyBeans.size() == 0) {
                    continue;
                }

                // A second heading for the generation, with no page, is placed just before that
                // generation's members.
                GenealogyIndex index1 = new GenealogyIndex();
                index1.setNamge(temList.get(i).getNamge());

                indexList.add(index1);

                for (int j = 0; j < familyBeans.size(); j++) {

                    // Three members share a page, counted across generations. Example: generations
                    // of 2 and 4 members put counts 0,1,2 on page P and counts 3,4,5 on P+1, so
                    // the second generation's first member is on P and the rest on P+1.
                    if (memberCount % 3 == 0) {
                        if(memberCount != 0){
                            contentPage ++;
                        }
                    }
                    // A generation's heading points to the page of its first member.
                    if ( j ==0){
                        temList.get(i).setPage(contentPage + "");
                    }

                    GenealogyIndex familyBean = new GenealogyIndex();

                    familyBean.setNamge(familyBeans.get(j).getName());
                    familyBean.setPage(contentPage + "");

                    indexList.add(familyBean);
                    memberCount++;
                }
            }
        }

        Log.d("fragment", String.format("view page width=%d height=%d", viewPager.getWidth(), viewPager.getHeight()));

        // The usable column height is the pager height minus two fixed reserves of 40dp and 30dp.
        // Headings without a page number take 22dp and member entries 18dp.
        int height = viewPager.getHeight() - DisplayUtil.dip2px(40) - DisplayUtil.dip2px(30);
        int bigHeight = DisplayUtil.dip2px(22);
        int smallHeight = DisplayUtil.dip2px(18);

        // Distribute index entries into columns that fit the available height
        List<List<GenealogyIndex>> indexLists = new ArrayList<List<GenealogyIndex>>() {
            {
                add(new ArrayList<>());
            }
        };

        for (GenealogyIndex familyBean : indexList) {

            int itemHeight = smallHeight;
            if (TextUtils.isEmpty(familyBean.getPage())){
                itemHeight = bigHeight;
            }

            // Each item's height is taken off before the check, and an item is placed only if
            // positive height remains. Example: 100px available and 18px items fit five (10px
            // left); the sixth would leave -8px, so it opens a new column with 82px left.
            height -= itemHeight;
            if (height > 0) {
                indexLists.get(indexLists.size() - 1).add(familyBean);
            } else {
                height = viewPager.getHeight() - DisplayUtil.dip2px(40) - DisplayUtil.dip2px(30) - itemHeight;
                List<GenealogyIndex> thisPageList = new ArrayList<>();
                thisPageList.add(familyBean);

                indexLists.add(thisPageList);
            }
        }

        GenealogyIndexFragment lastFragment1 = null;

        // Four columns per index page
        int page = 1;
        // Four columns make one index page. Every fourth column creates a new index page, numbered
        // from 1, and the columns fill its first to fourth lists in turn. Example: six columns
        // give two index pages, the second with two columns.
        for (int i = 0; i < indexLists.size(); i++) {
            int number = i % 4;
            if (number == 0) {
                lastFragment1 = GenealogyIndexFragment.newInstance(2);
                lastFragment1.setPageNumber(page++);
                this.fragments.add(lastFragment1);
            }
            if (number == 0) {
                lastFragment1.setFirstIndexList(indexLists.get(i));
            } else if (number == 1) {
                lastFragment1.setSecondIndexList(indexLists.get(i));
            } else if (number == 2) {
                lastFragment1.setThridIndexList(indexLists.get(i));
            } else if (number == 3) {
                lastFragment1.setFourthIndexList(indexLists.get(i));
            }
        }

        // Counts the cover, the menu and the index pages. Section position k is then pager index k
        // - 1 + contentOffset; with one index page, position 4 is pager index 6.
        contentOffset = this.fragments.size();
        this.fragments.addAll(fragments);
        // Indexes are assigned over the combined list, so every export-capable page knows its own
        // pager index.
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment fragment = this.fragments.get(i);
            if (fragment instanceof GenealogyExportFragmentPage) {
                GenealogyExportFragmentPage exportFragment = (GenealogyExportFragmentPage) fragment;
                exportFragment.setFragmentIndex(i);
            }
        }
        return this.fragments;
    }

    // Number of pages (cover, menu and index pages) placed before the section pages
    private int contentOffset = 3;

    /**
     * Turns a 1-based section position from the menu into a pager index and moves the seek bar
     * there; the pager follows through the seek bar listener.
     */
    private GenealogyMenuFragment.OnMenuClickListener onMenuClickListener = new GenealogyMenuFragment.OnMenuClickListener() {
        @Override
        public void toPage(int page) {
            seekBar.setProgress(page - 1 + contentOffset);
        }
    };

    /**
     * Delivered on the main thread. Events are ignored unless an export is running and the event
     * is for the page the helper expects next. The last pager page completes the file; any other
     * page moves the seek bar to the following index, and the export goes on only when an event
     * for that page arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExportFragmentToPdfThread(ExportFragmentToPdfEvent event) {
        if (GenealogyPdfExportHelper.getInstance().isStartExport()) {
            if (event.getPageNumber() == GenealogyPdfExportHelper.getInstance().getExportPage()) {
                if (event.getPageNumber() == pageAdapter.getCount() - 1) {
                    // A record with an empty title is saved under a fixed default name.
                    String pdfTitle = TextUtils.isEmpty(genealogyDetail.getTitle()) ? "*氏家谱" : genealogyDetail.getTitle();
                    // Replacing the path separator keeps the title a single file name inside DCIM,
                    // so it cannot point into a subfolder.
                    String pdfFileName = pdfTitle.replace(File.separatorChar, '_') + ".pdf";
                    String exportPdfPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + pdfFileName;
                    GenealogyPdfExportHelper.getInstance().finishExport(exportPdfPath);

                    File exportPdfFile = new File(exportPdfPath);
                    hideProgress();
                    ToastMaster.toast("PDF 导出成功，" + pdfFileName);

                    final CustomizeTipsAlertDialog tipsAlertDialog = new CustomizeTipsAlertDialog(this);
                    tipsAlertDialog.setTitle("提示");
                    tipsAlertDialog.setContent(String.format("PDF已经导出成功,导出位置：%s。可以《文件管理器》查看：我的手机/DCIM/%s", exportPdfFile.getAbsolutePath(), pdfFileName));
                    tipsAlertDialog.setConfirmText("确定");
                    tipsAlertDialog.setCancelText("取消");
                    tipsAlertDialog.setClick(view -> {
                        tipsAlertDialog.dismiss();
                    });
                    tipsAlertDialog.show();
                } else {
                    // The count shown is 1-based. Example: an event for page 5 out of 40 shows
                    // 6/40 and moves to index 6.
                    showProgress(String.format("生成PDF - %d/%d", event.getPageNumber() + 1, pageAdapter.getCount()));
                    Log.d("== fragment ==", String.format("change to next page %d", event.getPageNumber() + 1));
                    seekBar.setProgress(event.getPageNumber() + 1);
                }
            }
        }
    }

    /**
     * Sets the export page size to the pager's current size and starts an export over every
     * adapter page.
     */
    private void exportPdf() {
        if (fragments == null) {
            return;
        }

        showProgress("正在生成PDF");
        getWindow().getAttributes().dimAmount = 0f;

        GenealogyPdfExportHelper.getInstance().setPageWidth(viewPager.getWidth());
        GenealogyPdfExportHelper.getInstance().setPageHeight(viewPager.getHeight());

        // When the cover is already showing, setting progress to 0 would not change it and no
        // listener would fire, so the first page is exported directly here.
        if (viewPager.getCurrentItem() == 0) {
            GenealogyPdfExportHelper.getInstance().startExport(pageAdapter.getCount());
            Fragment fragment = pageAdapter.getItem(0);
            ((GenealogyExportFragmentPage) pageAdapter.getItem(0)).onExport(fragment.getView(), 0, fragment.getView().getWidth(), fragment.getView().getHeight());
        } else {
            GenealogyPdfExportHelper.getInstance().startExport(pageAdapter.getCount());
            // Otherwise the seek bar is moved to 0, which brings the pager to the cover, and the
            // events take over from there.
            seekBar.setProgress(0);
        }
    }

    /**
     * Draws the view at its current size into an ARGB_8888 bitmap. The view must already be laid
     * out, because createBitmap throws for a zero width or height.
     */
    private Bitmap convertViewToBitmap(View view) {
        // Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // draw the view on the canvas
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Marks the result as OK for the calling screen, then sends the cover fields and all seven
     * section texts in one request. On success initPage reloads the record and splits its text
     * again; on failure only a toast is shown.
     */
    private void updateGenealogy() {
        setResult(RESULT_OK);
        showProgress("保存中...");
        ServiceClient.getService().updateGenealogy(PrefUtils.getAccessToken(), genealogyDetail.getTitle(), genealogyDetail.getEditor(), genealogyDetail.getView_date(), genealogyDetail.getAddress(),
                        genealogyDetail.getDetails(), genealogyDetail.getPreface(), genealogyDetail.getSource(), genealogyDetail.getPrecepts(),
                        genealogyDetail.getBiography(), genealogyDetail.getMemorabilia(), genealogyDetail.getPostscript())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        initPage();
                        hideProgress();
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        ToastMaster.toast(error);
                        hideProgress();
                    }

                });
    }

    /**
     * Unregisters from EventBus, matching the registration in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Layout inflated for this screen by the base activity.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_edit_genealogy;
    }

}
