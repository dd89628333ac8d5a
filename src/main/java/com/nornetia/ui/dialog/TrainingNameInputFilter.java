package com.nornetia.ui.dialog;

import com.nornetia.util.StringUtils;

/**
 * Normalises a training name: surrounding spaces removed, inner runs of spaces reduced to one and
 * the first letter in upper case.
 */
public class TrainingNameInputFilter implements BaseDialogFragment.FormatInputFilter {

    @Override
    public String format(String input) {
        if (input == null) {
            return null;
        }

        // Example: "  leg   day " becomes "Leg day". \\s+ also folds tabs and line breaks into a
        // single space.
        return StringUtils.upperCaseFirstLetter(input.trim().replaceAll("\\s+", " "));
    }
}
