/*
 * Shows one image, loaded from a URL with Glide, as a page in a paged view. newInstance sets the
 * URL and the page and fragment indices before the fragment attaches, and initView starts the load
 * once the base class has its view. Two flags are exposed to the base class: visibility, set from
 * setUserVisibleHint, and view-ready, set in onStart and cleared in onDestroyView. Both onStart
 * and a visible hint call tryToExport after setting their flag, so whichever comes second sees
 * both set.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.openstar.R;
import com.android.openstar.utils.GlideApp;
import com.bumptech.glide.request.RequestOptions;

public class GenealogyImageFragment extends BasePageFragment {
    String imageUrl;
    boolean isVisibleToUser = false;    // 可加载 View
    boolean isInintedView = false;      // 以加载View
    public void setImageUrl(String imageUrl) {
        // The fixed prefix is joined to the argument, so a null argument becomes the text "null"
        // at the end of the URL, and the field is never empty after this call.
        this.imageUrl = "http://app.images.example/" + imageUrl;
    }

    public static GenealogyImageFragment newInstance(String imageUrl, int displayPageIndex, int fragmentIndex) {
        GenealogyImageFragment fragment = new GenealogyImageFragment();
        fragment.setImageUrl(imageUrl);
        fragment.setDisplayPageIndex(displayPageIndex);
        fragment.setFragmentIndex(fragmentIndex);
        return fragment;
    }

    @Override
    public int getFragmentIndex() {
        return fragmentIndex;
    }

    @Override
    public boolean isInintedView() {
        return isInintedView;
    }

    @Override
    public boolean isVisibableToView() {
        return isVisibleToUser;
    }

    @Override
    public View getView() {
        return this.mFragmentView;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        super.initView(savedInstanceState);
        // This only returns early when setImageUrl was never called, and the ImageView is then
        // left empty.
        if (imageUrl == null || imageUrl.equals("")) {
            return;
        }
        ImageView imageView = mFragmentView.findViewById(R.id.iv);
        // timeoutOf takes milliseconds, so 300 * 1000 gives a 5-minute timeout, set as the default
        // options of the activity's request manager.
        GlideApp.with(mActivity)
                .applyDefaultRequestOptions(RequestOptions.timeoutOf(300 * 1000))
                .load(imageUrl)
                .into(imageView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genealogy_image;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before tryToExport so that the call sees the new visibility.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            Log.d("=== fragment ===", String.format("%s setUserVisibleHint on %d", GenealogyImageFragment.class.getName(), fragmentIndex));
            tryToExport();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=== fragment ===", String.format("%s onActivityCreated on %d", GenealogyImageFragment.class.getName(), fragmentIndex));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before tryToExport so that a visible hint that arrived earlier is acted on now.
        this.isInintedView = true;
        Log.d("=== fragment ===", String.format("%s onStart on %d", GenealogyImageFragment.class.getName(), fragmentIndex));
        tryToExport();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("=== fragment ===", String.format("%s onHiddenChanged on %d", GenealogyImageFragment.class.getName(), fragmentIndex));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("=== fragment ===", String.format("%s onAttach on %d", GenealogyImageFragment.class.getName(), fragmentIndex));
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so that the view counts as not ready from then on.
        this.isInintedView = false;
        super.onDestroyView();
    }
}
