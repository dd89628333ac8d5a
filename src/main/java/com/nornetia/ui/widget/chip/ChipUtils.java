package com.nornetia.ui.widget.chip;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.nornetia.util.ColorUtils;

/**
 * Builds the chips of the filters screens.
 */
public class ChipUtils {

    private ChipUtils() {
    }

    /**
     * A checkable chip without close icon, coloured with the theme accent when checked.
     */
    public static ChipImage createFilterType(Fragment fragment) {
        // requireContext throws if the fragment is not attached.
        return createFilterType(fragment.requireContext());
    }

    public static ChipImage createFilterType(Context context) {
        ChipImage chip = new ChipImage(context);
        chip.setCheckable(true);
        // The accent colour alone marks the checked state, so the check mark stays hidden.
        chip.setCheckedIconVisible(false);
        chip.setCloseIconVisible(false);
        ColorUtils.setThemeAccent1Color(chip, context);
        return chip;
    }
}
