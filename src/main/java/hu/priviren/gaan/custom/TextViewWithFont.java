package hu.priviren.gaan.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, the asset fonts/Roboto-Regular.ttf. The style set in XML (bold,
 * italic) is kept.
 */
public class TextViewWithFont extends TextView {

    private static Typeface font;

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(this);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this);
    }

    public TextViewWithFont(Context context) {
        super(context);
        applyFont(this);
    }

    /**
     * Loads the font once and shares it between every view that uses it.
     */
    static void applyFont(TextView view) {
        if (font == null) {
            font = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }
        Typeface current = view.getTypeface();
        view.setTypeface(font, current == null ? Typeface.NORMAL : current.getStyle());
    }
}
