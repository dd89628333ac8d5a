/*
 * Shows a list of GenericItem of mixed kinds, choosing a view type for each position from the
 * item's class and creating the matching holder. Each holder then binds its own item.
 * Measurements, no training and diary booking items get dedicated holders, and every other item
 * falls to the standard card, which subclasses can replace through createCardViewHolder. The
 * columns count and ratio given at construction size the cards. Clicks reach the listener only
 * when it is an ItemGenericListener, since the holders check for that interface before wiring any
 * click.
 */
package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.ImagesList;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.exercise.ExercisePreview;
import com.nornetia.model.form.FormPreview;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.ItemCallToAction;
import com.nornetia.model.generic.ItemDiaryBooking;
import com.nornetia.model.generic.ItemMeasurements;
import com.nornetia.model.generic.ItemNoTraining;
import com.nornetia.model.generic.ItemPremium;
import com.nornetia.model.generic.ItemTips;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.partner.PartnerOfferPreview;
import com.nornetia.model.program.ProgramPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.nornetia.model.shop.ShopItemAbstract;
import com.nornetia.model.team.TeamPreview;
import com.nornetia.model.training.TrainingPreview;
import com.nornetia.model.workout.WorkoutPreview;
import com.nornetia.ui.adapter.BaseRecyclerViewAdapter;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Adapter of generic items: each item is shown by the holder of its kind (measurements, no
 * training, booking advice, or the standard card with picture, title and subtitle).
 */
public class ItemGenericAdapter extends HFRecyclerViewAdapter<GenericItem, BaseItemGenericRecyclerViewHolder> {

    /**
     * View types of data rows. The card is 0, the same value super.getItemViewType returns for a
     * data row, so an item that matches no other kind keeps type 0.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_MEASUREMENTS = 1;
    private static final int TYPE_NO_TRAINING = 2;
    private static final int TYPE_BOOKING = 3;

    /**
     * Passed on to the holders, where the base holder raises the columns count to at least 1 and
     * replaces a ratio of 0 or less with 1.
     */
    protected final int mColumnsCount;
    protected final float mRatio;

    public ItemGenericAdapter(long uniqueId, ArrayList<GenericItem> items, int columnsCount, float ratio,
                              BaseRecyclerViewAdapter.ItemBaseListener listener, Context context) {
        super(uniqueId, context);
        mColumnsCount = columnsCount;
        mRatio = ratio;
        setData(items);
        setListener(listener);
    }

    public static int getLayoutResId() {
        return R.layout.item_generic_view;
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (type != 0) {
            // Header, footer
            return type;
        }
        // Adapter positions count the header row, so one is subtracted to index the data. With a
        // header, position 1 reads item 0.
        GenericItem item = getData().get(position - (hasHeaderView() ? 1 : 0));
        // The instanceof checks are false for a null item as well, so nulls and unlisted kinds all
        // get TYPE_CARD.
        if (item instanceof ItemMeasurements) {
            return TYPE_MEASUREMENTS;
        } else if (item instanceof ItemNoTraining) {
            return TYPE_NO_TRAINING;
        } else if (item instanceof ItemDiaryBooking) {
            return TYPE_BOOKING;
        }
        return TYPE_CARD;
    }

