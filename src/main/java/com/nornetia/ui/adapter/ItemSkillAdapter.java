/*
 * Binds each Skill into an item_skill_view row with its thumbnail, its text and a check box that
 * mirrors skill.isSelected. Checking the box stores the new state on the skill and reports it to
 * the listener. A row click only flips the box, so both paths end in the same checked-change
 * handler. Listeners are removed before the box is set on bind and again when the holder is
 * cleared.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.user.Skill;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.ToggleButtonView;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * List of skills, each with its picture, its name and a check box to select it.
 */
public class ItemSkillAdapter extends HFRecyclerViewAdapter<Skill, ItemSkillAdapter.ViewHolder> {

    public interface ItemSkillListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void selectSkill(Skill skill, boolean selected, int position);
    }

    public ItemSkillAdapter(long id, Context context, ArrayList<Skill> skills, ItemSkillListener listener) {
        super(id, context);
        setData(skills);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skill_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final Skill skill = getData().get(position);
        GlideUtils.loadImage(getContext(), UIUtils.getThumbnailImageUrl(skill.picture), R.drawable.default_background_thumbnail, holder.mAvatar);
        holder.mTitleTextView.setText(skill.getText());
        // Detaching first stops setChecked from firing the previous skill's handler and changing
        // that skill.
        holder.mCheckBoxButton.setOnCheckedChangeListener(null);
        holder.mCheckBoxButton.setChecked(skill.isSelected);
        holder.mCheckBoxButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stored on the skill so a rebind after scrolling shows the same state.
            skill.isSelected = isChecked;
            if (getListener() != null) {
                ((ItemSkillListener) getListener()).selectSkill(skill, isChecked, position);
            }
        });
        // Flipping the box fires the handler above, so a row click reports exactly like a tap on
        // the box.
        holder.itemView.setOnClickListener(v -> holder.mCheckBoxButton.setChecked(!holder.mCheckBoxButton.isChecked()));
    }

    /**
     * Row of item_skill_view: picture, title, and in the action layout a check box or a toggle
     * button, as the adapter using it chooses.
     */
    public static class ViewHolder extends BaseRecyclerViewHolder {

        public de.hdodenhof.circleimageview.CircleImageView mAvatar;
        public AppCompatTextView mTitleTextView;
        /**
         * Of the action views looked up here, this adapter binds only the check box.
         */
        public View mActionButtonLayout;
        public AppCompatCheckBox mCheckBoxButton;
        public ToggleButtonView mActionToggleButton;

        public ViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
            mTitleTextView = v.findViewById(R.id.title);
            mActionButtonLayout = v.findViewById(R.id.action_layout);
            mCheckBoxButton = v.findViewById(R.id.checkbox);
            mActionToggleButton = v.findViewById(R.id.action_toggle_button);
        }

        /**
         * No listener is set on the toggle button here, so only the row and check box handlers
         * need clearing.
         */
        @Override
        public void onClearHolder(Context context) {
            itemView.setOnClickListener(null);
            mCheckBoxButton.setOnCheckedChangeListener(null);
        }
    }
}
