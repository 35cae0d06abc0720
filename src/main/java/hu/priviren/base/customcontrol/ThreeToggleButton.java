package hu.priviren.base.customcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import hu.priviren.base.R;

/**
 * A button that cycles through three states, 0, 1 and 2, one step per click. The state shows as
 * the drawable states state_one, state_two and state_three, so a selector can draw each; the
 * initial state comes from the ThreeStateCheckbox state attribute.
 */
public class ThreeToggleButton extends Button {

    private static final int[] STATE_ONE_SET = { R.attr.state_one };
    private static final int[] STATE_TWO_SET = { R.attr.state_two };
    private static final int[] STATE_THREE_SET = { R.attr.state_three };

    private int state;

    public ThreeToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ThreeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThreeToggleButton(Context context) {
        super(context);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThreeStateCheckbox, 0, 0);
        setState(a.getInt(R.styleable.ThreeStateCheckbox_state, 0));
        a.recycle();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        refreshDrawableState();
    }

    /**
     * Advances 0 to 1 to 2 and back to 0 before the click listener runs, so the listener reads the
     * new state.
     */
    @Override
    public boolean performClick() {
        setState((state + 1) % 3);
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, state == 0 ? STATE_ONE_SET : state == 1 ? STATE_TWO_SET : STATE_THREE_SET);
        return drawableState;
    }
}
