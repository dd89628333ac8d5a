/*
 * Shows activity types as a flat list of Parcelable rows, where a Header marker precedes each of
 * the recent and other groups of ActivityType items. The static builder assembles that list and
 * marks the item whose id matches the selected id. The adapter maps each Header to a recent or
 * other header view type and every other row to an activity row. A tap on a row or on its toggle
 * reports the bound position and the requested state to the ItemActivityTypeListener.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.BaseModel;
import com.nornetia.model.activity.ActivityType;
import com.nornetia.model.activity.ActivityTypesList;
import com.nornetia.model.activity.ActivityTypesRootList;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

public class ItemActivityTypeAdapter extends HFRecyclerViewAdapter<Parcelable, BaseRecyclerViewHolder> {

    /**
     * These data view types stay far below the parent's reserved header, footer and unknown types.
     */
    private static final int VIEW_TYPE_RECENT_ACTIVITIES = 22;
    private static final int VIEW_TYPE_OTHER_ACTIVITIES = 23;
    private static final int VIEW_TYPE_ACTIVITY = 24;


    /**
     * With 2 recents and 3 others the result is [recents Header, r1, r2, others Header with
     * separator, o1, o2, o3], 7 rows; with no recents, the others Header gets no separator.
     */
    public static ArrayList<Parcelable> builder(ActivityTypesRootList activity, String activitySelectedId) {
        ArrayList<Parcelable> data = new ArrayList<>();
        if (activity != null) {
            if (activity.recents != null && activity.recents.size() > 0) {
                data.add(new Header(true, false));
                addActivities(data, activity.recents, activitySelectedId);
            }
            if (activity.others != null && activity.others.size() > 0) {
                data.add(new Header(false, isRecentsHeaderPresent(data)));
                addActivities(data, activity.others, activitySelectedId);
            }
        }
        return data;
    }

    private static void addActivities(ArrayList<Parcelable> data, ActivityTypesList activities, String activitySelectedId) {
        for (ActivityType activity : activities) {
            // Every item's flag is overwritten, so a selection left from an earlier build is
            // cleared.
            activity.isSelected = StringUtils.equals(activity.id, activitySelectedId);
        }
        data.addAll(data.size(), activities);
    }

    /**
     * This runs before the others Header is added, so the only Header it can find is the recents
     * one.
     */
    private static boolean isRecentsHeaderPresent(ArrayList<Parcelable> data) {
        for (Parcelable parcelable : data) {
            if (parcelable instanceof Header) {
                return true;
            }
        }
        return false;
    }

    public ItemActivityTypeAdapter(long uniqueId, Context context, ArrayList<Parcelable> activities, ItemActivityTypeListener listener) {
        super(uniqueId, context);
        setData(activities);
        setListener(listener);
    }

    @Override
    public int getItemViewType(int position) {
        // The position is used directly as the data index, which requires that no header layout is
        // set on this adapter; the parent's reserved types are never returned here.
        if (getData().get(position) instanceof Header) {
            return ((Header) getData().get(position)).mIsRecentsHeader ? VIEW_TYPE_RECENT_ACTIVITIES : VIEW_TYPE_OTHER_ACTIVITIES;
        }
        return VIEW_TYPE_ACTIVITY;
    }

    @Override
    public BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_RECENT_ACTIVITIES:
            case VIEW_TYPE_OTHER_ACTIVITIES:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_header_view, parent, false);
                // Both header kinds inflate the same layout; the holder class sets the title and
                // the separator visibility.
                return viewType == VIEW_TYPE_RECENT_ACTIVITIES ?
                        new RecentsHeaderViewHolder(getContext(), view) : new OthersHeaderViewHolder(getContext(), view);

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_view, parent, false);
                return new ViewHolder(view, getContext());
        }
    }

    @Override
    public void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            ActivityType activity = (ActivityType) getData().get(position);
            GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(activity.images), R.drawable.default_background_thumbnail, holder.mAvatar);
            holder.mTitleTextView.setText(activity.name);
            holder.mActionToggleButton.setSelected(activity.isSelected);
            // The bound position is captured for the click handlers, and the listener is read at
            // click time, so a removed listener makes the tap a no-op.
            holder.mActionToggleButton.setOnClickToggleListener((view, isSelected) -> {
                if (getListener() != null) {
                    ((ItemActivityTypeListener) getListener()).selectActivityType(position, isSelected);
                }
            });
            holder.itemView.setOnClickListener(view -> {
                // A row tap requests the opposite of the stored selection, while the toggle
                // reports its own new state.
                if (getListener() != null) {
                    ((ItemActivityTypeListener) getListener()).selectActivityType(position, !activity.isSelected);
                }
            });
        }
    }

    public interface ItemActivityTypeListener extends ItemBaseListener {

        void selectActivityType(int position, boolean unlock);
    }

    /**
     * Reuses the skill row holder, showing the toggle with the added label and hiding the
     * checkbox.
     */
    static class ViewHolder extends ItemSkillAdapter.ViewHolder {

        ViewHolder(View view, Context context) {
            super(view);
            mActionToggleButton.setVisibility(View.VISIBLE);
            mCheckBoxButton.setVisibility(View.GONE);
            mActionToggleButton.setSelectedText(context.getString(R.string.activity_added));
            mActionToggleButton.setOnCheckBeforeUnSelect(true);
        }
    }

    public static class RecentsHeaderViewHolder extends BaseRecyclerViewHolder {
        public AppCompatTextView mTitleTextView;
        public View mSeparatorView;

        RecentsHeaderViewHolder(Context context, View view) {
            super(view);
            mSeparatorView = view.findViewById(R.id.separator);
            mTitleTextView = view.findViewById(R.id.title);
            mSeparatorView.setVisibility(View.GONE);
            mTitleTextView.setText(context.getString(R.string.recent_activities));
        }

        @Override
        public void onClearHolder(Context context) {
            // No op
        }
    }

    /**
     * Same layout as the recents header, but with the separator shown and the activity-types
     * title.
     */
    static class OthersHeaderViewHolder extends RecentsHeaderViewHolder {
        OthersHeaderViewHolder(Context context, View view) {
            super(context, view);
            mSeparatorView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(context.getString(R.string.activity_types));
        }
    }

    /**
     * List marker that builder inserts before each group; mIsRecentsHeader selects the header view
     * type.
     */
    public static class Header extends BaseModel {
        final boolean mWithSeparator;
        final boolean mIsRecentsHeader;

        Header(boolean isRecentsHeader, boolean withSeparator) {
            mWithSeparator = withSeparator;
            mIsRecentsHeader = isRecentsHeader;
        }
    }
}
