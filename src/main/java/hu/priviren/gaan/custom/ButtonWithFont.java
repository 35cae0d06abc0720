/*
 * Each constructor calls TextViewWithFont.applyFont after super, so the shared typeface loads once
 * across all such views and the bold or italic style from XML survives the switch.
 */
package hu.priviren.gaan.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in the app's font; see TextViewWithFont.
 */
public class ButtonWithFont extends Button {

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The style read by applyFont is only set once super has applied the attributes.
        TextViewWithFont.applyFont(this);
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewWithFont.applyFont(this);
    }

    public ButtonWithFont(Context context) {
        super(context);
        TextViewWithFont.applyFont(this);
    }
}
