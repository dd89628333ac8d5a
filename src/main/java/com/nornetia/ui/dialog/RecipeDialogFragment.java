/*
 * Builds the action sheet for a recipe, always with MODIFY and then DELETE, and passes it to the
 * parent through setItems. Its Builder takes a listener of the nested one-method interface and
 * adapts it to the parent's setter with a method reference, so callers receive the chosen item's
 * position. getAction maps an int back to an Action through SheetAction.fromInteger.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.recipe.Recipe;

import java.util.ArrayList;

/**
 * Actions on a recipe.
 */
public class RecipeDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * Each constant holds an icon and a text resource id. toString returns getText(), so string
     * rendering of an item shows its text.
     */
    public enum Action implements SheetAction {
        MODIFY(R.drawable.ic_modify, R.string.modify),
        DELETE(R.drawable.ic_delete, R.string.delete);

        private final int mIconResId;
        private final int mTextResId;

        Action(int iconResId, int textResId) {
            mIconResId = iconResId;
            mTextResId = textResId;
        }

        @Override
        public int getIconResId() {
            return mIconResId;
        }

        @Override
        public int getTextResId() {
            return mTextResId;
        }

        @Override
        public String toString() {
            return getText();
        }

        static Action fromInteger(int value) {
            return SheetAction.fromInteger(values(), value);
        }
    }

    /**
     * Tells the position of the action chosen.
     */
    public interface OnActionDialogSelectedListener {
        void onItemClick(int position);
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        public Builder(FragmentActivity activity, Recipe recipe) {
            super(activity);

            // Both actions are always offered, with MODIFY first.
            ArrayList<Object> items = new ArrayList<>();
            items.add(Action.MODIFY);
            items.add(Action.DELETE);
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new RecipeDialogFragment();
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            // The null check is needed because evaluating listener::onItemClick on a null listener
            // throws NullPointerException at once. A null listener is therefore forwarded as null.
            super.setOnActionDialogSelectedListener(listener != null ? listener::onItemClick : null);
            return this;
        }
    }
}
