/*
 * Shows one page of genealogy text, with an optional title, in a ReadView and lets the user edit
 * the full text in a separate activity. The factory fills in the title, displayed content, full
 * content and page and fragment indices before the view exists. initView binds these values, wires
 * the edit button and, after the first layout, hands the laid-out ReadView to an OnTextSplit
 * callback. Edited text comes back through onActivityResult and is passed to a TextContentListener
 * rather than applied here. Like the index page, it keeps started and visible flags for the page
 * interface and calls tryToExport from onStart and when it becomes visible.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.openstar.R;
import com.android.openstar.ui.activity.openstar.EditTextActivity;
import com.android.openstar.widget.ReadView;

public class GenealogyTextContentFragment extends BasePageFragment {


    /**
     * Request code used when launching the editor; onActivityResult matches it again to recognise
     * the result.
     */
    static final int REQUEST_CODE_EDIT = 1981;
    ReadView tvContent;
    TextContentListener textContentListener;
    String title;
    String content;
    /**
     * The page displays content, while the editor receives fullContent; the two may differ.
     */
    String fullContent;

    public void setTextContentListener(TextContentListener textContentListener) {
        this.textContentListener = textContentListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFullContent(String fullContent) {
        this.fullContent = fullContent;
    }

    public static GenealogyTextContentFragment newInstance(String title, String content, String fullContent, int displayPageIndex, int fragmentIndex) {
        GenealogyTextContentFragment fragment = new GenealogyTextContentFragment();
        fragment.setTitle(title);
        fragment.setContent(content);
        fragment.setFullContent(fullContent);
        fragment.setDisplayPageIndex(displayPageIndex);
        fragment.setFragmentIndex(fragmentIndex);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genealogy_text_content;
    }

    @Override
    protected void initView(Bundle arguments) {
        super.initView(arguments);
        TextView tvTitle = (TextView) mFragmentView.findViewById(R.id.tv_title);
        // A null or empty title hides the title view with INVISIBLE, which keeps its space in the
        // layout instead of collapsing it.
        if (this.title != null && !this.title.equals("") ) {
            tvTitle.setText(this.title);
        } else {
            tvTitle.setVisibility(View.INVISIBLE);
        }
        tvContent = (ReadView) mFragmentView.findViewById(R.id.tv_content);
        tvContent.setText(content);

        mFragmentView.findViewById(R.id.iv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing this fragment routes the editor's result back to this fragment's
                // onActivityResult.
                EditTextActivity.showMultiline(GenealogyTextContentFragment.this, "编辑", fullContent, REQUEST_CODE_EDIT);
            }
        });

        // The split callback needs tvContent after it has been laid out. The listener removes
        // itself first, so it runs only on the first global layout. If onTextSplit is still null
        // at that moment, the split is skipped and never retried.
        mFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if(onTextSplit != null){
                    onTextSplit.textSplit(tvContent);
                }
            }
        });

    }


    /**
     * Public field set by the owner. It only takes effect if assigned before this view's first
     * layout pass.
     */
    public OnTextSplit onTextSplit;
    public interface OnTextSplit{
        public void textSplit(ReadView tvContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits are ignored. The new text is not set on tvContent here; only the
        // listener is told, so refreshing the page is left to it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT:
                    String content = data.getStringExtra(EditTextActivity.KEY_VALUE);
                    if (textContentListener != null) {
                        textContentListener.onTextContentChanged(content);
                    }
                    break;
            }
        }

    }

    public interface TextContentListener {
        void onTextContentChanged(String content);
    }


    /**
     * Holds the last value passed to setUserVisibleHint and is reported through isVisibableToView.
     */
    boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Only a change to visible triggers an export attempt. Becoming hidden just clears the
        // flag.
        if (isVisibleToUser) {
            Log.d("=== fragment ===", String.format("%s setUserVisibleHint on %d isAdded %b", GenealogyMenuFragment.class.getName(), fragmentIndex, isAdded()));
            tryToExport();

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=== fragment ===", String.format("%s onActivityCreated on %d", GenealogyMenuFragment.class.getName(), fragmentIndex));
    }

    /**
     * True from onStart until onDestroyView, while the inflated view exists and has started.
     */
    boolean isInintedView = false;

    @Override
    public void onStart() {
        super.onStart();
        // The flag is set before tryToExport so that the call sees the started state.
        isInintedView = true;
        Log.d("=== fragment ===", String.format("%s onStart on %d", GenealogyTextContentFragment.class.getName(), fragmentIndex));
        tryToExport();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("=== fragment ===", String.format("%s onHiddenChanged on %d", GenealogyTextContentFragment.class.getName(), fragmentIndex));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d("=== fragment ===", String.format("%s onAttach on %d", GenealogyTextContentFragment.class.getName(), fragmentIndex));
    }

    @Override
    public int getFragmentIndex() {
        return fragmentIndex;
    }

    @Override
    public boolean isInintedView() {
        return this.isInintedView;
    }

    @Override
    public boolean isVisibableToView() {
        return isVisibleToUser;
    }

    @Override
    public View getView() {
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears down the view, so a later check of the flag does not
        // treat the destroyed view as ready.
        isInintedView = false;
        super.onDestroyView();
    }
}
