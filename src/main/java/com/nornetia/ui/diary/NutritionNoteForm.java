/*
 * Shows one diary note of a meal, with its picture, text and energy, plus a switch to mark it
 * consumed. Meal, note and date travel in the arguments as marshalled parcel bytes and a string,
 * and are read back when the view is created. Flipping the switch sends the new state to the
 * nutrition REST API. On success the local note is updated and a refresh event for the note's date
 * is posted. On failure, or without network, the switch is reset to the note's stored state, which
 * is the value the switch is always compared against.
 */
package com.nornetia.ui.diary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nornetia.R;
import com.nornetia.model.nutrition.DiaryMeal;
import com.nornetia.model.nutrition.DiaryNote;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiNutrition;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.event.RefreshDiaryDieteticEvent;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * A note of a meal of the diary, written by the user's coach or by a nutrition plan: its text,
 * its picture and its energy. The user marks it as followed (consumed) or not.
 */
public class NutritionNoteForm extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(NutritionNoteForm.class);

    public static final String NAME = "NutritionNoteForm";

    private static final String BUNDLE_KEY_MEAL = "meal";
    private static final String BUNDLE_KEY_NOTE = "note";
    private static final String BUNDLE_KEY_DATE = "date";

    private DiaryNote mDiaryNote;
    private String mDate;
    private SwitchMaterial mConsumedSwitch;

    /**
     * Both objects are stored as bytes from ParcelableUtils.marshall, so they must be read back
     * with the matching CREATOR, as onViewCreated does.
     */
    public static Bundle createBundle(DiaryMeal diaryMeal, DiaryNote diaryNote, String date) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_MEAL, ParcelableUtils.marshall(diaryMeal));
        bundle.putByteArray(BUNDLE_KEY_NOTE, ParcelableUtils.marshall(diaryNote));
        bundle.putString(BUNDLE_KEY_DATE, date);
        return bundle;
    }

    public static NutritionNoteForm newInstance(Bundle bundle) {
        NutritionNoteForm fragment = new NutritionNoteForm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_nutrition_note;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        mDiaryNote = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_NOTE), DiaryNote.CREATOR);
        DiaryMeal diaryMeal = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_MEAL), DiaryMeal.CREATOR);
        mDate = args.getString(BUNDLE_KEY_DATE);

        // A missing meal or meal type leaves the subtitle unchanged.
        if (diaryMeal != null && diaryMeal.mealType != null) {
            setSubtitle(diaryMeal.mealType.toString());
        }

        AppCompatImageView imageView = view.findViewById(R.id.note_image);
        AppCompatTextView textView = view.findViewById(R.id.note_text);
        AppCompatTextView energyTextView = view.findViewById(R.id.note_energy);
        mConsumedSwitch = view.findViewById(R.id.note_consumed);

        // With no inner note, no image URL is looked up and the image view is hidden. The text
        // below is then set to null, which leaves the field empty.
        String imageUrl = mDiaryNote.note != null ? UIUtils.getLargeImageUrl(mDiaryNote.note.images) : null;
        imageView.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            GlideUtils.loadImage(getContext(), imageUrl, R.drawable.default_background_large, imageView);
        }
        textView.setText(mDiaryNote.note != null ? mDiaryNote.note.note : null);
        energyTextView.setText(mDiaryNote.energy);
        // The energy line is hidden when the energy string is null or empty.
        energyTextView.setVisibility(TextUtils.isEmpty(mDiaryNote.energy) ? View.GONE : View.VISIBLE);

        // The stored state is set before the listener is attached, so showing the initial value
        // does not send a request.
        mConsumedSwitch.setChecked(mDiaryNote.isConsumed);
        mConsumedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A programmatic reset after a failure also fires this listener. Because the switch
            // then equals the stored state, no second request goes out.
            if (isChecked != mDiaryNote.isConsumed) {
                setConsumed(isChecked);
            }
        });
    }

    /**
     * Sends the new state; the day of the diary is refreshed once the server took it, and the
     * switch goes back when it did not.
     */
    private void setConsumed(final boolean isConsumed) {
        if (!NetworkUtils.isConnectivityAvailable()) {
            // Without connectivity, the switch goes back to the stored state at once and no
            // request is made.
            mConsumedSwitch.setChecked(mDiaryNote.isConsumed);
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiNutrition().updateNoteDiary(
                new RestApiNutrition.OnUpdateNoteDiaryListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode result) {
                        // Once the fragment is no longer added, the result is dropped, so no view
                        // or resource lookup runs on a detached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        if (result == RestApiBase.ResultCode.SUCCESS) {
                            LogUtils.LOGD(TAG, "Successful to updateNoteDiary() #" + mDiaryNote.id);
                            // The local note changes only after the server accepted the new state,
                            // which keeps the comparison in the switch listener correct for later
                            // taps.
                            mDiaryNote.isConsumed = isConsumed;
                            EventBus.getDefault().post(new RefreshDiaryDieteticEvent(mDate, true));
                        } else {
                            onUpdateFailed();
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to updateNoteDiary() #" + mDiaryNote.id + " " + exception.toString(), exception);
                            onUpdateFailed();
                        }
                    }
                }, mDiaryNote.id, isConsumed, false);
    }

    /**
     * Shows a tip and puts the switch back to the last state the server accepted.
     */
    private void onUpdateFailed() {
        showTipMessage(getString(R.string.update_note_from_diary_failed));
        mConsumedSwitch.setChecked(mDiaryNote.isConsumed);
    }
}
