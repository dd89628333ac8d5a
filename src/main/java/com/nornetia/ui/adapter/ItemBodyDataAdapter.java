/*
 * Shows a list of body-measurement groups as cards, each holding one value or a left/right pair.
 * The adapter is built with the data, a flag for whether the list belongs to the logged user, and
 * a listener. onCreateDataItemViewHolder inflates a card, and onBindDataItemViewHolder picks a
 * title, formats the value for the measurement type and the current unit setting, writes the
 * update time and wires the stats and edit clicks to the listener. For the logged user, binding
 * also copies height and weight into the application's shared data holder.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BfpUnits;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.MassUnits;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.ui.widget.FakeEditTextView;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.StringUtils;
import com.google.android.material.card.MaterialCardView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ItemBodyDataAdapter
        extends HFRecyclerViewAdapter<BodyDataElementsList, ItemBodyDataAdapter.ViewHolder>
{
    /**
     * Caches the card's views once per inflated item. Both value fields get an uppercase
     * left/right label, but setValue shows that label only when its invertStateIndication argument
     * is true.
     */
    public static class ViewHolder
            extends BaseRecyclerViewHolder
    {
        MaterialCardView mCardLayout;
        AppCompatTextView mTitleTextView;
        AppCompatTextView mDateTextView;
        FakeEditTextView mValue1;
        FakeEditTextView mValue2;
        View             mStatsButton;

        public ViewHolder(View itemView, Context context)
        {
            super(itemView);

            mCardLayout = itemView.findViewById(R.id.root);
            mTitleTextView = itemView.findViewById(R.id.title);
            mDateTextView = itemView.findViewById(R.id.date);
            mValue1 = itemView.findViewById(R.id.value1);
            mValue2 = itemView.findViewById(R.id.value2);
            mStatsButton = itemView.findViewById(R.id.stats_button);

            mValue1.setIntoCardView(true);
            mValue2.setIntoCardView(true);

            mValue1.setIndicationText(
                    context.getString(R.string.abbr_left).toUpperCase(),
                    R.drawable.state_fake_indication_left_right);
            // The value fields' own click listeners are cleared; the card and the stats button get
            // their listeners during binding.
            mValue1.setOnClickListener(null);
            mValue2.setIndicationText(
                    context.getString(R.string.abbr_right).toUpperCase(),
                    R.drawable.state_fake_indication_left_right);
            mValue2.setOnClickListener(null);
        }

        /**
         * Nothing to release, since every field is overwritten on each bind.
         */
        @Override
        public void onClearHolder(
                Context context)
        {

        }
    }

    /**
     * Callbacks for card actions; the BodyData argument is the element's id, not its value.
     */
    public interface ItemUserBodyListener
            extends BaseRecyclerViewAdapter.ItemBaseListener
    {
        void onEdit(
                int position,
                boolean writeEnabled,
                BodyData bodyData,
                BodyDataElementsList bodyDataList);

        void onShowHistoricData(
                int position,
                BodyData bodyData,
                BodyDataElementsList bodyDataList);

        void onShowStatsData(
                int position,
                BodyData bodyData,
                BodyDataElementsList bodyDataList);
    }

    /**
     * Set once in the constructor. Gates editing, the copy of height and weight into the data
     * holder, and the "to update" marker.
     */
    private boolean mIsLoggedUser;

    public ItemBodyDataAdapter(
            long id,
            Context context,
            boolean isLoggedUser,
            ArrayList<BodyDataElementsList> itemData,
            ItemUserBodyListener listener)
    {
        super(id, context);

        mIsLoggedUser = isLoggedUser;
        setData(itemData);
        setListener(listener);
    }

    @SuppressWarnings({"ConstantConditions", "SimplifiableIfStatement"})
    @Override
    public void onBindDataItemViewHolder(
            final ViewHolder holder,
            final int position)
    {
        // Each group has at least one element; a second element, when present, is the right-hand
        // side of a left/right pair.
        BodyDataElementsList bodyDataList = getData().get(position);
        final BodyDataElement bodyData1  = bodyDataList.get(0);
        final BodyDataElement bodyData2  =
                bodyDataList.size() > 1 ? bodyDataList.get(1) : null;

        // Every enabled state comes from the first element's writeEnabled, so the second element's
        // flag is ignored.
        holder.mValue1.setEnabled(mIsLoggedUser && bodyData1.writeEnabled);
        holder.mValue2.setEnabled(mIsLoggedUser && bodyData1.writeEnabled);
        holder.itemView.setEnabled(mIsLoggedUser && bodyData1.writeEnabled);

        String title = null;

        // Paired limb measures share one plural title whichever side comes first; all other ids
        // fall back to the element's own name.
        if ((bodyData1.id == BodyData.FOREARM_LEFT) ||
            (bodyData1.id == BodyData.FOREARM_RIGHT))
        {
            title = getContext().getString(R.string.user_body_forearms);
        }
        else if (
                (bodyData1.id == BodyData.ARM_LEFT) ||
                (bodyData1.id == BodyData.ARM_RIGHT))
        {
            title = getContext().getString(R.string.user_body_arms);
        }
        else if (
                (bodyData1.id == BodyData.CALF_LEFT) ||
                (bodyData1.id == BodyData.CALF_RIGHT))
        {
            title = getContext().getString(R.string.user_body_calfs);
        }
        else if (
                (bodyData1.id == BodyData.THIGH_LEFT) ||
                (bodyData1.id == BodyData.THIGH_RIGHT))
        {
            title = getContext().getString(R.string.user_body_thighs);
        }

        holder.mTitleTextView.setText(
                TextUtils.isEmpty(title) ? bodyData1.name : title);

        // Height in feet and inches is split across both fields with the side labels hidden. Other
        // units use the single-field path, which hides the second field.
        if (bodyData1.id == BodyData.HEIGHT)
        {
            if (HeightUnits.getCurrentHeightUnit() == HeightUnits.FEET_INCHES)
            {
                setValue1(
                        HeightUnits.getFeet(bodyData1.data),
                        getContext().getString(R.string.metrics_size_abbr_ft),
                        false,
                        holder);
                setValue2(
                        HeightUnits.getInches(bodyData1.data),
                        getContext().getString(R.string.metrics_size_abbr_in),
                        false,
                        holder);
            }
            else
            {
                setValue(
                        HeightUnits.toString(bodyData1.data, false, false, true),
                        HeightUnits.getCurrentHeightUnit().toAbbrString(),
                        holder);
            }

            // Stored only for the logged user, so a viewed profile never overwrites the user's own
            // height.
            if (mIsLoggedUser)
            {
                MyApplication.getInstance().getDataHolder().setUserBodyHeight(bodyData1.data);
            }
        }
        else if (
                bodyData1.id == BodyData.WEIGHT ||
                bodyData1.id == BodyData.MUSCLE_VOLUME ||
                bodyData1.id == BodyData.FAT_FREE_MASS ||
                bodyData1.id == BodyData.SKELETAL_MUSCLE_MASS ||
                bodyData1.id == BodyData.BONE_MINERAL_CONTENT)
        {
            // Mass measures use the same split: stone in the first field and pounds in the second,
            // otherwise a single formatted field.
            if (WeightUnits.getCurrentWeightUnit() == WeightUnits.STONE_POUNDS)
            {
                setValue1(
                        WeightUnits.getStone(bodyData1.data),
                        getContext().getString(R.string.metrics_weight_abbr_st),
                        false,
                        holder);
                setValue2(
                        WeightUnits.getPounds(bodyData1.data),
                        getContext().getString(R.string.metrics_weight_abbr_lb),
                        false,
                        holder);
            }
            else
            {
                setValue(
                        WeightUnits.toString(bodyData1.data, false, false),
                        WeightUnits.getCurrentWeightUnit().toAbbrString(),
                        holder);
            }

            // Of the mass measures, only WEIGHT is stored as the user's body weight.
            if (mIsLoggedUser && bodyData1.id == BodyData.WEIGHT)
            {
                MyApplication.getInstance().getDataHolder().setUserBodyWeight(bodyData1.data);
            }
        }
        else if (
            bodyData1.id == BodyData.FOREARM_LEFT   ||
            bodyData1.id == BodyData.FOREARM_RIGHT  ||
            bodyData1.id == BodyData.ARM_LEFT       ||
            bodyData1.id == BodyData.ARM_RIGHT      ||
            bodyData1.id == BodyData.CALF_LEFT      ||
            bodyData1.id == BodyData.CALF_RIGHT     ||
            bodyData1.id == BodyData.THIGH_LEFT     ||
            bodyData1.id == BodyData.THIGH_RIGHT)
        {
            // The three-argument setValue1 defaults invertStateIndication to true, so the left
            // label shows beside the value.
            setValue1(
                    HeightUnits.toString(bodyData1.data, false, true),
                    HeightUnits.getCurrentHeightUnit().toAbbrString(true),
                    holder);

            // A group with only one side leaves the second field untouched.
            if (bodyData2 != null)
            {
                setValue2(
                        HeightUnits.toString(bodyData2.data, false, true),
                        HeightUnits.getCurrentHeightUnit().toAbbrString(true),
                        holder);
            }
        }
        else
        {
            // Remaining measures are handled in two passes: first the value string is built, then
            // a unit label is picked; both go to the single-field path.
            String value = null;

            if (
                bodyData1.id == BodyData.SHOULDERS  ||
                bodyData1.id == BodyData.HIPS       ||
                bodyData1.id == BodyData.NECK       ||
                bodyData1.id == BodyData.CHEST      ||
                bodyData1.id == BodyData.WAIST)
            {
                value = HeightUnits.toString(bodyData1.data, false, true, true);
            }
            else if (bodyData1.id == BodyData.BFP)
            {
                value = BfpUnits.toString(bodyData1.data, false);
            }
            else if (bodyData1.id == BodyData.SLEEP)
            {
                // Sleep is stored as a minute count and shown as hours and minutes. An empty entry
                // leaves value null.
                if (!TextUtils.isEmpty(bodyData1.data))
                {
                    value = TimeUnits.minutesToHHMM(HelpUtils.toInt(bodyData1.data));
                }
            }
            else
            {
                value = bodyData1.data;
            }

            if (bodyData1.id == BodyData.BODY_MASS_INDEX)
            {
                if (!TextUtils.isEmpty(value))
                {
                    // The pattern keeps at most one decimal and drops a trailing zero: "23.46"
                    // becomes "23.5" and "22.0" becomes "22". An empty BMI stays null.
                    value = new DecimalFormat("######0.#")
                            .format(HelpUtils.toFloat(value));
                }
                else
                {
                    value = null;
                }
            }
            else if (
                    bodyData1.id == BodyData.BONE_MINERAL_CONTENT ||
                    bodyData1.id == BodyData.MUSCLE_VOLUME ||
                    bodyData1.id == BodyData.FAT_FREE_MASS ||
                    bodyData1.id == BodyData.SKELETAL_MUSCLE_MASS)
            {
                value = WeightUnits.toString(value, false, true);
            }
            else if (bodyData1.id == BodyData.BASAL_METABOLIC_RATE)
            {
                // Basal metabolic rate is converted to the energy unit currently chosen.
                value = EnergyUnits.toString(value, false, false);
            }

            String scale = null;

            // Ids not matched below keep a null scale.
            if (
                bodyData1.id == BodyData.SHOULDERS  ||
                bodyData1.id == BodyData.HIPS       ||
                bodyData1.id == BodyData.NECK       ||
                bodyData1.id == BodyData.CHEST      ||
                bodyData1.id == BodyData.WAIST)
            {
                scale = HeightUnits.getCurrentHeightUnit().toAbbrString(true);
            }
            else if (
                bodyData1.id == BodyData.BFP                    ||
                bodyData1.id == BodyData.BODY_WATER_PERCENTAGE  ||
                bodyData1.id == BodyData.PROTEIN_PERCENTAGE)
            {
                // Body fat, body water and protein all use the percentage unit.
                scale = BfpUnits.getUnit();
            }
            else if (bodyData1.id == BodyData.STEPS)
            {
                scale = getContext().getString(R.string.steps).toLowerCase();
            }
            else if (bodyData1.id == BodyData.METABOLIC_AGE)
            {
                scale = getContext().getString(R.string.year);
            }
            else if (bodyData1.id == BodyData.CALORIES)
            {
                scale = EnergyUnits.getCurrentEnergyUnit().toAbbrString();
            }
            else if (bodyData1.id == BodyData.BASAL_METABOLIC_RATE)
            {
                scale = EnergyUnits.getCurrentEnergyUnit().toAbbrString();
            }
            else if (
                bodyData1.id == BodyData.BODY_MASS_INDEX)
            {
                scale = MassUnits.KILOGRAMS.toAbbrString();
            }

            // Goes through the single-value setter, which also hides the second field and the
            // first field's side label.
            setValue(StringUtils.formatStringFloatToLocale(value),
                     scale, holder);
        }

        // The "to update" marker is only shown for the logged user.
        setTimetag(bodyData1.date, mIsLoggedUser && bodyData1.toUpdate, holder);

        // The lambda captures position and the group at bind time. The listener is looked up and
        // null-checked at click time, then cast to ItemUserBodyListener.
        holder.mStatsButton.setOnClickListener(v ->
        {
            if (getListener() != null)
            {
                ((ItemUserBodyListener) getListener()).onShowStatsData(position,
                                                                       bodyData1.id,
                                                                       bodyDataList);
            }
        });

        // The card's enabled state ignores the login flag: it depends only on writeEnabled and a
        // known id. itemView's state above does include the login flag.
        holder.mCardLayout.setEnabled(
                bodyData1.writeEnabled && bodyData1.id != BodyData.UNKNOWN);
        holder.mCardLayout.setOnClickListener(v ->
        {
            if (getListener() != null)
            {
                 ((ItemUserBodyListener) getListener()).onEdit(position,
                                                               bodyData1.writeEnabled,
                                                               bodyData1.id,
                                                               bodyDataList);
            }
        });
    }

    /**
     * Single-value mode: fills the first field, hides the second and hides the first field's side
     * label.
     */
    private void setValue(
            String value,
            String scale,
            ViewHolder holder)
    {
        setValue(holder.mValue1, value, scale, false);
        holder.mValue2.setVisibility(View.GONE);
        holder.mValue1.setIndicationVisibility(View.GONE);
    }

    /**
     * Sets text and unit on one field. The side label is visible only when invertStateIndication
     * is true.
     */
    private void setValue(
            FakeEditTextView view,
            String value,
            String scale,
            boolean invertStateIndication)
    {
        view.setValue(value);
        view.setScale(scale);
        view.setIndicationVisibility(
                invertStateIndication ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills only the first field; the second field's visibility is left as it was.
     */
    private void setValue1(
            String value,
            String scale,
            boolean invertStateIndication,
            ViewHolder holder)
    {
        setValue(holder.mValue1, value, scale, invertStateIndication);
    }

    /**
     * Default overload shows the side label, as used for left/right pairs.
     */
    private void setValue1(
            String value,
            String scale,
            ViewHolder holder)
    {
        setValue1(value, scale, true, holder);
    }

    /**
     * Visibility is set back to VISIBLE because single-value mode hides this field, and a recycled
     * holder may still carry that state.
     */
    private void setValue2(
            String value,
            String scale,
            boolean invertStateIndication,
            ViewHolder holder)
    {
        setValue(holder.mValue2, value, scale, invertStateIndication);
        holder.mValue2.setVisibility(View.VISIBLE);
    }

    /**
     * Default overload shows the right-side label.
     */
    private void setValue2(
            String value,
            String scale,
            ViewHolder holder)
    {
        setValue2(value, scale, true, holder);
    }

    /**
     * Builds the subtitle under the title and toggles the stats button. Example: with a date and
     * isToUpdate true, the text is the "updated at" string, an em dash and the "to update" string.
     * With no date, only the "to update" string shows and the stats button is hidden.
     */
    private void setTimetag(
            String dateString,
            boolean isToUpdate,
            ViewHolder holder)
    {
        String timeTag = "";

        // The stats button appears only when a date exists, so a measure never recorded offers no
        // stats.
        if (!TextUtils.isEmpty(dateString))
        {
            timeTag = getContext().getString(R.string.updated_at,
                                             TimeUnits.timeTagToString(
                                                     TimeUnits.dateServerToDateTime(dateString),
                                                     false));
            holder.mStatsButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mStatsButton.setVisibility(View.GONE);
        }

        if (isToUpdate)
        {
            // The separator is added only when a date string already precedes it.
            timeTag += (timeTag.isEmpty() ? "" : " \u2014 ")
                    + getContext().getString(R.string.to_update);
        }

        holder.mDateTextView.setText(timeTag);
    }

    @Override
    public ViewHolder onCreateDataItemViewHolder(
            ViewGroup parent,
            int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the view itself. The parent is
        // still passed so the layout's parameters are applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_body_data_view, parent, false);

        return new ViewHolder(view, getContext());
    }
}
