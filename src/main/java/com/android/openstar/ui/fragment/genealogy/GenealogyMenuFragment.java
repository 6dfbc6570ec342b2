/*
 * Shows a menu of entries that each display a page number and, when tapped, pass that number to a
 * registered OnMenuClickListener. newInstance stores the numbers in fields, initView writes them
 * into the layout and wires the row click handlers, and onClick maps the tapped row back to its
 * number. The numbers survive recreation through onSaveInstanceState and onCreate under matching
 * keys. Two flags, set in onStart and setUserVisibleHint and cleared in onDestroyView, are exposed
 * through isInintedView and isVisibableToView; both of those events then call tryToExport.
 */
package com.android.openstar.ui.fragment.genealogy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.openstar.R;
import com.android.openstar.app.BaseFragment;

public class GenealogyMenuFragment extends BaseFragment implements View.OnClickListener, GenealogyExportFragmentPage {

    /**
     * Page numbers, one per menu entry. Each is printed in its entry's TextView by initView and
     * handed to toPage when that entry is clicked. They are plain fields, not fragment arguments,
     * so after the system recreates the fragment they come back only from the bundle written in
     * onSaveInstanceState.
     */
    int pageBWH;
    int pageJPXY;
    int pageXSLY;
    int pageJGJX;
    int pageJZZ;
    int pageSXDXT;
    int pageSXB;
    int pageRWZ;
    int pageDSJ;
    int pageHJ;
    /**
     * Stays null until setOnMenuClickListener is called; clicks before that are dropped by the
     * null checks in onClick.
     */
    OnMenuClickListener onMenuClickListener = null;
    /**
     * Returned by getFragmentIndex and written into every log line; it stays 1 unless
     * setFragmentIndex is called.
     */
    private int fragmentIndex = 1;
    private boolean isLoaded = false;


    /**
     * Builds the fragment through the setters rather than an arguments Bundle, so these values
     * live only in the instance and its saved state. Call it before the fragment is attached:
     * initView reads the fields once when the view is built, and changing them later does not
     * update the text already shown.
     */
    public static GenealogyMenuFragment newInstance(int pageBWH, int pageJPXY, int pageXSLY, int pageJGJX, int pageJZZ, int pageSXDXT,
                                                    int pageSXB, int pageRWZ, int pageDSJ, int pageHJ) {
        GenealogyMenuFragment fragment = new GenealogyMenuFragment();
        fragment.setPageBWH(pageBWH);
        fragment.setPageJPXY(pageJPXY);
        fragment.setPageXSLY(pageXSLY);
        fragment.setPageJGJX(pageJGJX);
        fragment.setPageJZZ(pageJZZ);
        fragment.setPageSXDXT(pageSXDXT);
        fragment.setPageSXDXT(pageSXDXT);
        fragment.setPageSXB(pageSXB);
        fragment.setPageRWZ(pageRWZ);
        fragment.setPageRWZ(pageRWZ);
        fragment.setPageDSJ(pageDSJ);
        fragment.setPageHJ(pageHJ);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genealogy_menu;
    }


