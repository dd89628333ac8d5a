package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that can catch the back key while the keyboard is shown: the field then loses its
 * focus (and the keyboard closes) instead of the screen going back.
 */
public class ExtendEditText extends AppCompatEditText {

    /**
     * Off by default: the back key acts as usual until enabled.
     */
    private boolean mIsCatchBackKeyEnabled = false;

    public ExtendEditText(Context context) {
        super(context);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableCatchBackKey(boolean enable) {
        mIsCatchBackKeyEnabled = enable;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acts only on the key release and only while the field has focus. The event still goes to
        // super, whose result is returned.
        if (mIsCatchBackKeyEnabled && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
