/*
 * Lets the user pick up to a capped number of job, interest or personal tags from a server
 * dictionary, add new dictionary entries, and then either return the picks to the caller or save
 * them for a family id. A caller starts it through a show overload with a type and optional
 * comma-separated default values. initData reads those extras and sets the cap, and initView
 * builds two grids and calls getTagList. getTagList refills the available list and rebuilds the
 * selection by matching mDefaultTags, which is the state kept across each reload. doConfirm joins
 * the selected values and either finishes with them as result data or sends them to the update
 * call for the type.
 */
package com.android.openstar.ui.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.TagInfo;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.ui.adapter.IOnListClickListener;
import com.android.openstar.ui.adapter.OnListClickListener;
import com.android.openstar.ui.adapter.ResetChosenAdapter;
import com.android.openstar.ui.adapter.ResetCreateAdapter;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改个人标签 工作 爱好
 */

public class ResetMineThings extends BaseActivity {
    /**
     * Extra key under which doConfirm returns the comma-joined selected values; it is set only
     * when no family id was passed.
     */
    public static final String RETURN_DATA = "return_data";
    /**
     * These type strings are sent to the server as the dictionary type, and they also choose the
     * cap, the toolbar title and the dialog title.
     */
    public static final String TYPE_JOB = "JOB"; //工作
    public static final String TYPE_INTEREST = "INTEREST";//爱好
    public static final String TYPE_TAG = "TAG";//个人标签

    /**
     * Intent extra keys that show writes and initData reads back.
     */
    private static final String KEY_FAMILY_ID = "key_family_id";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_DEFAULT_TAGS = "key_default_tags";

    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvAction;

    private TextView tvTips;
    private RecyclerView rvSelectedTagList;
    private RecyclerView rvTagList;
    private Button btReset;
    private Button btConfirm;

    /**
     * mSelectedTagList holds the same TagInfo objects as mTagList, so the selected flag set on an
     * object shows in both grids.
     */
    private ResetChosenAdapter mSelectedTagAdapter;
    private List<TagInfo> mSelectedTagList;
    private List<TagInfo> mTagList;
    private ResetCreateAdapter mTagAdatper;

    private String mFamilyId;
    private String mType;
    /**
     * Comma-separated values to preselect on the next getTagList; reset clears it, and adding a
     * tag replaces it with the current selection before reloading.
     */
    private String mDefaultTags;

    /**
     * Starts at 3 and is overwritten in initData for the three known types; any other type keeps
     * 3.
     */
    private int mSelectMaxSize = 3;//选取的个数

    /**
     * When fragment is non-null, the result goes to that fragment's onActivityResult; otherwise it
     * goes to context. context builds the intent in both cases.
     */
    public static void show(Activity context, Fragment fragment, int requestCode, String familyId, String type, String defaultTags) {
        Intent intent = new Intent();
        intent.setClass(context, ResetMineThings.class);
        intent.putExtra(KEY_FAMILY_ID, familyId);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_DEFAULT_TAGS, defaultTags);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    public static void show(Activity context, int requestCode, String familyId, String type, String defaultValues) {
        show(context, null, requestCode, familyId, type, defaultValues);
    }

    /**
     * Empty defaults mean nothing is preselected, because getTagList skips matching when
     * mDefaultTags is empty.
     */
    public static void show(Activity context, int requestCode, String familyId, String type) {
        show(context, requestCode, familyId, type, "");
    }

    @Override
    protected int getContentView() {
        return R.layout.reset_mine_jobs;
    }

