/*
 * Lists a food's servings and reports the chosen Serving object instead of a row index.
 * setServings keeps its own copy of the list and gives the parent one title and one integer value
 * per serving, the value being the serving's index. A tap maps that value back into the copy.
 * Servings must be set before the current selection, because the selection is searched for in the
 * copy.
 */
package com.nornetia.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.nutrition.Serving;

import java.util.ArrayList;

/**
 * Lists the servings of a food; the serving chosen is reported.
 */
public class ServingDialogFragment extends ListDialogFragment {

    public interface OnActionDialogSelectedListener extends ListDialogFragment.OnActionDialogSelectedListener {
        void onChoiceSelected(Serving serving);
    }

    /**
     * Kept in the same order as the values passed to setItems, so index i here is the serving
     * whose value is i.
     */
    private final ArrayList<Serving> mServings = new ArrayList<>();

    @Override
    protected void onItemClick(ListItem item, View itemView) {
        // The item's value is the serving's position in the list
        if (getListener() instanceof OnActionDialogSelectedListener && item.mValue >= 0 && item.mValue < mServings.size()) {
            ((OnActionDialogSelectedListener) getListener()).onChoiceSelected(mServings.get(item.mValue));
        }
        // Closes on every tap, even when the value is out of range or the listener is not of this
        // interface.
        dismiss();
    }

    /**
     * Rebuilds everything on each call, and a null list gives an empty dialog. For servings [A,
     * B], the titles are [A.name, B.name] and the values are [0, 1].
     */
    private void setServings(ArrayList<Serving> servings) {
        mServings.clear();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();

        if (servings != null) {
            for (int i = 0; i < servings.size(); i++) {
                mServings.add(servings.get(i));
                titles.add(servings.get(i).name);
                values.add(i);
            }
        }
        setItems(titles, values);
    }

    /**
     * Matches by id, not by reference. With a null serving or no match, -1 is passed to the
     * parent's setCurrentSelection(int). Example: servings with ids [7, 9] and a serving of id 9
     * give selection 1.
     */
    private void setCurrentSelection(Serving serving) {
        int selection = -1;
        if (serving != null) {
            for (int i = 0; i < mServings.size(); i++) {
                if (mServings.get(i).getId() == serving.getId()) {
                    selection = i;
                    break;
                }
            }
        }
        setCurrentSelection(selection);
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected ServingDialogFragment getDialog() {
            return (ServingDialogFragment) mDialog;
        }

        @Override
        protected ServingDialogFragment createDialogInstance() {
            return new ServingDialogFragment();
        }

        /**
         * Set before the current selection, which is looked for among them.
         */
        public Builder setServings(ArrayList<Serving> servings) {
            getDialog().setServings(servings);
            return this;
        }

        public Builder setCurrentSelection(Serving serving) {
            getDialog().setCurrentSelection(serving);
            return this;
        }
    }
}