    @Override
    protected BaseItemGenericRecyclerViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The dedicated holders get the ratio but not the columns count, so they are always sized
        // as one column.
        switch (viewType) {
            case TYPE_MEASUREMENTS:
                return new ItemMeasurementsAdapter.ViewHolder(inflater.inflate(ItemMeasurementsAdapter.getLayoutResId(), parent, false), mRatio, getContext());
            case TYPE_NO_TRAINING:
                return new ItemNoTrainingAdapter.ViewHolder(inflater.inflate(ItemNoTrainingAdapter.getLayoutResId(), parent, false), mRatio, getContext());
            case TYPE_BOOKING:
                return new ItemDiaryBookingAdapter.ViewHolder(inflater.inflate(ItemDiaryBookingAdapter.getLayoutResId(), parent, false), mRatio, getContext());
            default:
                // The standard card goes through createCardViewHolder, so ItemAbstractAdapter can
                // build compact cards without changing this switch.
                return createCardViewHolder(inflater.inflate(getLayoutResId(), parent, false));
        }
    }

    /**
     * The default card is never compact, shows the favorite icon and is sized on the screen,
     * through the short ViewHolder constructor.
     */
    protected BaseItemGenericRecyclerViewHolder createCardViewHolder(View view) {
        return new ViewHolder(view, mColumnsCount, false, mRatio, getContext());
    }

    @Override
    protected void onBindDataItemViewHolder(BaseItemGenericRecyclerViewHolder holder, int position) {
        // The data index is passed as the position. isEmbedded is false, so this adapter's cards
        // handle their own clicks. The listener may be any ItemBaseListener, and each holder
        // checks its kind.
        holder.onBindDataItemViewHolder(holder, getData().get(position), position, false, getListener(), getContext());
    }

    /**
     * The standard card of a generic item: picture, title, subtitle, favorite icon of the contents
     * that can be favorites, and a footer button for the workouts with a leaderboard.
     */
    public static class ViewHolder extends BaseItemGenericRecyclerViewHolder {

        /**
         * Width to height ratio of the picture. For example, a card 320 px wide gets a picture 320
         * / (16 / 9) = 180 px high.
         */
        private static final float IMAGE_RATIO = 16F / 9F;

        private final boolean mIsCompact;
        private final boolean mWithFavorite;
        private final boolean mFullWidth;

        public AppCompatImageView mImageView;
        public AppCompatTextView mTitleTextView;
        public AppCompatTextView mSubTitleTextView;
        public AppCompatImageView mFavoriteView;
        public View mCardView;
        public AppCompatTextView mFooterButtonView;

        public ViewHolder(@NonNull View v, int columnsCount, boolean isCompact, float ratio, Context context) {
            this(v, columnsCount, isCompact, ratio, true, false, context);
        }

        /**
         * @param isCompact    no picture, only the texts
         * @param withFavorite shows the favorite icon of the contents that can be favorites
         * @param fullWidth    the card fills its container instead of being sized on the screen
         */
        public ViewHolder(@NonNull View v, int columnsCount, boolean isCompact, float ratio,
                          boolean withFavorite, boolean fullWidth, Context context) {
            super(v, columnsCount, ratio);
            mIsCompact = isCompact;
            mWithFavorite = withFavorite;
            mFullWidth = fullWidth;
            mImageView = v.findViewById(R.id.image);
            mTitleTextView = v.findViewById(R.id.title);
            mSubTitleTextView = v.findViewById(R.id.subtitle);
            mFavoriteView = v.findViewById(R.id.favorite);
            mCardView = v.findViewById(R.id.card);
            mFooterButtonView = v.findViewById(R.id.footer_button);

            // Sizing is done once at creation, since the columns count and ratio never change. For
            // example, a 1080 px screen with 2 columns and ratio 1.5 gives round(1080 / 2 / 1.5) =
            // 360 px. If the view has no layout params yet, the width is left as in the layout.
            if (!mFullWidth) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                if (params != null) {
                    params.width = getItemWidth();
                    v.setLayoutParams(params);
                }
                setViewSize(mImageView, IMAGE_RATIO);
            }
            // A compact card hides the picture once here, and binding then skips loading it.
            mImageView.setVisibility(mIsCompact ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onBindDataItemViewHolder(BaseItemGenericRecyclerViewHolder holder, GenericItem item, int position,
                                             boolean isEmbedded, BaseRecyclerViewAdapter.ItemBaseListener listener,
                                             Context context) {
            final ItemGenericSectionAdapter.ItemGenericListener genericListener =
                    listener instanceof ItemGenericSectionAdapter.ItemGenericListener ? (ItemGenericSectionAdapter.ItemGenericListener) listener : null;

            // An item of no listed kind keeps these defaults: no title, no subtitle, no image, no
            // favorite and no footer.
            String title = null;
            String subTitle = null;
            Serializable image = null;
            // Nullable on purpose: null means the kind has no favorite state, which hides the
            // icon, while false shows it unselected.
            Boolean isFavorite = null;
            boolean withFooter = false;

            if (item instanceof TrainingPreview) {
                TrainingPreview training = (TrainingPreview) item;
                title = training.getName();
                subTitle = training.description;
                image = training.getImageUri();
                isFavorite = training.isFavorite;
            } else if (item instanceof WorkoutPreview) {
                WorkoutPreview workout = (WorkoutPreview) item;
                title = workout.getName();
                image = workout.getImageUri();
                isFavorite = workout.isFavorite;
                // Only workouts ask for the footer button, and only when they have a leaderboard.
                withFooter = workout.getLeaderboard() != null;
            } else if (item instanceof ProgramPreview) {
                ProgramPreview program = (ProgramPreview) item;
                title = program.getName();
                image = program.getImageUri();
                isFavorite = program.isFavorite;
            } else if (item instanceof ExercisePreview) {
                ExercisePreview exercise = (ExercisePreview) item;
                title = exercise.name;
                image = UIUtils.getMediumWideImageUrl(exercise.images);
                isFavorite = exercise.isFavorite;
            } else if (item instanceof BookingPreview) {
                BookingPreview booking = (BookingPreview) item;
                title = booking.getName();
                subTitle = booking.getDescription();
                image = UIUtils.getMediumWideImageUrl(booking.getImages());
            } else if (item instanceof FormPreview) {
                FormPreview form = (FormPreview) item;
                title = form.name;
                image = UIUtils.getMediumWideImageUrl(form.images);
            } else if (item instanceof ShopItemAbstract) {
                ShopItemAbstract shopItem = (ShopItemAbstract) item;
                title = shopItem.name;
                image = UIUtils.getMediumWideImageUrl(shopItem.images);
            } else if (item instanceof PartnerOfferPreview) {
                PartnerOfferPreview offer = (PartnerOfferPreview) item;
                title = offer.name;
                subTitle = offer.discount;
                image = UIUtils.getMediumWideImageUrl(offer.images);
            } else if (item instanceof TeamPreview) {
                TeamPreview team = (TeamPreview) item;
                title = team.name;
                subTitle = team.description;
                image = UIUtils.getMediumWideImageUrl(team.images);
            } else if (item instanceof ClubPreview) {
                ClubPreview club = (ClubPreview) item;
                title = club.getAuthorFullName();
                image = club.getThumbnailImageUrl();
            } else if (item instanceof RecipePreview) {
                RecipePreview recipe = (RecipePreview) item;
                title = recipe.name;
                ArrayList<Image> recipeImages = ImagesList.getImagesFromLabel(ImageLabel.MEDIUM_WIDE, recipe.images);
                // Recipes take the url of their first medium wide image directly, or null when
                // they have none.
                image = recipeImages.isEmpty() ? null : recipeImages.get(0).url;
                isFavorite = recipe.isFavorite;
            } else if (item instanceof NutritionPlanPreview) {
                NutritionPlanPreview plan = (NutritionPlanPreview) item;
                title = plan.getName();
                image = UIUtils.getMediumWideImageUrl(plan.getImages());
            } else if (item instanceof ItemCallToAction) {
                ItemCallToAction cta = (ItemCallToAction) item;
                title = cta.title;
                image = UIUtils.getMediumWideImageUrl(cta.images);
            } else if (item instanceof ItemTips) {
                ItemTips tips = (ItemTips) item;
                title = tips.caption;
                image = UIUtils.getMediumWideImageUrl(tips.images);
            } else if (item instanceof ItemPremium) {
                // Premium items set only a title, so no image is passed to the loader.
                title = ((ItemPremium) item).caption;
            }

            mTitleTextView.setText(title);
            mTitleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            mSubTitleTextView.setText(subTitle);
            mSubTitleTextView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
            // Compact cards skip loading because the picture view is GONE.
            if (!mIsCompact) {
                GlideUtils.loadImage(context, image, R.drawable.default_background_small, mImageView);
            }

            // Favorite icon, only where the owner handles the clicks
            boolean showFavorite = mWithFavorite && !isEmbedded && isFavorite != null && genericListener != null;
            // Embedded cards, kinds whose isFavorite stays null and holders built without the
            // favorite option never show the icon.
            mFavoriteView.setVisibility(showFavorite ? View.VISIBLE : View.GONE);
            if (showFavorite) {
                // Unboxing is safe here, since showFavorite already requires isFavorite to be
                // non-null.
                mFavoriteView.setSelected(isFavorite);
                mFavoriteView.setOnClickListener(v -> {
                    genericListener.onClickFavoriteItem(item);
                    // The icon flips right after the listener call, without waiting for a result.
                    // The item's own isFavorite is not changed here, so a later bind shows the
                    // stored value again.
                    mFavoriteView.setSelected(!mFavoriteView.isSelected());
                });
            } else {
                mFavoriteView.setOnClickListener(null);
            }

            // The footer shows only for items that asked for it and only when a generic listener
            // exists. Its click listener is still set whenever a listener exists, even while the
            // footer is hidden.
            mFooterButtonView.setVisibility(withFooter && genericListener != null ? View.VISIBLE : View.GONE);
            mFooterButtonView.setOnClickListener(genericListener != null ? v -> genericListener.onClickFooterButton(item) : null);

            // A card click passes null as the second argument, where booking cards pass their
            // booking URL.
            mCardView.setOnClickListener(genericListener != null ? v -> genericListener.onClickItem(item, null, position) : null);
        }

        @Override
        public void onClearHolder(Context context) {
            // super clears itemView, and the three views wired during binding are cleared here so
            // a recycled card keeps no old item's clicks.
            super.onClearHolder(context);
            mFavoriteView.setOnClickListener(null);
            mFooterButtonView.setOnClickListener(null);
            mCardView.setOnClickListener(null);
        }
    }
}
