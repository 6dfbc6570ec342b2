/*
 * Custom view that acts as its own text editor. It opens a numeric soft keyboard, collects digit
 * key events into a buffer of at most six characters, and draws one dot per digit inside six equal
 * cells. Each change redraws the view and passes the current text to the listener, and a sixth
 * digit also fires passwordComplete. Enter reports the text and whether it is full. The view must
 * have focus to get keys, which a touch or showKeyboard arranges.
 */
package com.android.openstar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * 六位数字密码输入框：六个格子，输入的数字显示为圆点
 */
public class PasswordView extends View {

    private static final int PASSWORD_LENGTH = 6;

    private final StringBuilder mPassword = new StringBuilder();
    private PasswordListener mListener;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(density);
        mBorderPaint.setColor(Color.parseColor("#D4D4D4"));
        mDotPaint.setColor(Color.BLACK);
        // Both focus flags are needed so a touch can give the view focus and key events reach it.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPasswordListener(PasswordListener listener) {
        mListener = listener;
    }

    /**
     * 获取焦点并弹出数字键盘
     */
    public void showKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        //格子为正方形
        setMeasuredDimension(width, width / PASSWORD_LENGTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / PASSWORD_LENGTH;
        // The border is inset by half the stroke width so the whole stroke lies inside the view
        // instead of being clipped at the edges.
        float half = mBorderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mBorderPaint);
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, getHeight(), mBorderPaint);
        }
        for (int i = 0; i < mPassword.length(); i++) {
            // Dot i sits at the centre of cell i with radius cell/8, e.g. 48px cells give 6px dots
            // centred at x = 24, 72 and so on.
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, cell / 8, mDotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showKeyboard();
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting true tells the input method that this view accepts text, which showSoftInput
        // needs.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // A non-editable BaseInputConnection turns typed characters into key events, which
        // onKeyDown then reads.
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (mPassword.length() < PASSWORD_LENGTH) {
                // keyCode minus KEYCODE_0 is the digit, e.g. KEYCODE_5 appends '5'; digits past
                // the sixth are swallowed.
                mPassword.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                onPasswordChanged();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
                onPasswordChanged();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mListener != null) {
                // Reports even an incomplete password, with a flag saying whether all six digits
                // are in.
                mListener.keyEnterPress(mPassword.toString(), mPassword.length() == PASSWORD_LENGTH);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onPasswordChanged() {
        invalidate();
        if (mListener == null) {
            return;
        }
        String password = mPassword.toString();
        mListener.passwordChange(password);
        if (password.length() == PASSWORD_LENGTH) {
            mListener.passwordComplete(password, true);
        }
    }

    public interface PasswordListener {
        /**
         * 密码变化
         */
        void passwordChange(String password);

        /**
         * 输满六位
         */
        void passwordComplete(String password, boolean isComplete);

        /**
         * 按下回车键
         */
        void keyEnterPress(String password, boolean isComplete);
    }
}
