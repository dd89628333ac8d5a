/*
 * Builds a request for one kind of club content from a form and sends it to the club's endpoint.
 * The fragment is made with createBundle and newInstance. onViewCreated then unmarshals the club
 * and the content kind from the arguments, fills the description with the club's author name and
 * keeps the form controls. A click on send passes the click filter and a connectivity check,
 * copies every field into a ClubRequestContents and calls requestContentsClub for the club's id.
 * The callback closes the waiting popup and either reports an error or shows a tip and leaves.
 */
package com.nornetia.ui.author.club;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.nornetia.R;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.club.ClubRequestContents;
import com.nornetia.model.generic.ItemRequestContents;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;

/**
 * Asks a club for contents of one kind (programs, workouts, classes...): the user tells his goals,
 * where he trains and what he wishes, and the request is sent to the club.
 */
public class RequestContentsFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(RequestContentsFragment.class);

    public static final String NAME = "RequestContentsFragment";

    /**
     * Keys under which createBundle stores the arguments and onViewCreated reads them back, so
     * both sides must use the same keys.
     */
    private static final String BUNDLE_KEY_CLUB = "club";
    private static final String BUNDLE_KEY_CONTENT = "content";

    /**
     * Set from the arguments in onViewCreated and read by send, which can only run from the button
     * wired in onViewCreated.
     */
    private ClubPreview mClub;
    private ItemRequestContents.Content mContent;

    private AppCompatCheckBox mTransformCheckBox;
    private AppCompatCheckBox mBetterHealthCheckBox;
    private AppCompatCheckBox mBuildMuscleCheckBox;
    private AppCompatCheckBox mLoseFatCheckBox;
    private AppCompatCheckBox mAtGymCheckBox;
    private AppCompatCheckBox mAtHomeCheckBox;
    private AppCompatCheckBox mOutdoorCheckBox;
    private AppCompatCheckBox mWithoutEquipmentCheckBox;
    private AppCompatEditText mInfoEditText;

    /**
     * The club travels as a marshalled byte array and the content kind as its ordinal, which
     * onViewCreated turns back with Content.fromInteger.
     */
    public static Bundle createBundle(ClubPreview club, ItemRequestContents.Content content) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_CLUB, ParcelableUtils.marshall(club));
        bundle.putInt(BUNDLE_KEY_CONTENT, content.ordinal());
        return bundle;
    }

    public static RequestContentsFragment newInstance(Bundle bundle) {
        RequestContentsFragment fragment = new RequestContentsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_request_contents;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Rebuilds the club through ClubPreview.CREATOR from the bytes written by createBundle.
        mClub = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_CLUB), ClubPreview.CREATOR);
        mContent = ItemRequestContents.Content.fromInteger(args.getInt(BUNDLE_KEY_CONTENT));

        ((AppCompatTextView) view.findViewById(R.id.request_contents_description))
                .setText(getString(R.string.request_contents_description, mClub.getAuthorFullName()));
        // The form controls are kept as fields because send reads their state only when the button
        // is clicked.
        mTransformCheckBox = view.findViewById(R.id.request_contents_transform);
        mBetterHealthCheckBox = view.findViewById(R.id.request_contents_better_health);
        mBuildMuscleCheckBox = view.findViewById(R.id.request_contents_build_muscle);
        mLoseFatCheckBox = view.findViewById(R.id.request_contents_lose_fat);
        mAtGymCheckBox = view.findViewById(R.id.request_contents_at_gym);
        mAtHomeCheckBox = view.findViewById(R.id.request_contents_at_home);
        mOutdoorCheckBox = view.findViewById(R.id.request_contents_outdoor);
        mWithoutEquipmentCheckBox = view.findViewById(R.id.request_contents_without_equipment);
        mInfoEditText = view.findViewById(R.id.request_contents_info);
        MaterialButton sendButton = view.findViewById(R.id.request_contents_send);
        sendButton.setOnClickListener(v -> send());
    }

    private void send() {
        // A click that the base-class filter rejects ends here, before any request is built.
        if (!mMultiClicksFilter.isClickEnable()) {
            return;
        }
        // Without connectivity an error is shown and nothing is sent, and the form keeps its
        // values for another try.
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        // Each checkbox maps to one flag of the request, true when checked.
        ClubRequestContents params = new ClubRequestContents();
        params.transform = mTransformCheckBox.isChecked();
        params.betterHealth = mBetterHealthCheckBox.isChecked();
        params.buildMuscle = mBuildMuscleCheckBox.isChecked();
        params.loseFat = mLoseFatCheckBox.isChecked();
        params.atGym = mAtGymCheckBox.isChecked();
        params.atHome = mAtHomeCheckBox.isChecked();
        params.outdoor = mOutdoorCheckBox.isChecked();
        params.withoutEquipment = mWithoutEquipmentCheckBox.isChecked();
        // The free text is trimmed, so "  hi " is sent as "hi" and a blank field as an empty
        // string, while a null Editable gives null.
        params.info = mInfoEditText.getText() != null ? mInfoEditText.getText().toString().trim() : null;
        // The content kind sends its server type, or null when no kind was read.
        params.type = mContent != null ? mContent.getType() : null;

        // The waiting popup shown here is closed by destroyCurrentDialog in both callbacks.
        showWaitingPopup();
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiClub().requestContentsClub(
                new RestApiClub.OnRequestContentsClubListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        // The reply may come after the fragment has left its activity, when
                        // getString and the message helpers cannot be used, so the callback then
                        // does nothing.
                        if (isAdded()) {
                            destroyCurrentDialog();
                            // Only the ERROR code counts as failure, and any other result code is
                            // treated as sent, shows the confirmation tip and exits.
                            if (result == RestApiBase.ResultCode.ERROR) {
                                showErrorMessage(getString(R.string.generic_error));
                            } else {
                                LogUtils.LOGD(TAG, "Successful to requestContentsClub() #" + mClub.id);
                                showTipMessage(getString(R.string.request_contents_sent));
                                exit();
                            }
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            // A failure is logged with the club id, then the popup closes and the
                            // exception and the generic error text go to showTipMessage, and the
                            // fragment stays open.
                            LogUtils.LOGE(TAG, "Failed to requestContentsClub() #" + mClub.id + " " + exception.toString(), exception);
                            destroyCurrentDialog();
                            showTipMessage(exception, getString(R.string.generic_error));
                        }
                    }
                }, mClub.id, params);
    }
}
