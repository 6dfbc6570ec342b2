/*
 * Builds a two-item popup menu in code, with no layout file: a white vertical LinearLayout holding
 * two TextViews whose ids are R.id.tv_print and R.id.tv_map. setClick attaches one listener to
 * both, so the caller tells the items apart by view id.
 */
package com.android.openstar.ui.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.openstar.R;

/**
 * 家谱右上角菜单：编辑树 (tv_print)、迁移地图 (tv_map)
 */
public class GenealogyMenuPopupWindow extends PopupWindow {

    private final TextView tvPrint;
    private final TextView tvMap;

    public GenealogyMenuPopupWindow(Context context) {
        super(context);
        // 14dp converted to pixels, e.g. 42px at density 3, applied to all four sides of each
        // item.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        // Setting the resource ids lets a shared click listener switch on getId to tell the two
        // items apart.
        tvPrint = createItem(context, R.id.tv_print, "编辑树", padding);
        tvMap = createItem(context, R.id.tv_map, "迁移地图", padding);
        contentView.addView(tvPrint);
        contentView.addView(tvMap);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the non-null transparent background set
        // below, let a touch outside the menu or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private static TextView createItem(Context context, int id, String text, int padding) {
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(text);
        item.setTextColor(Color.BLACK);
        item.setPadding(padding, padding, padding, padding);
        return item;
    }

    /**
     * Call after construction; until then the items have no click handler.
     */
    public void setClick(View.OnClickListener click) {
        tvPrint.setOnClickListener(click);
        tvMap.setOnClickListener(click);
    }
}
