/*
 * An EditText that drops focus when Back is released while the keyboard is showing, instead of
 * keeping focus on the field.
 */
package de.syrolio.sendtophone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //if key event is back, then lose focus
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                clearFocus();
            }
        }
        // Returning false lets the back key still reach the keyboard, which then closes.
        return false;
    }

}
