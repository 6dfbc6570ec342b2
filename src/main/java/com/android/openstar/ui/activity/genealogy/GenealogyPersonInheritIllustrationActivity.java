/*
 * Shows a fixed help page that explains how inheriting and revoking a genealogy works between
 * siblings, parents, foster parents and spouses. Callers open it through the static show method,
 * and the base class then inflates the layout and calls initView, which wires the toolbar and
 * fills the text view.
 */
package com.android.openstar.ui.activity.genealogy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.openstar.R;
import com.android.openstar.app.BaseActivity;

public class GenealogyPersonInheritIllustrationActivity extends BaseActivity {
    /**
     * Fixed Chinese help text set into the body text view; the newlines and tab pairs give the
     * numbered sections and indented bullet lines their layout.
     */
    private final static String TEXT = "1、向兄弟姐妹继承\n" +
            "\t\t·任何时候都可以继承家谱。继承过来的家谱如果和自己编辑的源亲有冲突，覆盖原有自己编辑的源亲。自己编辑的源亲相当于一次性删除了。同时删除开星号、ID号。其他人新申请时，可以使用这个开星号和ID号。\n" +
            "\n" +
            "2、向父母继承\n" +
            "\t\t·向父母继承家谱时，只能继承父亲或者母亲的家谱，不能继承父亲的配偶或者母亲的配偶的家谱。\n" +
            "\n" +
            "3、撤销继承\n" +
            "\t\t·当用户点击“撤销继承”时，撤销原来继承的家谱。选中谁就撤销谁的。可分别继承或者撤销父母、养父母、兄弟姐妹、配偶编辑的家谱。\n" +
            "\t\t·撤消继承恢复到上一次继承前的数据。";

    /**
     * Starts the page with an explicit intent and no extras, so it needs no data from the caller.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, GenealogyPersonInheritIllustrationActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_genealogy_person_inherit_illustration;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ImageView btnBack = findViewById(R.id.iv_toolbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the only toolbar action; it returns to whatever screen
                // started this page.
                finish();
            }
        });

        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText("说明");

        TextView tv = findViewById(R.id.tv_text);
        tv.setText(TEXT);
    }
}
