// Stand-in for the IndicatorSeekBar library's SeekParams, written for this project.
package com.warkiz.widget;

/**
 * State of an {@link IndicatorSeekBar} passed to {@link OnSeekChangeListener#onSeeking(SeekParams)}
 * each time its progress changes.
 */
public class SeekParams {
    /** The bar whose progress changed. */
    public IndicatorSeekBar seekBar;
    /** The new progress, rounded to an int. */
    public int progress;
    /** The new progress. */
    public float progressFloat;
    /** True when the change comes from the user's touch, false when set in code. */
    public boolean fromUser;
    /** Index of the tick the thumb is on (0 for the first), or -1 when the bar has no ticks. */
    public int thumbPosition;

    /**
     * No tickText field here, unlike the library.
     */
    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
