/*
 * Shows a bottom sheet list of the entry menus listed in the remote setup. The Builder copies
 * those entries into the list at construction, and addItem adds each entry's icon to the row that
 * the base class builds.
 */
package com.nornetia.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.setup.EnterMenu;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.IconView;

import java.util.ArrayList;

/**
 * The "enter" menu: the entries that the remote setup declares, each with its own icon.
 */
public class EnterDialogFragment extends ListBottomSheetDialogFragment {

    @Override
    protected View addItem(LayoutInflater inflater, Object item) {
        // The base class builds the row first; this only adds to it.
        View itemView = super.addItem(inflater, item);

        // Items that are not EnterMenu, or that have no icon, keep the row exactly as the base
        // class built it.
        if (item instanceof EnterMenu && ((EnterMenu) item).icon != null) {
            IconView iconView = itemView.findViewById(R.id.icon);
            GlideUtils.loadImage(getContext(), ((EnterMenu) item).icon, iconView);
            // The icon view is shown only after an image load has been started for it.
            iconView.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            ArrayList<Object> items = new ArrayList<>();
            // Null enterMenus gives an empty list instead of failing.
            if (RemoteSetup.getSetup().enterMenus != null) {
                items.addAll(RemoteSetup.getSetup().enterMenus);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new EnterDialogFragment();
        }
    }
}
