/*
 * Runs one form that either creates a new elastic band or edits a band passed in the intent.
 * Whether the marshalled band is in the extras picks the mode. The mode sets the subtitle, the
 * button text, the prefilled fields, and whether save calls the add endpoint or the set endpoint.
 * Save checks the name and weight locally, filters repeated taps and checks connectivity, then
 * shows a waiting popup while the request runs. Success posts an add or set event on the event bus
 * and closes the screen. Failure removes the popup and shows a message, leaving the form open and
 * filled.
 */
package com.nornetia.ui.elasticband.wizard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.exercise.ElasticBand;
import com.nornetia.model.exercise.ElasticBandColor;
import com.nornetia.model.training.AddElasticBandRequestParams;
import com.nornetia.model.training.SetElasticBandRequestParams;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.event.AddElasticBandEvent;
import com.nornetia.ui.event.SetElasticBandEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates an elastic band of the user, or updates one: its name, colour, resistance (a weight)
 * and description.
 */
public class ElasticBandWizardActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(ElasticBandWizardActivity.class);

    private static final String BUNDLE_KEY_UNIQUE_ID_SRC = "unique_id_src";
    private static final String BUNDLE_KEY_ELASTIC_BAND = "elastic_band";

    /**
     * Guards save against repeated taps while a request is being sent.
     */
    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private ElasticBand mElasticBand;
    /**
     * Spinner rows follow this list's order, so the selected position indexes straight into it to
     * get the colour value that is sent.
     */
    private ArrayList<ElasticBandColor> mColors;

    private AppCompatEditText mNameEditText;
    private AppCompatSpinner mColorSpinner;
    private AppCompatEditText mWeightEditText;
    private AppCompatEditText mDescriptionEditText;

    public static Bundle createBundle(long uniqueIdSrc) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_KEY_UNIQUE_ID_SRC, uniqueIdSrc);
        return bundle;
    }

    /**
     * Adding the band switches the activity to edit mode; without it, the form creates a new band.
     */
    public static Bundle createBundle(long uniqueIdSrc, ElasticBand elasticBand) {
        Bundle bundle = createBundle(uniqueIdSrc);
        bundle.putByteArray(BUNDLE_KEY_ELASTIC_BAND, ParcelableUtils.marshall(elasticBand));
        return bundle;
    }

    public static Intent newInstance(Bundle bundle) {
        Intent intent = new Intent(MyApplication.getInstance(), ElasticBandWizardActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_elastic_band_wizard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(BUNDLE_KEY_ELASTIC_BAND)) {
            mElasticBand = ParcelableUtils.unmarshall(extras.getByteArray(BUNDLE_KEY_ELASTIC_BAND), ElasticBand.CREATOR);
        }
        setTitle(getString(R.string.elastic_band));
        setSubtitle(getString(mElasticBand != null ? R.string.modification : R.string.creation));
        addBackActionToolbar(v -> exit());

        mNameEditText = findViewById(R.id.elastic_band_name);
        mColorSpinner = findViewById(R.id.elastic_band_color);
        mWeightEditText = findViewById(R.id.elastic_band_weight);
        mDescriptionEditText = findViewById(R.id.elastic_band_description);
        AppCompatTextView weightUnitTextView = findViewById(R.id.elastic_band_weight_unit);
        MaterialButton saveButton = findViewById(R.id.elastic_band_save);

        // The label shows the current weight unit. The typed value is sent as entered, with no
        // unit conversion here.
        weightUnitTextView.setText(WeightUnits.getCurrentWeightUnit().toAbbrString());

        mColors = ElasticBandColor.getList(this);
        ArrayList<String> colorNames = new ArrayList<>();
        for (ElasticBandColor color : mColors) {
            colorNames.add(color.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, colorNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mColorSpinner.setAdapter(adapter);
        // In edit mode, the band's colour string is parsed and matched against color_2 of each
        // entry. A missing or unparsable colour gives 0, and a colour with no match selects the
        // first row.
        mColorSpinner.setSelection(indexOfColor(mElasticBand != null ? parseColor(mElasticBand.color) : ElasticBandColor.getDefault(this)));

        if (mElasticBand != null) {
            mNameEditText.setText(mElasticBand.name);
            mWeightEditText.setText(mElasticBand.weight);
            mDescriptionEditText.setText(mElasticBand.description);
        }
        saveButton.setText(mElasticBand != null ? R.string.update : R.string.create);
        saveButton.setOnClickListener(v -> save());
    }

    private static int parseColor(String color) {
        try {
            // Returns 0 both for an empty string and for any string Color.parseColor rejects with
            // IllegalArgumentException. That 0 is then looked up like any other colour.
            return !TextUtils.isEmpty(color) ? Color.parseColor(color) : 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * A linear search where the first match wins. No match gives index 0, so a non-empty list
     * always yields a valid spinner position.
     */
    private int indexOfColor(int color) {
        for (int i = 0; i < mColors.size(); i++) {
            if (mColors.get(i).color_2 == color) {
                return i;
            }
        }
        return 0;
    }

    private void save() {
        // The name goes through the formatter before the empty check, so a name the formatter
        // reduces to empty is rejected.
        String name = StringUtils.formatElasticBandName(mNameEditText.getText() != null ? mNameEditText.getText().toString() : "");
        // A decimal comma becomes a dot, so "2,5" is checked and sent as "2.5".
        String weight = mWeightEditText.getText() != null ? mWeightEditText.getText().toString().trim().replace(',', '.') : "";
        if (TextUtils.isEmpty(name)) {
            mNameEditText.setError(getString(R.string.invalid_name));
            return;
        }
        // Weights that parse to zero or less, such as "0" or "-1", are rejected. How non-numeric
        // text parses depends on HelpUtils.toFloat.
        if (HelpUtils.toFloat(weight) <= 0f) {
            mWeightEditText.setError(getString(R.string.elastic_band_weight_invalid));
            return;
        }
        // Field errors are shown on every tap. Only a form that passes both checks reaches the tap
        // filter and the network check.
        if (!mMultiClicksFilter.isClickEnable()) {
            return;
        }
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        int color = mColors.get(mColorSpinner.getSelectedItemPosition()).color_2;
        // An empty field is sent as an empty string. The value is null only when the field has no
        // text object.
        String description = mDescriptionEditText.getText() != null ? mDescriptionEditText.getText().toString().trim() : null;
        showWaitingPopup();
        if (mElasticBand == null) {
            AddElasticBandRequestParams params = new AddElasticBandRequestParams();
            // A new band is sent with a temporary id made from a generated integer.
            params.tempId = Long.toString(HelpUtils.generateUniqueInteger());
            params.name = name;
            params.color = color;
            params.weight = weight;
            params.description = description;
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTraining().addElasticBand(
                    new RestApiTraining.OnAddElasticBandListener() {
                        @Override
                        public void onResult(ElasticBand elasticBand) {
                            LogUtils.LOGD(TAG, "Successful to addElasticBand()");
                            // The waiting popup is closed before the event is posted and the
                            // screen exits, so it does not outlive the activity.
                            destroyCurrentDialog();
                            EventBus.getDefault().post(new AddElasticBandEvent());
                            exit();
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            onSaveFailed(exception);
                        }
                    }, params);
        } else {
            SetElasticBandRequestParams params = new SetElasticBandRequestParams();
            params.name = name;
            params.color = color;
            params.weight = weight;
            params.description = description;
            mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTraining().setElasticBand(
                    new RestApiTraining.OnSetElasticBandListener() {
                        @Override
                        public void onResult(ElasticBand elasticBand) {
                            LogUtils.LOGD(TAG, "Successful to setElasticBand() #" + mElasticBand.id);
                            destroyCurrentDialog();
                            // Listeners get the band returned by the server, or, when that is
                            // null, the band this form was opened with, which still holds the old
                            // values.
                            EventBus.getDefault().post(new SetElasticBandEvent(elasticBand != null ? elasticBand : mElasticBand));
                            exit();
                        }

                        @Override
                        public void onFailure(GenericException exception) {
                            onSaveFailed(exception);
                        }
                    }, mElasticBand.getId(), params);
        }
    }

    /**
     * Shared by both requests. The popup is closed and a tip is shown from the exception with the
     * generic error text, and the form keeps its input for another try.
     */
    private void onSaveFailed(GenericException exception) {
        LogUtils.LOGE(TAG, "Failed to save the elastic band " + exception.toString(), exception);
        destroyCurrentDialog();
        showTipMessage(exception, getString(R.string.generic_error));
    }
}
