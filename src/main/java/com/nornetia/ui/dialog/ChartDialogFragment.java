/*
 * Bottom sheet base that shows a title and one row per Item in mItems. A subclass Builder has
 * createDialogInstance make the concrete fragment, fills its title and items, then create() shows
 * it. Rows are built in onCreateView from mItems as they stand at that point. Tapping a row marks
 * it as the only selected item in that shared list, passes it and the whole list to the hosting
 * activity when that activity implements OnChartDialogListener, and closes the sheet.
 * getSelectedItem lets subclasses find the chosen item after filling a list.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.nornetia.R;
import com.nornetia.ui.widget.IconView;
import com.nornetia.util.LogUtils;

import java.util.ArrayList;

/**
 * Bottom sheet listing what a chart can show (a body measure, a diet value, an exercise...). The
 * item tapped becomes the only one selected and the chart screen is told of it.
 */
public abstract class ChartDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = LogUtils.makeLogTag(ChartDialogFragment.class);

    /**
     * One choice of the chart: its key, its label and whether it is shown.
     */
    public static class Item {
        /**
         * Key the chart uses to tell choices apart; its type depends on the subclass that fills
         * the list (a log type for diet, the log name for exercise).
         */
        public Object mId;
        public String mName;
        public boolean mIsSelected;

        public Item(Object id, String name, boolean isSelected) {
            mId = id;
            mName = name;
            mIsSelected = isSelected;
        }
    }

    /**
     * The chart screen that opened the sheet implements this to redraw with the new choice.
     */
    public interface OnChartDialogListener {
        void onChartItemSelected(Item item, ArrayList<Item> items);
    }

    protected String mTitleText;
    /**
     * Final and shared with the click handlers: the Builder replaces its content rather than the
     * list, and each tap rewrites mIsSelected in place, so the listener receives this same list.
     */
    protected final ArrayList<Item> mItems = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_list_bottom_sheet, container, false);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        final LinearLayoutCompat listView = view.findViewById(R.id.list);

        titleTextView.setText(mTitleText);
        // The title row is hidden when no title was set, whether null or empty.
        titleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);

        for (final Item item : mItems) {
            View itemView = inflater.inflate(R.layout.item_dialog_list, listView, false);
            ((AppCompatTextView) itemView.findViewById(R.id.title)).setText(item.mName);
            // The selection icon is optional in the row layout; unselected rows use INVISIBLE
            // rather than GONE, so the icon's space stays in the layout.
            IconView selection = itemView.findViewById(R.id.selection);
            if (selection != null) {
                selection.setVisibility(item.mIsSelected ? View.VISIBLE : View.INVISIBLE);
            }

            itemView.setOnClickListener(v -> {
                // Compared by reference, so only the tapped item ends up selected, even if two
                // items share a name or an id.
                for (Item other : mItems) {
                    other.mIsSelected = other == item;
                }

                // The listener is the hosting activity. When the activity does not implement it, a
                // tap still updates the selection in mItems and closes the sheet.
                if (getActivity() instanceof OnChartDialogListener) {
                    ((OnChartDialogListener) getActivity()).onChartItemSelected(item, mItems);
                }
                dismiss();
            });

            listView.addView(itemView);
        }

        return view;
    }

    /**
     * Returns the selected item of the list, or null.
     */
    protected static Item getSelectedItem(ArrayList<Item> items) {
        // Scans in list order, so when several items are flagged the first one is returned.
        for (Item item : items) {
            if (item.mIsSelected) {
                return item;
            }
        }
        return null;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public abstract static class Builder {
        protected final FragmentActivity mActivity;
        protected ChartDialogFragment mDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
            // createDialogInstance runs inside this superclass constructor, before a subclass
            // constructor body runs, so overrides must not rely on subclass builder fields.
            mDialog = createDialogInstance();
        }

        protected abstract ChartDialogFragment createDialogInstance();

        public Builder setTitle(String title) {
            mDialog.mTitleText = title;
            return this;
        }

        /**
         * Copies into the fragment's final list. Rows are built from that list when the view is
         * created, so items set later are not shown in an already built sheet.
         */
        protected void setItems(ArrayList<Item> items) {
            mDialog.mItems.clear();
            mDialog.mItems.addAll(items);
        }

        /**
         * Shows the sheet and returns it.
         */
        public BottomSheetDialogFragment create() {
            // A false result from BaseDialogFragment.show is only logged; the fragment is returned
            // either way, tagged with its class's simple name.
            if (!BaseDialogFragment.show(mActivity, mDialog, mDialog.getClass().getSimpleName())) {
                LogUtils.LOGW(TAG, "Chart sheet not shown, no running activity");
            }
            return mDialog;
        }
    }
}
