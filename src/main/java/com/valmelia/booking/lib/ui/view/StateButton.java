/*
 * Button whose state value drives both its enabled flag and its look. Only the normal state leaves
 * it enabled, processing dims it to half opacity, and a press dims it to 0.7. When processing is
 * entered directly from normal, it also adds the custom state_normal_processing drawable state, so
 * selectors can style that transition. setState stores the state and calls refreshDrawableState,
 * which leads the framework to rebuild the drawable state through onCreateDrawableState and call
 * drawableStateChanged.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.valmelia.booking.lib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Simple button that can display different states (normal, normal+processing, disabled).
 * State is set through {@link #setState(int)} method.
 */
public class StateButton extends AppCompatButton {
    private static final int[] STATE_NORMAL_PROCESSING = {R.attr.state_normal_processing};

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NORMAL, STATE_PROCESSING, STATE_DISABLED})
    public @interface State {
    }

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PROCESSING = 1;
    public static final int STATE_DISABLED = 2;

    private int mPreviousState = STATE_DISABLED;
    private int mState = STATE_NORMAL;

    public StateButton(Context context) {
        super(context);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setState(@State int state) {
        if (state == STATE_PROCESSING) {
            // The previous state is recorded only on entering processing. Normal to processing
            // yields the extra drawable state, while disabled to processing does not; processing
            // to processing records processing and drops it.
            mPreviousState = mState;
        }
        mState = state;
        setEnabled(state == STATE_NORMAL);
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the merged custom state fits in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mState == STATE_PROCESSING && mPreviousState == STATE_NORMAL) {
            mergeDrawableStates(drawableState, STATE_NORMAL_PROCESSING);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        float alpha;
        // The processing state takes priority over the pressed state when choosing the alpha.
        if (mState == STATE_PROCESSING) {
            alpha = 0.5f;
        } else if (isPressed()) {
            alpha = 0.7f;
        } else {
            alpha = 1.0f;
        }
        setAlpha(alpha);

        // The alpha is set before the parent updates the drawables for the new state.
        super.drawableStateChanged();
    }
}
