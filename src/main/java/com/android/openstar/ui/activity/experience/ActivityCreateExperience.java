/*
 * Screen started through show, which puts the given member id into the intent as an extra and
 * launches it with startActivity, so no result returns to the caller. Its init hooks defer to
 * BaseActivity, and the layout it uses is the chamber album photo layout.
 */
package com.android.openstar.ui.activity.experience;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;

public class ActivityCreateExperience extends BaseActivity {
    private static final String KEY_MEMBER_ID = "key_member_id";

    public static void show(Context context, String memberId){
        Intent intent = new Intent();
        intent.setClass(context, ActivityCreateExperience.class);
        intent.putExtra(KEY_MEMBER_ID, memberId);
        context.startActivity(intent);
    }


    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_chamber_album_photo;
    }
}
