/*
 * Builds a date dialog in code from four NumberPickers (era, year, month, day) and a row of two
 * text buttons. setDate parses a string with a SimpleDateFormat pattern into the pickers, and a
 * leading "-" marks the before-era case. getDate formats the picker values back with the same
 * pattern and adds the "-" back when the era picker is on 1. Changing the year or month calls
 * updateDayMax to fit the day range to that month. Confirm dismisses the dialog and then passes
 * the formatted string to the listener.
 */
package com.android.openstar.widget.customizeview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 年月日选择对话框；setAdShow(true) 时可选“公元/公元前”，公元前的日期前面加 "-"
 */
public class DatePickerDialog extends Dialog {

    /**
     * Index 0 is the first label and index 1 the before-era label; getDate adds "-" only for 1.
     */
    private final NumberPicker mEraPicker;
    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    /**
     * The same pattern parses in setDate and formats in getDate; each setDate call replaces it.
     */
    private String mFormat = "yyyy-MM-dd";
    private DatePickerDialogListener mListener;

    public DatePickerDialog(Context context) {
        super(context);
        mEraPicker = new NumberPicker(context);
        mEraPicker.setMinValue(0);
        mEraPicker.setMaxValue(1);
        mEraPicker.setDisplayedValues(new String[]{"公元", "公元前"});
        mYearPicker = createPicker(context, 1, 9999);
        mMonthPicker = createPicker(context, 1, 12);
        mDayPicker = createPicker(context, 1, 31);
        // One listener serves both pickers, since only year and month change the length of a
        // month; for example, moving the month to 2 in 2023 sets the day maximum to 28.
        NumberPicker.OnValueChangeListener dayMax = (picker, oldVal, newVal) -> updateDayMax();
        mYearPicker.setOnValueChangedListener(dayMax);
        mMonthPicker.setOnValueChangedListener(dayMax);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(mEraPicker);
        pickers.addView(mYearPicker);
        pickers.addView(mMonthPicker);
        pickers.addView(mDayPicker);

        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(createButton(context, "取消", v -> dismiss()));
        // The dialog closes even with no listener set; in that case the chosen date is simply not
        // reported.
        buttons.addView(createButton(context, "确定", v -> {
            dismiss();
            if (mListener != null) {
                mListener.onDateChange(getDate());
            }
        }));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(pickers);
        layout.addView(buttons);
        setContentView(layout);
        // A null date leaves the calendar at the current time, so a new dialog opens on today with
        // the default pattern.
        setDate(null, mFormat);
    }

    private static NumberPicker createPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private static TextView createButton(Context context, String text, View.OnClickListener click) {
        TextView button = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding, 0, padding);
        button.setTextColor(Color.parseColor("#00B7EE"));
        button.setOnClickListener(click);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * 是否显示“公元/公元前”选择
     */
    public void setAdShow(boolean adShow) {
        mEraPicker.setVisibility(adShow ? View.VISIBLE : View.GONE);
        if (!adShow) {
            // The hidden picker is reset to 0 so that getDate never adds "-" for a choice the user
            // cannot see.
            mEraPicker.setValue(0);
        }
    }

    /**
     * 设置初始日期；date 为空或格式不对时为今天
     */
    public void setDate(String date, String format) {
        mFormat = format;
        // The "-" is only a marker and is stripped before parsing, so the pattern itself never
        // sees it.
        boolean bc = date != null && date.startsWith("-");
        Calendar calendar = Calendar.getInstance();
        // A null or empty date skips parsing and keeps the current time.
        if (!TextUtils.isEmpty(date)) {
            try {
                calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(bc ? date.substring(1) : date));
            } catch (ParseException e) {
                // On a parse error the calendar still holds the current time and the before-era
                // flag is dropped, so a bad string always shows today in the common era.
                bc = false;
            }
        }
        mEraPicker.setValue(bc ? 1 : 0);
        // Setting values in code does not fire the value-change listener, so updateDayMax is
        // called by hand before the day is set; otherwise a day such as 31 could be clamped to an
        // older, shorter month's maximum.
        mYearPicker.setValue(calendar.get(Calendar.YEAR));
        // Calendar months run from 0; the picker shows 1 to 12.
        mMonthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        updateDayMax();
        mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setListener(DatePickerDialogListener listener) {
        mListener = listener;
    }

    private void updateDayMax() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() and day 1 keep leftover time fields out of the result; getActualMaximum then
        // gives the month length, for example 29 for year 2024, month 2, and a larger current day
        // is lowered to it.
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, mDayPicker.getValue());
        String date = new SimpleDateFormat(mFormat, Locale.US).format(calendar.getTime());
        // With the default pattern, year 500, month 3, day 1 in the before-era case gives
        // "-0500-03-01".
        return mEraPicker.getValue() == 1 ? "-" + date : date;
    }

    /**
     * The string uses the pattern last given to setDate, with the optional "-" prefix.
     */
    public interface DatePickerDialogListener {
        void onDateChange(String date);
    }
}
