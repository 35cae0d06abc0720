/*
 * Each constructor calls TextViewWithFont.applyFont after super, so one shared typeface serves
 * every such view and the style that XML attributes set is carried over.
 */
package hu.priviren.gaan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A EditText in the app's font; see TextViewWithFont.
 */
public class EditTextWithFont extends EditText {

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Running after super lets applyFont read the style already taken from attributes.
        TextViewWithFont.applyFont(this);
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewWithFont.applyFont(this);
    }

    public EditTextWithFont(Context context) {
        super(context);
        TextViewWithFont.applyFont(this);
    }
}
