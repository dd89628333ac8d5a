package com.nornetia.util;

import com.nornetia.model.user.User;

import java.util.List;

/**
 * The steps a new user is led through to start on the app, and which one comes next. A step is
 * done when its key is in the user's setup fields ("steps_done").
 */
public class StartOnAppUtils {

    /**
     * Declaration order is the order in which steps are offered. Keys are matched against
     * setup.stepsDone, so changing a key makes that step count as undone again.
     */
    public enum Step {
        PROFILE("profile"),
        BODY_DATA("body_data"),
        FIRST_TRAINING("first_training"),
        COMMUNITY("community");

        private final String mKey;

        Step(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

    private StartOnAppUtils() {
    }

    public static int getMaxSteps() {
        return Step.values().length;
    }

    /**
     * The first step the logged user has not done; the last one once all are done.
     */
    public static Step getCurrentStep() {
        User user = User.getLoggedUser();
        List<String> stepsDone = user != null && user.setup != null ? user.setup.stepsDone : null;
        for (Step step : Step.values()) {
            // Without a logged user or setup, PROFILE comes first.
            if (stepsDone == null || !stepsDone.contains(step.getKey())) {
                return step;
            }
        }
        // Once all steps are done, COMMUNITY is returned, the same value as when only that step is
        // left.
        return Step.values()[Step.values().length - 1];
    }
}
