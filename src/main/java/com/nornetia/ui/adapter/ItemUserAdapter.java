/*
 * Lists users wrapped in DataRanking items, binding each row from the UserPreview the item holds:
 * avatar, name, age, country flag and gender icon. Each row then decides whether the action button
 * shows and what it says, from the adapter's Action, the logged user and whether the user is
 * unknown. Clicks on the button and on the row go to the ItemUserListener given at construction.
 * The holder also works with layouts that have no action button, which is why every use of that
 * button checks for null.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.DataRanking;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * List of users: avatar, name, age and the action button of the list (follow/unfollow, or add
 * when the user is being picked). A click on the row shows the user.
 */
public class ItemUserAdapter<T extends DataRanking> extends HFRecyclerViewAdapter<T, BaseRecyclerViewHolder> {

    /**
     * Action button of each row: STD follows or unfollows the user, ADD picks him.
     */
    public enum Action {
        STD,
        ADD
    }

    public interface ItemUserListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showUser(DataRanking data);

        void setFollowUser(int position, boolean follow, String username);

        void leaveCoach(int position, String locationPageTracker);

        void joinCoach(int position, String locationPageTracker);
    }

    /**
     * Fixed for the adapter's life, so every row gets the same kind of button.
     */
    private final Action mAction;

    public ItemUserAdapter(long uniqueId, Context context, ArrayList<T> users, ItemUserListener listener) {
        // Defaults to the follow/unfollow button.
        this(uniqueId, context, users, Action.STD, listener);
    }

    /**
     * @param action the action button of the rows, none when null
     */
    public ItemUserAdapter(long uniqueId, Context context, ArrayList<T> users, Action action, ItemUserListener listener) {
        super(uniqueId, context);
        mAction = action;
        setData(users);
        setListener(listener);
    }

    @Override
    protected BaseRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(BaseRecyclerViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        final T data = getData().get(position);
        // The cast expects every DataRanking here to wrap a UserPreview; any other data fails with
        // a ClassCastException at bind time.
        final UserPreview user = (UserPreview) data.getData();

        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(user.picture), user.getThumbnailPlaceHolderResId(), holder.mAvatar);
        holder.mTitleTextView.setText(user.getAuthorFullName());
        holder.mSubTitleTextView.setText(user.age);
        // The age hides when it is empty and also whenever the user is unknown, even if an age is
        // set.
        holder.mSubTitleTextView.setVisibility(TextUtils.isEmpty(user.age) || user.isUnknown() ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(user.countryFlag)) {
            holder.mFlagIcon.setVisibility(View.VISIBLE);
            GlideUtils.loadImage(getContext(), user.countryFlag, holder.mFlagIcon);
        } else {
            holder.mFlagIcon.setVisibility(View.GONE);
        }
        // The gender icon needs both a known user and a non-null gender; otherwise it is removed
        // from the layout.
        if (!user.isUnknown() && user.getGender() != null) {
            holder.mGenderIcon.setImageResource(user.getGender().getGenderResId());
            holder.mGenderIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mGenderIcon.setVisibility(View.GONE);
        }

        // No action on the logged user himself nor on the unknown users
        boolean isLoggedUser = User.getLoggedUser() != null && User.getLoggedUser().id == user.id;
        // The logged user is matched by id. With nobody logged in, isLoggedUser is false, so the
        // button can show on every known user.
        if (holder.mActionButton == null) {
            // Layout without action button (rankings)
        } else if (mAction != null && !isLoggedUser && !user.isUnknown()) {
            holder.mActionButton.setVisibility(View.VISIBLE);
            // ADD rows always read as add and are never selected. STD rows show following or
            // follow, selected exactly when the user is already followed.
            if (mAction == Action.ADD) {
                holder.mActionButton.setText(R.string.lists_add);
                holder.mActionButton.setSelected(false);
            } else {
                holder.mActionButton.setText(user.following ? R.string.lists_following : R.string.lists_follow);
                holder.mActionButton.setSelected(user.following);
            }
            // The flag sent is always true for ADD and the opposite of the current state for STD.
            // For example, a followed user (following = true) sends false, which asks to unfollow.
            // The position is the one captured at bind time. The button text is not changed here,
            // so it only updates when the row is bound again.
            holder.mActionButton.setOnClickListener(v -> {
                if (getListener() != null) {
                    ((ItemUserListener) getListener()).setFollowUser(position,
                            mAction == Action.ADD || !user.following, user.getAuthorFullName());
                }
            });
        } else {
            // The hidden button loses its listener too, because a recycled holder may still carry
            // the listener of a previous row.
            holder.mActionButton.setVisibility(View.GONE);
            holder.mActionButton.setOnClickListener(null);
        }

        // The row click passes the DataRanking captured at bind time, not the UserPreview.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemUserListener) getListener()).showUser(data);
            }
        });
    }

    /**
     * mActionButton is null when the inflated layout has no action_button view. Binding and
     * clearing both check for that.
     */
    public static class ViewHolder extends BaseRecyclerViewHolder {

        public CircleImageView mAvatar;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public AppCompatImageView mFlagIcon;
        public AppCompatImageView mGenderIcon;
        public AppCompatTextView mActionButton;

        public ViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mFlagIcon = v.findViewById(R.id.flag);
            mGenderIcon = v.findViewById(R.id.gender);
            mActionButton = v.findViewById(R.id.action_button);
        }

        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
            // Guarded because button-less layouts leave this field null.
            if (mActionButton != null) {
                mActionButton.setOnClickListener(null);
            }
        }
    }
}
