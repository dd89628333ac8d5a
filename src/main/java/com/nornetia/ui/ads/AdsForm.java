/*
 * Shows one advert of a club in a form screen. createBundle marshals the whole club together with
 * the advert's index. onViewCreated unmarshals them and picks the advert before calling the base
 * class and loading. startDataLoading then fills the title, text and pictures and sets the bottom
 * bar. When the club has no adverts or the index is out of range, nothing is filled and the base
 * class is told the data failed.
 */
package com.nornetia.ui.ads;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubAds;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.ui.widget.slice.SliceText;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

/**
 * Details of one advert of a club: its pictures, title and text (the members' text for a member of
 * the club, the prospects' one otherwise), with a button to the advert's link when it has one.
 */
public class AdsForm extends ContentFormFragment {

    private static final String TAG = LogUtils.makeLogTag(AdsForm.class);
    public static final String NAME = "AdsForm";

    private static final String BUNDLE_KEY_CLUB = "club";
    private static final String BUNDLE_KEY_ADS_INDEX = "ads_index";

    private AppCompatTextView mTitleTextView;
    private SliceText mContentView;

    private Club mClub;
    private ClubAds mAds;

    /**
     * @param adsIndex the position of the advert in the club's adverts
     */
    public static Bundle createBundle(Club club, int adsIndex) {
        Bundle bundle = new Bundle();
        // The club is stored as marshalled bytes, so the form reads its own unmarshalled copy.
        bundle.putByteArray(BUNDLE_KEY_CLUB, ParcelableUtils.marshall(club));
        bundle.putInt(BUNDLE_KEY_ADS_INDEX, adsIndex);
        return bundle;
    }

    public static AdsForm newInstance(Bundle bundle) {
        AdsForm fragment = new AdsForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.ads_form;
    }

    @Override
    protected void bindChildForm(View view) {
        super.bindChildForm(view);
        mTitleTextView = view.findViewById(R.id.title);
        mContentView = view.findViewById(R.id.content);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The arguments must come from createBundle; without them getArguments() returns null and
        // this throws.
        mClub = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_CLUB), Club.CREATOR);
        int index = args.getInt(BUNDLE_KEY_ADS_INDEX, 0);
        // The index is checked against the list bounds; for example, index 2 with two adverts
        // gives null, and so does a negative index.
        mAds = (mClub.ads != null && index >= 0 && index < mClub.ads.size()) ? mClub.ads.get(index) : null;
        super.onViewCreated(view, savedInstanceState);
        startDataLoading();
    }

    @Override
    protected void startDataLoading() {
        if (mAds == null) {
            // With no advert the base class is told of failure and no view is filled.
            adviseDataTreatment(false);
            return;
        }
        // The advert's title, or else the club's name, is used for both the screen title and the
        // text view.
        String title = !TextUtils.isEmpty(mAds.title) ? mAds.title : mClub.name;
        setTitle(title);
        mTitleTextView.setText(title);

        // A member sees the members' text and anyone else the prospects' one. When that text is
        // empty, the common content is used, and if that is empty too the view is hidden.
        String content = mClub.isMember ? mAds.contentMember : mAds.contentProspect;
        if (TextUtils.isEmpty(content)) {
            content = mAds.content;
        }
        mContentView.setInfo(content);
        mContentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

        // The list of pictures is preferred; when it is null or empty, the single urlImage is
        // used.
        setImages((mAds.images != null && !mAds.images.isEmpty()) ? UIUtils.getLargeWideImageUrl(mAds.images) : mAds.urlImage);
        setBottomBarButtons();
        adviseDataTreatment(true);
    }

    @Override
    protected void setBottomBarButtons() {
        // The bar is cleared before a button is added, so it holds a button only for an advert
        // with a url.
        clearBottomBarButtons();
        if (mAds != null && !TextUtils.isEmpty(mAds.url)) {
            setBottomBarButton(R.id.bottom_bar_generic_button,
                    !TextUtils.isEmpty(mAds.urlTitle) ? mAds.urlTitle : getString(R.string.ads_open), v -> {
                        // The multi-click filter drops repeated taps, so the link opens once per
                        // tap burst.
                        if (mMultiClicksFilter.isClickEnable()) {
                            HelpUtils.openUrl(this, mAds.url);
                        }
                    });
        }
        refreshBottomBarVisibility();
    }
}