    @Override
    protected void initView(Bundle arguments) {
        // The text lines that follow append "" to each int because TextView.setText(int) treats an
        // int as a string resource id and would look up a resource instead of showing the number.
        super.initView(arguments);
        ((TextView) mFragmentView.findViewById(R.id.tv_bwh)).setText(pageBWH + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_jpxy)).setText(pageJPXY + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_xsly)).setText(pageXSLY + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_jgjx)).setText(pageJGJX + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_jzz)).setText(pageJZZ + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_sxdxt)).setText(pageSXDXT + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_sxb)).setText(pageSXB + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_rwz)).setText(pageRWZ + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_dsj)).setText(pageDSJ + "");
        ((TextView) mFragmentView.findViewById(R.id.tv_hj)).setText(pageHJ + "");

        // The row containers, not the number views, get the click handler, with this fragment as
        // the one shared listener; onClick tells the rows apart by view id.
        mFragmentView.findViewById(R.id.cl_bwh).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_jpxy).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_xsly).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_jgjx).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_jzz).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_sxdxt).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_sxb).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_rwz).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_dsj).setOnClickListener(this);
        mFragmentView.findViewById(R.id.cl_hj).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Each case forwards the field that matches the tapped row, so a row reports whatever
        // value the field holds at click time, including one restored in onCreate. An id not
        // listed falls through the switch with no effect.
        switch (v.getId()) {
            case R.id.cl_bwh:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageBWH);
                }
                break;
            case R.id.cl_jpxy:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageJPXY);
                }
                break;
            case R.id.cl_xsly:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageXSLY);
                }
                break;
            case R.id.cl_jgjx:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageJGJX);
                }
                break;
            case R.id.cl_jzz:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageJZZ);
                }
                break;
            case R.id.cl_sxdxt:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageSXDXT);
                }
                break;
            case R.id.cl_sxb:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageSXB);
                }
                break;
            case R.id.cl_rwz:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageRWZ);
                }
                break;
            case R.id.cl_dsj:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageDSJ);
                }
                break;
            case R.id.cl_hj:
                if (onMenuClickListener != null) {
                    onMenuClickListener.toPage(pageHJ);
                }
                break;
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }


    /**
     * Only stores the index; it is read back by getFragmentIndex and appears in the log output.
     */
    @Override
    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public int getPageBWH() {
        return pageBWH;
    }

    public void setPageBWH(int pageBWH) {
        this.pageBWH = pageBWH;
    }

    public int getPageJPXY() {
        return pageJPXY;
    }

    public void setPageJPXY(int pageJPXY) {
        this.pageJPXY = pageJPXY;
    }

    public int getPageXSLY() {
        return pageXSLY;
    }

    public void setPageXSLY(int pageXSLY) {
        this.pageXSLY = pageXSLY;
    }

    public int getPageJGJX() {
        return pageJGJX;
    }

    public void setPageJGJX(int pageJGJX) {
        this.pageJGJX = pageJGJX;
    }

    public int getPageJZZ() {
        return pageJZZ;
    }

    public void setPageJZZ(int pageJZZ) {
        this.pageJZZ = pageJZZ;
    }

    public int getPageSXDXT() {
        return pageSXDXT;
    }

    public void setPageSXDXT(int pageSXDXT) {
        this.pageSXDXT = pageSXDXT;
    }

    public int getPageSXB() {
        return pageSXB;
    }

    public void setPageSXB(int pageSXB) {
        this.pageSXB = pageSXB;
    }

    public int getPageRWZ() {
        return pageRWZ;
    }

    public void setPageRWZ(int pageRWZ) {
        this.pageRWZ = pageRWZ;
    }

    public int getPageDSJ() {
        return pageDSJ;
    }

    public void setPageDSJ(int pageDSJ) {
        this.pageDSJ = pageDSJ;
    }

    public int getPageHJ() {
        return pageHJ;
    }

    public void setPageHJ(int pageHJ) {
        this.pageHJ = pageHJ;
    }

    /**
     * Last value passed to setUserVisibleHint, reported by isVisibableToView; it starts false, so
     * the fragment counts as not visible until a true hint arrives.
     */
    boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A false hint only updates the flag; logging and the export attempt happen only when the
        // fragment becomes visible.
        if (isVisibleToUser) {
            Log.d("=== fragment ===", String.format("%s setUserVisibleHint on %d isAdded %b", GenealogyMenuFragment.class.getName(), fragmentIndex, isAdded()));
            // Called after the flag above is set, so any check made through isVisibableToView
            // during this call already sees true.
            tryToExport();

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("=== fragment ===", String.format("%s onActivityCreated on %d", GenealogyMenuFragment.class.getName(), fragmentIndex));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, and the fields keep what the setters or newInstance
        // assigned.
        if (savedInstanceState != null) {
            // Each read passes the current field as the default, so a missing key leaves the field
            // unchanged; on a freshly recreated instance that default is 0.
            pageBWH = savedInstanceState.getInt("pageBWH", pageBWH);
            pageJPXY = savedInstanceState.getInt("pageJPXY", pageJPXY);
            pageXSLY = savedInstanceState.getInt("pageXSLY", pageXSLY);
            pageJGJX = savedInstanceState.getInt("pageJGJX", pageJGJX);
            pageJZZ = savedInstanceState.getInt("pageJZZ", pageJZZ);
            pageSXDXT = savedInstanceState.getInt("pageSXDXT", pageSXDXT);
            pageSXB = savedInstanceState.getInt("pageSXB", pageSXB);
            pageRWZ = savedInstanceState.getInt("pageRWZ", pageRWZ);
            pageDSJ = savedInstanceState.getInt("pageDSJ", pageDSJ);
            pageHJ = savedInstanceState.getInt("pageHJ", pageHJ);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The keys written here must match the ones read in onCreate one for one; a misspelled key
        // would silently restore the field's current value instead of the saved one.
        super.onSaveInstanceState(outState);
        outState.putInt("pageBWH", pageBWH);
        outState.putInt("pageJPXY", pageJPXY);
        outState.putInt("pageXSLY", pageXSLY);
        outState.putInt("pageJGJX", pageJGJX);
        outState.putInt("pageJZZ", pageJZZ);
        outState.putInt("pageSXDXT", pageSXDXT);
        outState.putInt("pageSXB", pageSXB);
        outState.putInt("pageRWZ", pageRWZ);
        outState.putInt("pageDSJ", pageDSJ);
        outState.putInt("pageHJ", pageHJ);
    }

    /**
     * True from onStart until onDestroyView, and reported by isInintedView.
     */
    boolean isInintedView = false;

    @Override
    public void onStart() {
        super.onStart();
        // Set before tryToExport so a call made from here sees the view as ready; paired with the
        // visibility hint, the export is attempted whichever of the two events comes second.
        isInintedView = true;
        Log.d("=== fragment ===", String.format("%s onStart on %d", GenealogyMenuFragment.class.getName(), fragmentIndex));
        tryToExport();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.d("=== fragment ===", String.format("%s onHiddenChanged on %d", GenealogyMenuFragment.class.getName(), fragmentIndex));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d("=== fragment ===", String.format("%s onAttach on %d", GenealogyMenuFragment.class.getName(), fragmentIndex));
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so isInintedView reports false from here on; the next
        // onStart sets it again.
        isInintedView = false;
        super.onDestroyView();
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


    /**
     * Receives the page number stored for the tapped menu row; onClick calls it at most once per
     * click.
     */
    public interface OnMenuClickListener {
        public void toPage(int page);
    }

}
