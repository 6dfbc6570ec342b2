/*
 * Lets the user pick a nearby place and hands it back to the calling screen. initView starts one
 * AMap location request. The first successful fix is saved in mapLocationItem, runs doSearch, and
 * stops further updates. doSearch sends an asynchronous POI search within 1000 metres of that
 * point, filtered by the typed keyword. The results replace the list's contents. Pressing Done or
 * Enter in the keyword field searches again around the same saved point. Tapping a row returns
 * that row's MapLocationItem as the activity result.
 */
package com.android.openstar.ui.activity.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;
import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;
import com.android.openstar.model.MapLocationItem;
import com.android.openstar.ui.adapter.NearbyBuildingAdapter;
import com.android.openstar.widget.DividerLinearItemDecoration;

import java.util.ArrayList;

public class NearByBuildingSelectActivity extends BaseActivity{
    private EditText etKeyword;
    RecyclerView locationRecyclerView;
    NearbyBuildingAdapter adapter;
    AMapLocationClient aMapLocationClient;


    /**
     * Holds the first successful location fix, or null until one arrives. It is set only once, and
     * doSearch does nothing while it is null.
     */
    private MapLocationItem mapLocationItem;

    /**
     * Passed to startActivityForResult in show, so the caller can match this screen's result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE =200;


    private NearbyBuildingAdapter.OnItemClickListener onItemClickListener=new NearbyBuildingAdapter.OnItemClickListener(){

        @Override
        public void onItemClick(int pos) {
            // Ignores a position at or past the end of the current list, so a stale index cannot
            // reach get().
            if(adapter.getItemCount()<=pos)return;
            MapLocationItem item=(MapLocationItem)adapter.getItemList().get(pos);
            Intent data = new Intent();
            // The caller reads the chosen place from the "item" extra of a RESULT_OK result.
            data.putExtra("item",item);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private View.OnClickListener mClick=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_toolbar_back:
                    onBackPressed();
                    break;

            }
        }
    };


    private TextView.OnEditorActionListener mEditorAction=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean handled = false;
            // Handles the soft keyboard's Done action and a hardware Enter key. Only Enter
            // key-down counts, so one key press runs one search rather than one each for down and
            // up.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && KeyEvent.ACTION_DOWN == keyEvent.getAction())) {
                doSearch();
                handled = true;
            }
            return handled;
        }
    };


    private AMapLocationListener amapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {

            // Skips every callback after the first saved fix, as well as null locations and any
            // non-zero error code. A failed fix leaves the search waiting for a later good one.
            if(mapLocationItem!=null||aMapLocation==null||aMapLocation.getErrorCode()!=0)return;
            mapLocationItem = new MapLocationItem();
            // The fix's address string becomes the title; this needs setNeedAddress(true) from
            // initView.
            mapLocationItem.setTitle(aMapLocation.getAddress());
            mapLocationItem.setLatitude(aMapLocation.getLatitude());
            mapLocationItem.setLongitude(aMapLocation.getLongitude());

            doSearch();

            // Stops updates once a fix is stored, so later searches all use this same point.
            aMapLocationClient.stopLocation();


        }
    };



    public static void show(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, NearByBuildingSelectActivity.class);
        context.startActivityForResult(intent,REQUEST_CODE);

    }


    @Override
    protected int getContentView() {
        return R.layout.activity_nearby_building_select;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // The client is null if its constructor threw in initView, so there is nothing to release.
        if(aMapLocationClient!=null){
            aMapLocationClient.onDestroy();

        }

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        locationRecyclerView=(RecyclerView)findViewById(R.id.rv_search_location);
        etKeyword=(EditText)findViewById(R.id.et_keyword);
        etKeyword.setOnEditorActionListener(mEditorAction);

        locationRecyclerView=(RecyclerView)findViewById(R.id.rv_search_location);


        initToolbar();


        // If the constructor throws, the screen still opens, but no fix arrives and the list stays
        // empty.
        try {
            aMapLocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();

//设置定位模式为高精度模式
        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        aMapLocationClientOption.setOnceLocationLatest(true);
        aMapLocationClientOption.setNeedAddress(true);



        // The listener is set before startLocation, so the first fix is delivered to it.
        if(aMapLocationClient!=null){
            aMapLocationClient.setLocationListener(amapLocationListener);
//启动定位
            aMapLocationClient.startLocation();
        }


        adapter=new NearbyBuildingAdapter(this);
        adapter.setOnItemClickListener(onItemClickListener);
        locationRecyclerView.setAdapter(adapter);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Draws a light grey divider between rows, inset 16 on the left.
        locationRecyclerView.addItemDecoration(new DividerLinearItemDecoration()
                .color(Color.parseColor("#eeeeee"))
                .paddingLeft(16));


    }

    private void initToolbar(){
        ((ImageView)findViewById(R.id.iv_toolbar_back)).setOnClickListener(mClick);
    }




    private void doSearch(){

        // Runs only after the first fix; a search requested before then is dropped rather than
        // queued.
        if(mapLocationItem==null)return;

        hideKeyboard();

        String keyword = etKeyword.getText().toString();
        // An empty keyword is still sent, so the query lists nearby places with no keyword filter.
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        PoiSearchV2.Query query = new PoiSearchV2.Query(keyword,"");
        query.setLocation(new LatLonPoint(mapLocationItem.getLatitude(),mapLocationItem.getLongitude()));

        // Only the first page is requested, holding at most 30 places; there is no paging.
        query.setPageNum(1);
        query.setPageSize(30);
        PoiSearchV2 poiSearchV2 = null;
        try {
            poiSearchV2 = new PoiSearchV2(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        // Restricts results to a circle of radius 1000 metres around the saved fix.
        poiSearchV2.setBound(new PoiSearchV2.SearchBound(new LatLonPoint(mapLocationItem.getLatitude(),mapLocationItem.getLongitude()),1000));
        poiSearchV2.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResultV2 result, int rcode) {
                // On an error code, a null result or a null POI list, the list currently shown
                // stays as it is.
                if(rcode!=AMapException.CODE_AMAP_SUCCESS||result==null||result.getPois()==null)return;
                ArrayList<MapLocationItem> fuList=new ArrayList<>();

                for (PoiItemV2 poi : result.getPois()) {
                    MapLocationItem fu=new MapLocationItem();
                    // Each POI is copied into a MapLocationItem: its coordinates, title, and its
                    // snippet as the address.
                    fu.setLongitude(poi.getLatLonPoint().getLongitude());
                    fu.setLatitude(poi.getLatLonPoint().getLatitude());
                    fu.setTitle(poi.getTitle());
                    fu.setAddress(poi.getSnippet());

                    fuList.add(fu);
                }

                // Replaces the adapter's whole list, then redraws every row.
                adapter.updateList(fuList);
                adapter.notifyDataSetChanged();

            }
            @Override
            public void onPoiItemSearched(PoiItemV2 item, int rcode) {
            }
        });

        // Returns at once; rows appear only when onPoiSearched is called.
        poiSearchV2.searchPOIAsyn();

    }


}
