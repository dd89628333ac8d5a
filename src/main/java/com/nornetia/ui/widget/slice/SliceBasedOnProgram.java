package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Card of the program a training is part of, with the progress of the user in it.
 */
public class SliceBasedOnProgram extends SliceCardView {

    public SliceBasedOnProgram(Context context) {
        this(context, null);
    }

    public SliceBasedOnProgram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String label, String title, String imageUrl) {
        // A program card has no subtitle.
        setCard(label, title, null, imageUrl);
    }

    /**
     * @param doneCount number of workouts of the program done
     * @param count     number of workouts of the program
     */
    public void setProgressBar(String doneCount, String count) {
        // Both counts are strings; they are parsed to numbers for the bar.
        setProgress(doneCount, count);
    }
}
