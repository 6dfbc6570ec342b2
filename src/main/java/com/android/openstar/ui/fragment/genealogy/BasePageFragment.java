/*
 * Base for numbered genealogy pages: it stores the page's export index and, once the view is
 * built, shows a "- n -" footer in the optional tv_page view.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;

public abstract class BasePageFragment extends BaseFragment implements GenealogyExportFragmentPage {

    //如果需要，显示页码则页码>0
    protected TextView tvPage;

    protected int fragmentIndex = 0;

    @Override
    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    //显示的页码
    protected int displayPageIndex = -1;

    public void setDisplayPageIndex(int displayPageIndex) {
        this.displayPageIndex = displayPageIndex;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvPage = mFragmentView.findViewById(R.id.tv_page);
        // The default -1 keeps the footer hidden; for example 3 shows "- 3 -", while 0 or a layout
        // without tv_page shows nothing.
        if (displayPageIndex > 0 && tvPage != null) {
            tvPage.setVisibility(View.VISIBLE);
            tvPage.setText(String.format("- %d -", displayPageIndex));
        }
    }
}
