// Stand-in for the IndicatorSeekBar library's OnSeekChangeListener, written for this project.
package com.warkiz.widget;

/**
 * Told about the changes of an {@link IndicatorSeekBar}: every change of its progress while it
 * moves, and the start and end of a drag by the user.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
