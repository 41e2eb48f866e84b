package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A stand-in for the com.material.widget library's FloatingEditText (not served by Maven): an
 * EditText whose validation result is shown as the field's error.
 */
public class FloatingEditText extends EditText {

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An invalid result shows message as the field's error; a valid one clears it.
     */
    public void setValidateResult(boolean correct, String message) {
        setError(correct ? null : message);
    }
}
