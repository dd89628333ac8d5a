/*
 * Lists teams, one TeamPreview per row, with the data and the listener given to the constructor.
 * Binding loads the team's thumbnail into a circular avatar, writes its name, and writes a members
 * count chosen from a plurals resource. A tap on the row forwards the team to the listener, and
 * clearing the holder detaches that handler.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * List of teams: picture, name and members count; a click shows the team.
 */
public class ItemTeamAdapter extends HFRecyclerViewAdapter<TeamPreview, ItemTeamAdapter.ViewHolder> {

    public interface ItemTeamListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void showTeam(TeamPreview team);
    }

    /**
     * The listener is cast to ItemTeamListener only when a row is tapped.
     */
    public ItemTeamAdapter(long uniqueId, Context context, ArrayList<TeamPreview> teams, ItemTeamListener listener) {
        super(uniqueId, context);
        setData(teams);
        setListener(listener);
    }

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    protected void onBindDataItemViewHolder(ViewHolder holder, int position) {
        final TeamPreview team = getData().get(position);
        // The thumbnail URL comes from the team itself, with the default thumbnail drawable handed
        // to the image helper.
        GlideUtils.loadImage(getContext(), team.getThumbnailImageUrl(), R.drawable.default_background_thumbnail, holder.mAvatar);
        holder.mTitleTextView.setText(team.name);
        // The count both picks the plural form and fills the format, e.g. 1 gives the singular
        // string and 5 gives the plural string with "5".
        holder.mSubTitleTextView.setText(getContext().getResources().getQuantityString(R.plurals.lists_nb_members, team.nbMembers, team.nbMembers));
        // The team is captured at bind time; a null listener makes the tap do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (getListener() != null) {
                ((ItemTeamListener) getListener()).showTeam(team);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public CircleImageView mAvatar;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;

        ViewHolder(@NonNull View v) {
            super(v);
            mAvatar = v.findViewById(R.id.avatar);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
        }

        @Override
        public void onClearHolder(Context context) {
            // Detaches the only handler that binding sets.
            itemView.setOnClickListener(null);
        }
    }
}
