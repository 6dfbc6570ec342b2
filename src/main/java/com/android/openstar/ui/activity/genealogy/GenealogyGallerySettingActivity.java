/*
 * Lets the user pick how many images one genealogy image page shows (1, 2 or 4) and a direction
 * for each of four slots, then posts those choices to the server. initData looks the page up by
 * the index passed in the launch intent, inside the static EditGenealogyActivity.genealogyDetail,
 * which must already be loaded. initView then reads the page's count and direction map to
 * preselect the buttons. Each select method highlights one button, clears its partner and records
 * the choice in a selected field, and save turns those fields into request parameters. A
 * successful save returns RESULT_OK to the launching fragment.
 */
package com.android.openstar.ui.activity.genealogy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.GenealogyImagePage;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.service.MyObserver;
import com.android.openstar.service.ServiceClient;
import com.android.openstar.utils.PrefUtils;
import com.android.openstar.utils.ToastMaster;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GenealogyGallerySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key carrying the position of the page inside genealogyDetail's image page list.
     */
    static final String KEY_INDEX = "KEY_INDEX";
    /**
     * Index into the shared image page list; save reuses it to look up the page number sent to the
     * server.
     */
    int pageIndex;
    GenealogyImagePage imagePage;

    TextView tvActionBar;
    /**
     * The count button currently highlighted; save compares it by reference with tv_num1, tv_num2
     * and tv_num4.
     */
    TextView selected_tv_num;
    TextView tv_num1;
    TextView tv_num2;
    TextView tv_num4;
    TextView tv_up_down_1;
    TextView tv_up_down_2;
    TextView tv_up_down_3;
    TextView tv_up_down_4;
    TextView tv_left_right_1;
    TextView tv_left_right_2;
    TextView tv_left_right_3;
    TextView tv_left_right_4;
    /**
     * Per-slot direction choice: each holds either the up-down or the left-right button of its
     * slot, and save emits "0" for up-down and "1" otherwise.
     */
    TextView selected_tv_dir_1;
    TextView selected_tv_dir_2;
    TextView selected_tv_dir_3;
    TextView selected_tv_dir_4;

    public GenealogyGallerySettingActivity() {
    }

    /**
     * Starts the screen for a result so the fragment receives RESULT_OK after a successful save;
     * page is the list index, not the page number.
     */
    public static void show(Fragment fragment, int requestCode, int page) {
        Intent intent = new Intent();
        intent.setClass(fragment.getContext(), GenealogyGallerySettingActivity.class);
        intent.putExtra(KEY_INDEX, page);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing extra falls back to index 0, the first page.
        this.pageIndex = getIntent().getIntExtra(KEY_INDEX, 0);
        // Reads static state, so the detail and its image page list must be set before this screen
        // opens; an index past the end of the list throws.
        this.imagePage = EditGenealogyActivity.genealogyDetail.getImagePages().get(pageIndex);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("样式设置");
        tvActionBar = (TextView) findViewById(R.id.tv_toolbar_action);
        tvActionBar.setText("保存");
        tvActionBar.setOnClickListener(this);
        tvActionBar.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(this);
        tv_num1 = (TextView) findViewById(R.id.tv_num1);
        tv_num2 = (TextView) findViewById(R.id.tv_num2);
        tv_num4 = (TextView) findViewById(R.id.tv_num4);
        tv_up_down_1 = (TextView) findViewById(R.id.tv_up_down_1);
        tv_up_down_2 = (TextView) findViewById(R.id.tv_up_down_2);
        tv_up_down_3 = (TextView) findViewById(R.id.tv_up_down_3);
        tv_up_down_4 = (TextView) findViewById(R.id.tv_up_down_4);
        tv_left_right_1 = (TextView) findViewById(R.id.tv_left_right_1);
        tv_left_right_2 = (TextView) findViewById(R.id.tv_left_right_2);
        tv_left_right_3 = (TextView) findViewById(R.id.tv_left_right_3);
        tv_left_right_4 = (TextView) findViewById(R.id.tv_left_right_4);
        tv_num1.setOnClickListener(this);
        tv_num2.setOnClickListener(this);
        tv_num4.setOnClickListener(this);
        tv_up_down_1.setOnClickListener(this);
        tv_up_down_2.setOnClickListener(this);
        tv_up_down_3.setOnClickListener(this);
        tv_up_down_4.setOnClickListener(this);
        tv_left_right_1.setOnClickListener(this);
        tv_left_right_2.setOnClickListener(this);
        tv_left_right_3.setOnClickListener(this);
        tv_left_right_4.setOnClickListener(this);

        // A count other than 1, 2 or 4 matches no case, which leaves no count highlighted and
        // selected_tv_num null until the user taps one.
        switch (imagePage.getTypeCount()) {
            case 1:
                selectNum1();
                break;
            case 2:
                selectNum2();
                break;
            case 4:
                selectNum4();
                break;
        }
        // The direction map is keyed by slot number as a string; "0" means up-down and any other
        // value selects left-right, so each slot ends with one of its two buttons chosen.
        if (imagePage.getImageDirection().get("1").equals("0")) {
            selectUpDown1();
        } else {
            selectLeftRight1();
        }

        if (imagePage.getImageDirection().get("2").equals("0")) {
            selectUpDown2();
        } else {
            selectLeftRight2();
        }

        if (imagePage.getImageDirection().get("3").equals("0")) {
            selectUpDown3();
        } else {
            selectLeftRight3();
        }

        if (imagePage.getImageDirection().get("4").equals("0")) {
            selectUpDown4();
        } else {
            selectLeftRight4();
        }


    }

    /**
     * Highlight style: white text on the shape_gallery_count_select background.
     */
    private void setTextViewSelected(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setBackgroundResource(R.drawable.shape_gallery_count_select);

    }

    private void setTextViewUnselect(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.black));
        // Resource id 0 removes the background, undoing setTextViewSelected.
        tv.setBackgroundResource(0);
    }

    /**
     * The three count buttons act as a radio group: one is highlighted, the other two are cleared,
     * and the choice is stored for save.
     */
    private void selectNum1() {
        setTextViewSelected(tv_num1);
        setTextViewUnselect(tv_num2);
        setTextViewUnselect(tv_num4);
        selected_tv_num = tv_num1;
    }

    private void selectNum2() {
        setTextViewSelected(tv_num2);
        setTextViewUnselect(tv_num1);
        setTextViewUnselect(tv_num4);
        selected_tv_num = tv_num2;
    }

    private void selectNum4() {
        setTextViewSelected(tv_num4);
        setTextViewUnselect(tv_num1);
        setTextViewUnselect(tv_num2);
        selected_tv_num = tv_num4;
    }

    /**
     * Each slot's two direction buttons form their own pair; selecting one records it in that
     * slot's selected_tv_dir field and clears its partner.
     */
    private void selectUpDown1() {
        selected_tv_dir_1 = tv_up_down_1;
        setTextViewSelected(selected_tv_dir_1);
        setTextViewUnselect(tv_left_right_1);
    }

    private void selectUpDown2() {
        selected_tv_dir_2 = tv_up_down_2;
        setTextViewSelected(selected_tv_dir_2);
        setTextViewUnselect(tv_left_right_2);
    }

    private void selectUpDown3() {
        selected_tv_dir_3 = tv_up_down_3;
        setTextViewSelected(selected_tv_dir_3);
        setTextViewUnselect(tv_left_right_3);
    }

    private void selectUpDown4() {
        selected_tv_dir_4 = tv_up_down_4;
        setTextViewSelected(selected_tv_dir_4);
        setTextViewUnselect(tv_left_right_4);
    }

    private void selectLeftRight1() {
        selected_tv_dir_1 = tv_left_right_1;
        setTextViewSelected(selected_tv_dir_1);
        setTextViewUnselect(tv_up_down_1);
    }

    private void selectLeftRight2() {
        selected_tv_dir_2 = tv_left_right_2;
        setTextViewSelected(selected_tv_dir_2);
        setTextViewUnselect(tv_up_down_2);
    }

    private void selectLeftRight3() {
        selected_tv_dir_3 = tv_left_right_3;
        setTextViewSelected(selected_tv_dir_3);
        setTextViewUnselect(tv_up_down_3);
    }

    private void selectLeftRight4() {
        selected_tv_dir_4 = tv_left_right_4;
        setTextViewSelected(selected_tv_dir_4);
        setTextViewUnselect(tv_up_down_4);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_num1:
                // Tapping the button that is already selected does nothing; the null check covers
                // a count that started out unset.
                if (selected_tv_num == null || selected_tv_num != tv_num1) {
                    selectNum1();
                }
                break;
            case R.id.tv_num2:
                if (selected_tv_num == null || selected_tv_num != tv_num2) {
                    selectNum2();
                }
                break;
            case R.id.tv_num4:
                if (selected_tv_num == null || selected_tv_num != tv_num4) {
                    selectNum4();
                }
                break;
            case R.id.tv_up_down_1:
                if (selected_tv_dir_1 == null || selected_tv_dir_1 != tv_up_down_1) {
                    selectUpDown1();
                }
                break;
            case R.id.tv_up_down_2:
                if (selected_tv_dir_2 == null || selected_tv_dir_2 != tv_up_down_2) {
                    selectUpDown2();
                }
                break;
            case R.id.tv_up_down_3:
                if (selected_tv_dir_3 == null || selected_tv_dir_3 != tv_up_down_3) {
                    selectUpDown3();
                }
                break;
            case R.id.tv_up_down_4:
                if (selected_tv_dir_4 == null || selected_tv_dir_4 != tv_up_down_4) {
                    selectUpDown4();
                }
                break;
            case R.id.tv_left_right_1:
                if (selected_tv_dir_1 == null || selected_tv_dir_1 != tv_left_right_1) {
                    selectLeftRight1();
                }
                break;
            case R.id.tv_left_right_2:
                if (selected_tv_dir_2 == null || selected_tv_dir_2 != tv_left_right_2) {
                    selectLeftRight2();
                }
                break;
            case R.id.tv_left_right_3:
                if (selected_tv_dir_3 == null || selected_tv_dir_3 != tv_left_right_3) {
                    selectLeftRight3();
                }
                break;
            case R.id.tv_left_right_4:
                if (selected_tv_dir_4 == null || selected_tv_dir_4 != tv_left_right_4) {
                    selectLeftRight4();
                }
                break;
            // The toolbar action posts the settings; back closes without setting a result, so the
            // caller sees RESULT_CANCELED.
            case R.id.tv_toolbar_action:
                save();
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
        }
    }

    private void save() {
        String select_dirs = "";
        // Joins the four slot directions in slot order into a comma list. For example, slot 2
        // left-right and the rest up-down gives "0,1,0,0".
        select_dirs = selected_tv_dir_1 == tv_up_down_1 ? "0" : "1";
        select_dirs += "," + (selected_tv_dir_2 == tv_up_down_2 ? "0" : "1");
        select_dirs += "," + (selected_tv_dir_3 == tv_up_down_3 ? "0" : "1");
        select_dirs += "," + (selected_tv_dir_4 == tv_up_down_4 ? "0" : "1");

        // Starts at "1" so a null selection still sends a count of 1.
        String select_num = "1";
        if (selected_tv_num == tv_num1) {
            select_num = "1";
        } else if (selected_tv_num == tv_num2) {
            select_num = "2";
        } else if (selected_tv_num == tv_num4) {
            select_num = "4";
        }
        showProgress("保存中...");
        // Sends the genealogy id, the page's own page number (not pageIndex), the count and the
        // directions. The request runs on an IO thread and its callbacks on the main thread, so
        // they can touch views.
        ServiceClient.getService().setGenealogyImagePage(PrefUtils.getAccessToken(),
                EditGenealogyActivity.genealogyDetail.getId() + "",
                EditGenealogyActivity.genealogyDetail.getImagePages().get(pageIndex).getPage() + "",
                select_num,
                select_dirs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        // On success the progress indicator is hidden and RESULT_OK is returned
                        // with an intent that carries no extras.
                        hideProgress();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        ToastMaster.toast(e);
                        hideProgress();
                    }
                });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_gallery_setting;
    }
}
