package com.brivovia.gamecenter.widget.processbutton;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download button that fills with progress (the process-button library's SubmitProcessButton),
 * with a public way back to its normal state.
 */
public class SubmitProcessButton extends com.dd.processbutton.iml.SubmitProcessButton {

    public SubmitProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the progress and shows the normal background and text again. */
    public void setNormalState() {
        setProgress(getMinProgress());
    }
}
