/*
 * A frame layout whose showKeyboard focuses the given text field and then asks the input method
 * service to show the soft keyboard for it.
 */
package com.lorsabex.hcmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A layout that brings up the soft keyboard for its text fields.
 */
public class KeyBoardWatchLayout extends FrameLayout {

    public KeyBoardWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showKeyboard(EditText editText) {
        // The field is focused first because the input method is shown for the view that has
        // focus.
        editText.requestFocus();
        InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
