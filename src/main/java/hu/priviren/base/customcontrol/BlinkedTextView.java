/*
 * Pulses a text view's colour between its inflated colour and a configurable blink colour on API
 * 14 and above. The attribute constructors run init, which builds one endless animator;
 * startAnimate runs it, and stopAnimate cancels it and restores the saved colour.
 */
package hu.priviren.base.customcontrol;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import hu.priviren.base.R;

public class BlinkedTextView extends TextView {

    private ValueAnimator colorAnim;
    private int blinkedColor;
    /**
     * Captured once in init, so stopAnimate restores the colour the view had when inflated, not
     * one set later through setTextColor.
     */
    private int color;

    public BlinkedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    public BlinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    /**
     * Skips init, so colorAnim stays null and startAnimate and stopAnimate do nothing.
     */
    public BlinkedTextView(Context context) {
        super(context);
    }

    private void init(Context context,AttributeSet attr){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TypedArray a = context.obtainStyledAttributes(attr, R.styleable.BlinkedTextView, 0, 0);
            blinkedColor = a.getColor(R.styleable.BlinkedTextView_blinkColor, context.getResources().getColor(android.R.color.holo_blue_light));
            a.recycle();
            color = getTextColors().getDefaultColor();
            // Drives setTextColor through the "textColor" property; ArgbEvaluator blends each
            // colour channel, and REVERSE with INFINITE repeats gives a 500 ms fade one way and
            // 500 ms back.
            colorAnim = ObjectAnimator.ofInt(this, "textColor", color, blinkedColor);
            colorAnim.setDuration(500);
            colorAnim.setInterpolator(new LinearInterpolator());
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setRepeatCount(ValueAnimator.INFINITE);
            colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        }
    }

    public void startAnimate(){
        if(colorAnim!=null) {
            colorAnim.start();
        }
    }

    public void stopAnimate(){
        if(colorAnim!=null) {
            // cancel leaves the text at an in-between colour, hence the explicit reset.
            colorAnim.cancel();
            setTextColor(color);
        }
    }
}