    @Override
    protected void initData() {
        super.initData();
        this.mFamilyId = getIntent().getStringExtra(KEY_FAMILY_ID);
        this.mType = getIntent().getStringExtra(KEY_TYPE);
        this.mDefaultTags = getIntent().getStringExtra(KEY_DEFAULT_TAGS);
        // Caps per type: job 3, interest 5, tag 8.
        if (TYPE_JOB.equals(this.mType)) {
            this.mSelectMaxSize = 3;
        } else if (TYPE_INTEREST.equals(this.mType)) {
            this.mSelectMaxSize = 5;
        } else if (TYPE_TAG.equals(this.mType)) {
            this.mSelectMaxSize = 8;
        }
        // The adapters are bound to these list instances, so later code clears and refills them in
        // place rather than replacing them.
        this.mSelectedTagList = new ArrayList<>();
        this.mSelectedTagAdapter = new ResetChosenAdapter(this, this.mSelectedTagList);

        this.mTagList = new ArrayList<>();
        this.mTagAdatper = new ResetCreateAdapter(this, this.mTagList);
        // mListClick is a field initializer, so it already exists by the time initData runs.
        this.mTagAdatper.setListClick(mListClick);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Relies on initData having run first, since this method reads mType, mSelectMaxSize and
        // both adapters.
        initToolbar();
        this.tvTips = findViewById(R.id.tv_tips);
        this.rvSelectedTagList = findViewById(R.id.rv_selected_tag_list);
        this.rvTagList = findViewById(R.id.rv_tag_list);
        this.btReset = findViewById(R.id.bt_reset);
        this.btConfirm = findViewById(R.id.bt_confirm);

        String tips = "*最多选择" + this.mSelectMaxSize + "个";
        this.tvTips.setText(tips);
        // The selected grid uses 3 columns and the available grid uses 4.
        this.rvSelectedTagList.setLayoutManager(new GridLayoutManager(this, 3));
        this.rvSelectedTagList.setAdapter(this.mSelectedTagAdapter);
        this.rvTagList.setLayoutManager(new GridLayoutManager(this, 4));
        this.rvTagList.setAdapter(this.mTagAdatper);

        this.btReset.setOnClickListener(mClick);
        this.btConfirm.setOnClickListener(mClick);
        getTagList();
    }

