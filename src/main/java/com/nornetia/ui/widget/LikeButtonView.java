package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Like heart of a post: toggles like a {@link ToggleIconView}, and bounces when it turns on. A
 * larger anchor view (the whole like button) can take the taps for it.
 */
public class LikeButtonView extends ToggleIconView {

    /**
     * The heart grows to 130% and back, 150 ms each way, so a bounce lasts 300 ms.
     */
    private static final float BOUNCE_SCALE = 1.3f;
    private static final long BOUNCE_DURATION = 150;

    public LikeButtonView(Context context) {
        super(context);
    }

    public LikeButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A tap on the anchor acts as a tap on the heart.
     */
    public void setOnClickAnchor(View anchor) {
        // A null anchor is ignored; otherwise the anchor's own click listener is replaced.
        if (anchor != null) {
            anchor.setOnClickListener(v -> performClick());
        }
    }

    @Override
    public void setOnClickToggleListener(OnClickToggleListener listener) {
        // Wraps the given listener so the bounce runs even when it is null, and only when the
        // heart turns on.
        super.setOnClickToggleListener((view, state) -> {
            if (state) {
                // The shrink back starts only when the growth ends, chained through the end
                // action.
                animate().scaleX(BOUNCE_SCALE).scaleY(BOUNCE_SCALE).setDuration(BOUNCE_DURATION)
                        .withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(BOUNCE_DURATION).start())
                        .start();
            }
            if (listener != null) {
                listener.onClick(view, state);
            }
        });
    }
}
