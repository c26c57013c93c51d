/*
 * Builds a white input bar along the bottom of the given FrameLayout and drives the soft keyboard
 * for it, so text can be typed and handed to the cloud game. The bar holds a rounded text field, a
 * delete button and a send button. Text reaches the caller through InputListener.sendTextMsg, from
 * either the send button or the keyboard's send action. Delete presses go straight to the game
 * service as key events. showSoftInput reveals the bar and opens the keyboard after a short delay,
 * while hideSoftInput clears the text and hides both the keyboard and the bar.
 */
package com.bellabex.kuyueyundongtv;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.cloudgame.ACGGamePaasService;
import com.alibaba.cloudgame.service.model.CGKeyboardEventObj;

/**
 * 软键盘输入辅助类
 *
 */

public class GameInputPanelHelper {

    Context mContext;
    FrameLayout mContainer;
    EditText mEditText;
    Button mSendButton;
    Button mDeleteButton;
    private InputMethodManager mInputMethodManager;
    /**
     * Horizontal bar holding the field and both buttons; its visibility is what shows or hides the
     * whole panel.
     */
    private LinearLayout editContainer;
    InputListener mInputListener;

    public GameInputPanelHelper(Context context, FrameLayout parentContainer, InputListener inputListener) {
        mContext = context;
        mContainer = parentContainer;
        mInputListener = inputListener;
        // Must run before the listeners below are attached, because it creates mEditText.
        addEditorTextView(context, mContainer);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Delete presses are forwarded to the cloud game as the raw key, with the event's own down
        // or up action. Returning true stops the field from deleting locally. hideSoftInput then
        // clears the text and hides the bar and the keyboard.
        mEditText.setOnKeyListener((v, keyCode, event) -> {
            if (KeyEvent.KEYCODE_DEL == keyCode) {
                CGKeyboardEventObj keyboardEvent = new CGKeyboardEventObj();
                keyboardEvent.action = event.getAction();
                keyboardEvent.event = keyCode;
                ACGGamePaasService.getInstance().customKeyboardEvent(keyboardEvent);
                hideSoftInput();
                return true;
            }
            return false;
        });

        // The send action only fires when the field has text; with empty text or another action id
        // this returns false and the field's default handling runs.
        mEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (v != null && !TextUtils.isEmpty(v.getText())) {
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    CharSequence value = v.getText();
                    mInputListener.sendTextMsg(String.valueOf(value));
                    hideSoftInput();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * On every layout pass this re-checks the keyboard, changes the bar's visibility only when it
     * differs, and calls onKeyBoardShow each time, so the listener can hear the same state
     * repeatedly.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            boolean isKeyBoardShow = keyboardShown(mEditText.getRootView());
            if (editContainer.getVisibility() != (isKeyBoardShow ? View.VISIBLE : View.GONE))
                editContainer.setVisibility(isKeyBoardShow ? View.VISIBLE : View.GONE);
            mInputListener.onKeyBoardShow(isKeyBoardShow);
        }
    };


    /**
     * The keyboard counts as shown when the root view reaches more than 100 dp below the visible
     * window frame. At density 2 the threshold is 200 px; a root bottom of 1080 with a visible
     * bottom of 600 gives 480, so it is shown.
     */
    private boolean keyboardShown(View rootView) {
        int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Adds the bar to the parent first and then fills it, so the bar is anchored at the bottom
     * before any child exists.
     */
    private void addEditorTextView(Context context, FrameLayout parentContainer) {
        editContainer = new LinearLayout(mContext);
        editContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.gravity = Gravity.BOTTOM;
        editContainer.setPadding(dp2px(6), dp2px(6),dp2px(6),dp2px(6));
        parentContainer.addView(editContainer, editParams);
        editContainer.setBackgroundColor(0xFFFFFFFF);

        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setId(R.id.game_input_et);
        mEditText.setEllipsize(TextUtils.TruncateAt.END);
        // NO_EXTRACT_UI keeps the keyboard from opening a full-screen editor, so typing stays in
        // this bar; IME_ACTION_SEND gives the keyboard the send key that the editor listener
        // handles.
        mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEND);
        mEditText.setBackground(createShapeDrawable());
        mEditText.setTextColor(0xFF000000);
        mEditText.setPadding(dp2px(10), 0, 0, dp2px(10));
        // Width 0 with weight 1 lets the field take all the width the two buttons leave.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.weight = 1;
        editContainer.addView(mEditText, layout);

        // 添加删除按钮
        mDeleteButton = new Button(context);
        mDeleteButton.setSingleLine(true);
        mDeleteButton.setText("删除");
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editContainer.addView(mDeleteButton, layout);
        // Clears the local text and sends a full down-then-up delete pair to the game, whereas the
        // key listener forwards only the single event it received.
        mDeleteButton.setOnClickListener(v -> {
            mEditText.setText("");

            CGKeyboardEventObj keyboardEvent = new CGKeyboardEventObj();
            keyboardEvent.action = KeyEvent.ACTION_DOWN;
            keyboardEvent.event = KeyEvent.KEYCODE_DEL;
            ACGGamePaasService.getInstance().customKeyboardEvent(keyboardEvent);

            keyboardEvent = new CGKeyboardEventObj();
            keyboardEvent.action = KeyEvent.ACTION_UP;
            keyboardEvent.event = KeyEvent.KEYCODE_DEL;
            ACGGamePaasService.getInstance().customKeyboardEvent(keyboardEvent);
        });

        // 添加发送按钮
        mSendButton = new Button(context);
        mSendButton.setSingleLine(true);
        mSendButton.setText("发送");
        layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editContainer.addView(mSendButton, layout);
        // Unlike the editor action, this path passes whatever text is present, empty included, and
        // then hides the panel.
        mSendButton.setOnClickListener(v -> {
            Editable sendTextMsg = mEditText.getText();
            mInputListener.sendTextMsg(String.valueOf(sendTextMsg));
            hideSoftInput();
        });

    }

    private GradientDrawable createShapeDrawable() {
        GradientDrawable editDrawable = new GradientDrawable();
        editDrawable.setShape(GradientDrawable.RECTANGLE);
        editDrawable.setColor(Color.LTGRAY);
        editDrawable.setCornerRadius(dp2px(30));
        return editDrawable;
    }

    /**
     * Converts dp to pixels with the current density, truncating the result; 6 dp at density 1.5
     * gives 9 px.
     */
    int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    public interface InputListener {
        public void onKeyBoardShow(boolean visible);

        public void sendTextMsg(String msg);
    }

    /**
     * Re-adds the bar if the field has no parent, shows it, then waits 200 ms before requesting
     * focus and asking the input method to show the keyboard.
     */
    public void showSoftInput() {
        if (mEditText != null) {
            if (mEditText.getParent() == null) {
                addEditorTextView(mContext, mContainer);
            }
            if (editContainer != null) {
                editContainer.setVisibility(View.VISIBLE);
            }

            mEditText.postDelayed(() -> {
                mEditText.requestFocus();
                mInputMethodManager.showSoftInput(mEditText, 0);
            }, 200);
        }

    }

    /**
     * Clears the text before hiding, so the next time the panel opens it starts empty.
     */
    public void hideSoftInput() {
        if (mEditText != null) {
            mEditText .setText("");
            mEditText.clearFocus();
            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        if (editContainer != null) {
            editContainer.setVisibility(View.GONE);
        }
    }
}