    private void initToolbar() {
        this.mIvBack = findViewById(R.id.iv_toolbar_back);
        this.mTvTitle = findViewById(R.id.tv_toolbar_title);
        this.mTvAction = findViewById(R.id.tv_toolbar_action);

        // An unknown type leaves the title empty.
        String title = "";
        if (TYPE_JOB.equals(this.mType)) {
            title = "选择职业";
        } else if (TYPE_INTEREST.equals(this.mType)) {
            title = "个人兴趣";
        } else if (TYPE_TAG.equals(this.mType)) {
            title = "个人标签";
        }

        this.mIvBack.setOnClickListener(this.mClick);
        this.mTvTitle.setText(title);
        // The toolbar action is the entry point for adding a new dictionary value through
        // showDialog.
        this.mTvAction.setVisibility(View.VISIBLE);
        this.mTvAction.setText("添加");
        this.mTvAction.setOnClickListener(this.mClick);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;
                case R.id.tv_toolbar_action:
                    showDialog();
                    break;
                // Clearing mDefaultTags before the reload means getTagList matches nothing, so the
                // available grid is rebuilt from the response with no selection.
                case R.id.bt_reset://重置
                    mSelectedTagList.clear();
                    mDefaultTags = "";
                    mSelectedTagAdapter.notifyDataSetChanged();
                    getTagList();
                    break;
                case R.id.bt_confirm:
                    doConfirm();
                    break;
            }
        }
    };

    /**
     * Toggles a tapped tag between the two lists. The cap is checked only when selecting. For
     * example, with the interest cap of 5 and 5 tags selected, a sixth tap shows a toast and
     * changes nothing, while tapping an already selected tag always deselects it.
     */
    private IOnListClickListener mListClick = new OnListClickListener() {
        @Override
        public void onItemClick(int position) {
            TagInfo tagInfo = mTagList.get(position);
            if (!tagInfo.isSelected()) {
                if (mSelectedTagList.size() >= mSelectMaxSize) {
                    ToastMaster.toast("只能添加" + mSelectMaxSize + "个标签");
                    return;
                }
                tagInfo.setSelected(true);
                mTagAdatper.notifyDataSetChanged();
                mSelectedTagList.add(tagInfo);
                mSelectedTagAdapter.notifyDataSetChanged();
            } else {
                tagInfo.setSelected(false);
                mTagAdatper.notifyDataSetChanged();
                // remove(Object) drops the first element equal to tagInfo, which is the same
                // object that was added on selection.
                mSelectedTagList.remove(tagInfo);
                mSelectedTagAdapter.notifyDataSetChanged();
            }
        }
    };

    private void showDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.dialog_album_edit, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        // A type other than the three known ones leaves the title from the layout.
        switch (this.mType) {
            case TYPE_JOB:
                tvTitle.setText("添加职业");
                break;
            case TYPE_INTEREST:
                tvTitle.setText("添加兴趣");
                break;
            case TYPE_TAG:
                tvTitle.setText("添加标签");
                break;
        }

        TextView tvConfirm = dialogView.findViewById(R.id.tv_edit_confirm);
        EditText etContent = dialogView.findViewById(R.id.et_album_name);
        etContent.setHint("请输入内容");

        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so whitespace-only input reaches doAddTag as empty and is
                // rejected there; the dialog is dismissed in either case.
                String content = etContent.getText().toString().trim();
                doAddTag(content);
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the dictionary for mType and then rebuilds both lists. Values in mDefaultTags are
     * matched through a map keyed by TagInfo value; when two items share a value, the later one
     * wins. Defaults with no match are dropped. For example, defaults "a,c" against values a, b, c
     * select a and then c, in the order the defaults list them.
     */
    private void getTagList() {
        showProgress("加载中...");
        String token = PrefUtils.getAccessToken();
        Observable<ServiceResult<List<TagInfo>>> observable = ServiceClient.getService().searchDict(token, this.mType);

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult<List<TagInfo>>>() {
            @Override
            public void onSuccess(ServiceResult<List<TagInfo>> response) {
                List<TagInfo> list = response.getData();
                // The selection is rebuilt only from mDefaultTags, so any current pick not
                // recorded there is lost on reload; doAddTag records the picks first for that
                // reason.
                mSelectedTagList.clear();
                mTagList.clear();

                if (list != null && !list.isEmpty()) {
                    mTagList.addAll(list);
                }

                if (!TextUtils.isEmpty(mDefaultTags) && !mTagList.isEmpty()) {
                    ArrayMap<String, TagInfo> arrayMap = new ArrayMap<>();
                    for (TagInfo tagInfo : mTagList) {
                        arrayMap.put(tagInfo.getValue(), tagInfo);
                    }

                    // The split does not trim, so a default such as " b" does not match a value of
                    // "b".
                    String[] split = mDefaultTags.split(",");
                    for (String s : split) {
                        TagInfo tagInfo = arrayMap.get(s);
                        if (tagInfo != null) {
                            mSelectedTagList.add(tagInfo);
                            tagInfo.setSelected(true);
                        }
                    }
                }
                mSelectedTagAdapter.notifyDataSetChanged();
                mTagAdatper.notifyDataSetChanged();
                hideProgress();
            }

            // On error both lists keep their previous contents.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                ToastMaster.toast(msg);
                hideProgress();
            }
        });
    }

    /**
     * Only non-empty values are sent. On success the new entry appears through the reload, with
     * the current picks kept.
     */
    private void doAddTag(String value) {
        if (!TextUtils.isEmpty(value)) {
            showProgress("提交中...");
            String token = PrefUtils.getAccessToken();
            Observable<ServiceResult> observable = ServiceClient.getService().doAddTag(token, this.mType, value);
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult>() {
                @Override
                public void onSuccess(ServiceResult response) {
                    ToastMaster.toast("添加成功");
                    // Captures the selection before getTagList clears mSelectedTagList, so those
                    // picks are reselected after the reload.
                    mDefaultTags = getSelectedValues();
                    getTagList();
                    hideProgress();
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    ToastMaster.toast(msg);
                    hideProgress();
                }
            });
        } else {
            ToastMaster.toast("请输入内容");
        }
    }

    /**
     * 已选标签的值，以逗号分隔
     */
    private String getSelectedValues() {
        // Joins the values in selection order. For example, a and b give "a,b", one tag gives "a"
        // with no comma, and an empty selection gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.mSelectedTagList.size(); i++) {
            TagInfo tagInfo = this.mSelectedTagList.get(i);
            sb.append(tagInfo.getValue());
            if (i < this.mSelectedTagList.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void doConfirm() {
        String values = getSelectedValues();
        // With no family id, the values go back to the caller in the result intent and nothing is
        // sent to the server.
        if (TextUtils.isEmpty(this.mFamilyId)) {
            Intent intent = new Intent();
            intent.putExtra(RETURN_DATA, values);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        String token = PrefUtils.getAccessToken();
        Observable<ServiceResult> observable;
        switch (this.mType) {
            case TYPE_JOB:
                observable = ServiceClient.getService().doUpdateJob(token, this.mFamilyId, values);
                break;
            case TYPE_INTEREST:
                observable = ServiceClient.getService().doUpdateInterest(token, this.mFamilyId, values);
                break;
            case TYPE_TAG:
                observable = ServiceClient.getService().doUpdateTag(token, this.mFamilyId, values);
                break;
            // An unknown type returns here, before any progress is shown, without setting a result
            // or finishing.
            default:
                return;
        }
        showProgress("提交中...");
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MyObserver<ServiceResult>() {
            @Override
            public void onSuccess(ServiceResult response) {
                // On success the activity finishes with RESULT_OK and no data, so the saved values
                // are not returned to the caller.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String msg) {
                // On failure the screen stays open with the selection unchanged, so the user can
                // confirm again.
                super.onError(msg);
                ToastMaster.toast(msg);
                hideProgress();
            }
        });
    }
}
