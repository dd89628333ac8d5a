/*
 * Reads a body-composition scale from Bluetooth LE advertisements inside a connector fragment and
 * uploads the derived body data for the logged-in user. A tap on the bottom bar button checks
 * Bluetooth, then location permission, obtains the adapter and starts a scan guarded by
 * mIsScanning and a 60-second timeout; each advertisement's bytes go to analyzeFrame. Once a valid
 * frame has repeated with the same serial byte and reports a locked weight, the scan stops. Weight
 * and resistance are then decoded, converted to kilograms and fed into CSBiasAPI with the user's
 * height, age and sex. A successful result is packaged by setUserBody into a background UserJob
 * whose SetUserBodyEvent ends the flow, while the failure paths close the waiting dialog and
 * restore the bottom bar.
 */
package com.nornetia.ui.connector;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import chipsea.bias.v235.CSBiasAPI;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.EnergyUnits;
import com.nornetia.model.HeightUnits;
import com.nornetia.model.WeightUnits;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.dialog.ExtendWaitingDialogFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChipSeaScaleConnector extends ConnectorForm
{
    public static final String NAME = "ChipSeaScaleConnector";

    public static final String TAG = "BBBBBBBB";

    /**
     * Scan timeout in milliseconds; mStopScanRunnable is posted with it when a scan starts, so
     * 60000 ms without a locked reading ends the scan with a failure message.
     */
    private static final int SCAN_DURATION = 60 * 1000;
    /**
     * Bit masks applied to the properties byte at BODY_PROPERTIES_FRAME_POSITION: UNIT_BIT selects
     * bits 3 and 4 (shifted right by 3), DECIMAL_PLACE bits 1 and 2 (shifted right by 1) and
     * LOCKING_DATA bit 0.
     */
    private static final byte UNIT_BIT = (byte) 0x18;
    private static final byte DECIMAL_PLACE = (byte) 0x06;
    private static final byte LOCKING_DATA = (byte) 0x01;
    private static final byte EQUIPMENT_TYPE_BIT = (byte) 0x20;
    /**
     * Codes of the decimal-place field after shifting: 1 means the raw weight is used as a whole
     * number, 0 means one decimal and 2 means two decimals.
     */
    private static final byte DECIMAL_0 = (byte) 0x01;
    private static final byte DECIMAL_1 = (byte) 0x00;
    private static final byte DECIMAL_2 = (byte) 0x02;
    /**
     * Codes of the unit field after shifting; only kg, catty and lb are converted in analyzeFrame,
     * while UNIT_ST and any other code abort the reading.
     */
    private static final byte UNIT_KG = (byte) 0x00;
    private static final byte UNIT_CATTY = (byte) 0x01;
    private static final byte UNIT_LB = (byte) 0x02;
    private static final byte UNIT_ST = (byte) 0x03;
    private static final int EQUIPMENT_TYPE_BODY_FAT_SCALE = 1;
    private static final int EQUIPMENT_TYPE_WEIGHTING_SCALE = 0;


    /**
     * Byte offsets inside the advertisement; weight and resistance each occupy two big-endian
     * bytes starting at their offset.
     */
    private static final int LENGTH_FRAME_POSITION = 0;
    private static final int TYPE_FRAME_POSITION = 1;
    private static final int VERSION_FRAME_POSITION = 2;
    private static final int SERIAL_NUMBER_FRAME_POSITION = 3;
    private static final int WEIGHT_FRAME_POSITION = 4;
    private static final int RESISTANCE_FRAME_POSITION = 6;
    private static final int BODY_PROPERTIES_FRAME_POSITION = 10;

    /**
     * Expected values of the first three bytes; frames shorter than MIN_FRAME_SIZE or with another
     * header are ignored. SERIAL_NUMBER_MAX_COUNT is how many repeats of the same serial byte must
     * arrive before a frame is decoded.
     */
    private static final byte LENGTH = 0x10;
    private static final byte TYPE = (byte) 0xFF;
    private static final byte VERSION_NUMBER = (byte) 0xC0;
    private static final int MIN_FRAME_SIZE = 16;
    private static final int SERIAL_NUMBER_MAX_COUNT = 5;

    /**
     * Set in synchronize; startScan dereferences it, so a scan can only start after synchronize
     * has run, while stopScan tolerates null.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private Handler mHandler = new Handler();

    /**
     * Keeps a second startScan from registering the callback twice and tells stopScan whether the
     * LE scanner must be stopped.
     */
    private boolean mIsScanning = false;
    /**
     * Last serial byte seen and how many consecutive frames repeated it. Example: serials
     * 7,7,7,7,7,7 give counts 0,1,2,3,4,5, so the sixth frame is the first one decoded; a valid
     * frame with another serial restarts at 0. Because mSerialNumber starts at 0, a first frame
     * with serial 0 already counts as a repeat.
     */
    private byte mSerialNumber = 0;
    private int mSerialNumberCount = 0;

    /**
     * Result of the system enable-Bluetooth request. After 200 ms, and only if the fragment is
     * still attached, a positive answer starts the scan with the waiting popup; any other answer
     * shows a message and leaves the connector.
     */
    ActivityResultLauncher<Intent> mBLEDialogResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(final ActivityResult result)
                {
                    getView().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(isAdded())
                            {
                                if (result.getResultCode() == Activity.RESULT_OK)
                                {
                                    startScan(true);
                                }
                                else
                                {
                                    showTipMessage(getString(R.string.ble_disabled));
                                    exit();
                                }
                            }
                        }
                    }, 200);
                }
            });

    /**
     * Each result's raw advertisement bytes go to analyzeFrame; results without a scan record are
     * skipped, and batch results and scan failures are only logged.
     */
    private final ScanCallback mLEScanCallback = new ScanCallback()
    {
        public void onScanResult(int callbackType, ScanResult result)
        {
            ScanRecord scanRecord = result.getScanRecord();
            if(scanRecord != null)
            {
                analyzeFrame(scanRecord.getBytes());
            }
        }

        public void onBatchScanResults(List<ScanResult> results)
        {
            LogUtils.LOGD(TAG, "onBatchScanResults=...");
        }

        public void onScanFailed(int errorCode)
        {
            LogUtils.LOGE(TAG, "onScanFailed: " + errorCode);
        }
    };

    /**
     * Starts a scan without the waiting popup when run; stopScan removes it from the handler along
     * with the timeout.
     */
    private Runnable mStartScanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(isAdded())
            {
                startScan(false);
            }
        }
    };

    /**
     * Timeout task: stops the scan, restores the bottom bar and reports failure, and does nothing
     * once the fragment is detached.
     */
    private Runnable mStopScanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(isAdded())
            {
                stopScan(true, true);
            }
        }
    };

    /**
     * Creates the fragment with the caller's arguments attached through setArguments.
     */
    public static ConnectorForm newInstance(Bundle args)
    {
        ChipSeaScaleConnector fragment = new ChipSeaScaleConnector();

        // Arguments
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Stop scan
        stopScan(false, true);
    }

    @Override
    public void onPause()
    {
        // Leaving the screen stops any scan and pending timeout without an error message, and
        // restores the button.
        super.onPause();

        // Stop scan
        stopScan(false, true);
    }

    @Override
    public void onResume()
    {
        // The button label depends on the current permissions, so it is rebuilt on each resume.
        super.onResume();

        setBottomBarButtons();
    }

    /**
     * Rebuilds the single bottom bar button. Its label reads synchronize once both Bluetooth and
     * location access are granted and connect otherwise, and a click starts synchronize only when
     * arePermissionsEnabled reports both granted.
     */
    @Override
    protected void setBottomBarButtons()
    {
        clearBottomBarButtons();

        setBottomBarButton(R.id.bottom_bar_generic_button, (BaseActivity.canAccessBluetooth() && BaseActivity.canAccessLocation())? getString(R.string.synchronize) : getString(R.string.connect), new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(arePermissionsEnabled())
                {
                    // Synchronize
                    synchronize();
                }
            }
        });

        refreshBottomBarVisibility();
    }

    /**
     * Deferred by 150 ms and guarded by isAdded because the fragment may be detached by the time
     * it runs; it fetches the adapter from the system BluetoothManager, which startScan relies on.
     */
    private void synchronize()
    {
        getView().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(isAdded())
                {
                    BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                    mBluetoothAdapter.startDiscovery();

                    // Start Scan
                    startScan(true);
                }
            }
        }, 150);
    }

    /**
     * Checks Bluetooth before location and requests only the first missing permission, returning
     * false. The grant callbacks below call it again, so the second permission is requested after
     * the first is granted.
     */
    private boolean arePermissionsEnabled()
    {
        if(!BaseActivity.canAccessBluetooth())
        {
            // Request bluetooth permissions
            checkAccessBluetoothPerms();

            return false;
        }

        if(!BaseActivity.canAccessLocation())
        {
            // Request location permissions
            checkAccessLocationPerms();

            return false;
        }

        return true;
    }

    /**
     * Both grant callbacks re-run the permission check, so synchronize starts only once both
     * permissions are held; a refusal only shows a message.
     */
    @Override
    protected void doAccessBluetoothTreatment(boolean granted)
    {
        if(granted)
        {
            if(arePermissionsEnabled())
            {
                synchronize();
            }
        }
        else
        {
            showTipMessage(getString(R.string.bluetooth_permission_failed));
        }
    }

    @Override
    protected void doAccessLocationTreatment(boolean granted)
    {
        if(granted)
        {
            if(arePermissionsEnabled())
            {
                synchronize();
            }
        }
        else
        {
            showTipMessage(getString(R.string.location_permission_failed));
        }
    }

    /**
     * When Bluetooth is on and no scan is running, it registers mLEScanCallback, arms the timeout,
     * hides the bottom bar buttons and optionally shows the cancelable waiting popup. When
     * Bluetooth is off, it asks the system to enable it, and the launcher result starts the scan
     * again.
     */
    private void startScan(boolean withWaitingPopup)
    {
        if(mBluetoothAdapter.isEnabled())
        {
            if(!mIsScanning)
            {
                mBluetoothAdapter.getBluetoothLeScanner().startScan(mLEScanCallback);

                mIsScanning = true;
                mHandler.postDelayed(mStopScanRunnable, SCAN_DURATION);

                // Reset bottom buttons
                clearBottomBarButtons();

                if(withWaitingPopup)
                {
                    showWaitingPopup();
                }
            }
        }
        else
        {
            showBLEDialog();

            LogUtils.LOGE(TAG, "BLE is not enabled");
        }
    }

    /**
     * Pending start and timeout tasks are removed first so a timeout cannot fire after a manual or
     * lifecycle stop. withBottomButtonsUpdate restores the button and closes the dialog;
     * analyzeFrame passes false so the waiting popup stays up while body data is computed and
     * sent.
     */
    private void stopScan(boolean showErrorMessage, boolean withBottomButtonsUpdate)
    {
        mHandler.removeCallbacks(mStartScanRunnable);
        mHandler.removeCallbacks(mStopScanRunnable);

        if(mIsScanning)
        {
            if(mBluetoothAdapter != null)
            {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLEScanCallback);
            }

            mIsScanning = false;
        }

        if(withBottomButtonsUpdate)
        {
            setBottomBarButtons();

            destroyCurrentDialog();
        }

        if(showErrorMessage)
        {
            showTipMessage(getString(R.string.scale_synchronization_failed));
        }
    }

    private void showBLEDialog()
    {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        mBLEDialogResultLauncher.launch(enableBtIntent);
    }

    /**
     * Both the dialog button and its cancel path stop the scan and restore the bottom bar. The
     * dialog is held weakly in mCurrentDialogFragment, which destroyCurrentDialog closes.
     */
    @Override
    protected void showWaitingPopup()
    {
        ExtendWaitingDialogFragment.Builder builder = new ExtendWaitingDialogFragment.Builder(getActivity())
                .setTitle(getString(R.string.synchronization))
                .setContent(getString(R.string.scale_synchronization_indication))
                .setButton(getString(R.string.cancel))
                .setOnActionDialogSelectedListener(new ExtendWaitingDialogFragment.OnActionDialogSelectedListener()
                {
                    @Override
                    public void onButtonClick()
                    {
                        // Stop scan
                        stopScan(false, true);
                    }

                    @Override
                    public void onCancelClick()
                    {
                        // Stop scan
                        stopScan(false, true);
                    }
                });

        mCurrentDialogFragment = new WeakReference<>(builder.create());
    }

    /**
     * Result of the UserJob queued by setUserBody. Success shows a message and leaves the
     * connector; failure closes the dialog, shows the event's message or a default one, and
     * restores the button so the user can retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserJob.SetUserBodyEvent event)
    {
        LogUtils.LOGD(TAG, "SetUserBodyEvent received:");

        // Success
        if(event.mIsSuccessful)
        {
            showTipMessage(getString(R.string.scale_synchronization_successful));

            exit();
        }
        else
        {
            // Destroy current dialog
            destroyCurrentDialog();

            showErrorMessage(!TextUtils.isEmpty(event.mErrorMessage)? event.mErrorMessage : getString(R.string.user_profile_body_update_failed));

            // Update bottom buttons
            setBottomBarButtons();
        }
    }

    /**
     * Only frames of at least 16 bytes with the expected header touch the repeat counter. Decoding
     * starts when the counter reaches SERIAL_NUMBER_MAX_COUNT and the properties byte has the lock
     * bit set; until then frames are only counted.
     */
    private void analyzeFrame(byte[] data)
    {
        if(data == null) return;

        if(data.length >= MIN_FRAME_SIZE)
        {
            if(data[LENGTH_FRAME_POSITION] == LENGTH && data[TYPE_FRAME_POSITION] == TYPE && data[VERSION_FRAME_POSITION] == VERSION_NUMBER)
            {
                if(mSerialNumber == data[SERIAL_NUMBER_FRAME_POSITION])
                {
                    ++mSerialNumberCount;
                }
                else
                {
                    mSerialNumber = data[SERIAL_NUMBER_FRAME_POSITION];
                    mSerialNumberCount = 0;
                }

                // Wait until the same frame has been received several times
                if(mSerialNumberCount >= SERIAL_NUMBER_MAX_COUNT)
                {
                    // Example properties byte 0x11: the lock bit is set, unit is (0x11 & 0x18) >>
                    // 3 = 2 (pounds), and the decimal field is (0x11 & 0x06) >> 1 = 0 (one
                    // decimal).
                    byte bodyPropertiesFrame = data[BODY_PROPERTIES_FRAME_POSITION];

                    // Get locking data from scale (if lock is closed, weight data is fully stable)
                    if((bodyPropertiesFrame & LOCKING_DATA) == LOCKING_DATA)
                    {
                        // The scan is stopped before decoding so later frames do not re-enter this
                        // path; the bottom bar is left alone because the waiting popup stays open.
                        LogUtils.LOGD(TAG, "Frame=" + byteArrayToHex(data));

                        // Stop scan
                        stopScan(false, false);

                        LogUtils.LOGD(TAG, "Weight is locked, so extract all data...");

                        // Weight and resistance are 16-bit big-endian values; bytes 0x01 and 0x9A
                        // give (1 << 8) + 154 = 410.
                        int weightHigh = unsignedToBytes(data[WEIGHT_FRAME_POSITION]);
                        int weightLow = unsignedToBytes(data[WEIGHT_FRAME_POSITION + 1]);
                        int weightTemp = (weightHigh << 8) + weightLow;

                        int resistanceHigh = unsignedToBytes(data[RESISTANCE_FRAME_POSITION]);
                        int resistanceLow = unsignedToBytes(data[RESISTANCE_FRAME_POSITION + 1]);
                        int resistance = (resistanceHigh << 8) + resistanceLow;

                        // Get weight unit
                        int unit = (bodyPropertiesFrame & UNIT_BIT) >> 3;

                        // Place du decimal
                        int decimalPlace1 = (bodyPropertiesFrame & DECIMAL_PLACE) >> 1;

                        LogUtils.LOGD(TAG, "Weight high=" + weightHigh + " low=" + weightLow + " weightTemp=" + weightTemp);
                        LogUtils.LOGD(TAG, "Resistance high=" + resistanceHigh + " low=" + resistanceLow + " resistance=" + resistance);
                        LogUtils.LOGD(TAG, "unit=" + unit);
                        LogUtils.LOGD(TAG, "decimalPlace=" + decimalPlace1);

                        // Builds a decimal string from the raw integer: with one decimal 410
                        // becomes 41.0, with two 1205 becomes 12.05 (the padding keeps the zero),
                        // and with none 410 stays 410. Any other decimal code leaves the string
                        // empty before it is parsed.
                        String sprintfText = "";
                        if(decimalPlace1 == DECIMAL_1 || decimalPlace1 == DECIMAL_2)
                        {
                            int decimalPosition = (decimalPlace1 == DECIMAL_1)? 10 : 100;
                            int partieEntier = weightTemp / decimalPosition;
                            int decimalInt = weightTemp % decimalPosition;
                            String decimalPadding = (decimalPosition == 100 && decimalInt < 10)? "0" : "";

                            sprintfText = Integer.toString(partieEntier) + "." + decimalPadding + Integer.toString(decimalInt);
                        }
                        else if(decimalPlace1 == DECIMAL_0)
                        {
                            sprintfText = Integer.toString(weightTemp);
                        }

                        // Height
                        float mHeightUserDisplayed = HeightUnits.toCm(User.getLoggedUser().height);

                        float mWeightUserDisplayedF;

                        // Kilograms are passed through unconverted, catties are halved and pounds are
                        // converted to kilograms, so the value from here on is treated as
                        // kilograms. Stones and any other code abort with a message and restore
                        // the bottom bar.
                        switch(unit)
                        {
                            case UNIT_KG:
                                mWeightUserDisplayedF = HelpUtils.toFloat(sprintfText);
                                break;
                            // Example: 41.0 catties becomes 20.5 kg.
                            case UNIT_CATTY:
                                mWeightUserDisplayedF = HelpUtils.toFloat(sprintfText) / 2f;
                                break;
                            case UNIT_LB:
                                mWeightUserDisplayedF = WeightUnits.poundToKg(HelpUtils.toFloat(sprintfText));
                                break;
                            default:
                                // Reset UI
                                destroyCurrentDialog();
                                setBottomBarButtons();

                                showTipMessage(getString(R.string.scale_synchronization_failed_unit));
                                return;
                        }

                        // Age comes from the logged-in user's birthday, and sex is encoded as 1
                        // for female and 0 for every other gender value.
                        int mAgeUserDisplayed = HelpUtils.calculateAge(User.getLoggedUser().birthday.data);
                        byte mSexUserDisplayed = (User.getLoggedUser().gender == Gender.FEMALE)? (byte)1 : (byte)0;

                        LogUtils.LOGD(TAG, "height (cm)=" + mHeightUserDisplayed);
                        LogUtils.LOGD(TAG, "weight (string)=" + sprintfText);
                        LogUtils.LOGD(TAG, "weight (kg)=" + mWeightUserDisplayedF);
                        LogUtils.LOGD(TAG, "resistance=" + resistance);
                        LogUtils.LOGD(TAG, "age=" + mAgeUserDisplayed);
                        LogUtils.LOGD(TAG, "sex=" + mSexUserDisplayed);

                        // Sex: 0 = male, 1 = female
                        CSBiasAPI.CSBiasV235Resp csBiasV235Resp = computeBodyData(mHeightUserDisplayed, mWeightUserDisplayedF, mAgeUserDisplayed, resistance, mSexUserDisplayed);
                        // A result code of 0 means the library produced body data; only then is it
                        // uploaded, otherwise the UI is reset and a computation error is shown.
                        if(csBiasV235Resp.result == 0)
                        {
                            // Update body info with webservice
                            setUserBody(csBiasV235Resp, mWeightUserDisplayedF);
                        }
                        else
                        {
                            // Reset UI
                            destroyCurrentDialog();
                            setBottomBarButtons();

                            showTipMessage(getString(R.string.scale_computation_failed));
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls the library with height truncated to whole centimetres, weight in tenths of a kilogram
     * (72.5 kg becomes 725) and resistance truncated to int. It logs each computed field or the
     * failure code, and returns the response unchanged for the caller to check.
     */
    private CSBiasAPI.CSBiasV235Resp computeBodyData(float height, float weight, int age, float resistance, byte sex)
    {
        CSBiasAPI.CSBiasV235Resp csBiasV235Resp = CSBiasAPI.cs_bias_v235(0, sex, age, (int)height, (int)(weight * 10), (int)resistance, 2018);

        StringBuilder builder = new StringBuilder();

        if(csBiasV235Resp.result == 0)
        {
            try
            {
                builder.append("BFP (%)" + csBiasV235Resp.data.BFP + "\r\n");
                builder.append("SLM (kg):" + csBiasV235Resp.data.SLM + "\r\n");
                builder.append("BWP (%):" + csBiasV235Resp.data.BWP + "\r\n");
                builder.append("BMC:" + csBiasV235Resp.data.BMC + "\r\n");
                builder.append("VFR:" + csBiasV235Resp.data.VFR + "\r\n");
                builder.append("PP (%):" + csBiasV235Resp.data.PP + "\r\n");
                builder.append("SMM (kg):" + csBiasV235Resp.data.SMM + "\r\n");
                builder.append("BMR:" + csBiasV235Resp.data.BMR + "\r\n");
                builder.append("BMI:" + csBiasV235Resp.data.BMI + "\r\n");
                builder.append("SBW (kg):" + csBiasV235Resp.data.SBW + "\r\n");
                builder.append("MC:" + csBiasV235Resp.data.MC + "\r\n");
                builder.append("WC:" + csBiasV235Resp.data.WC + "\r\n");
                builder.append("FC:" + csBiasV235Resp.data.FC + "\r\n");
                builder.append("MA:" + csBiasV235Resp.data.MA + "\r\n");
                builder.append("SBC:" + csBiasV235Resp.data.SBC + "\r\n");

                LogUtils.LOGD(TAG, builder.toString());
            }
            catch(Exception e)
            {
                builder.append("Error: " + e.getLocalizedMessage());

                LogUtils.LOGE(TAG, builder.toString());
            }
        }
        else
        {
            builder.append("CSBiasAPI failed\uff1a" + csBiasV235Resp.result);

            LogUtils.LOGE(TAG, builder.toString());
        }

        return csBiasV235Resp;
    }

    /**
     * Replaces the locale's decimal separator, as returned by StringUtils.getDecimalFormat, with a
     * dot; for a comma locale 72,5 becomes 72.5. Null or empty input is returned as given.
     */
    private String toFloatServer(String value)
    {
        return !TextUtils.isEmpty(value)? value.replace(StringUtils.getDecimalFormat(), ".") : value;
    }

    /**
     * Builds one BodyDataElement per uploaded measure. Masses go through WeightUnits.kgTo;
     * percentages, BMI and visceral fat go through DecimalFormat; basal metabolism goes through
     * EnergyUnits.kcalTo. All of these then pass through toFloatServer because DecimalFormat uses
     * the device locale. The list is sent by a background UserJob whose outcome arrives in
     * onEvent.
     */
    private void setUserBody(CSBiasAPI.CSBiasV235Resp bodyData, float weight)
    {
        ArrayList<BodyDataElement> bodyDatas = new ArrayList<>();

        BodyDataElement weightElement = new BodyDataElement();
        weightElement.id = BodyData.WEIGHT;
        weightElement.data = toFloatServer(WeightUnits.kgTo(weight));
        bodyDatas.add(weightElement);

        BodyDataElement fatPercentageElement = new BodyDataElement();
        fatPercentageElement.id = BodyData.BFP;
        // Pattern ##0.# keeps at most one decimal and drops a trailing zero, so 23.46 becomes 23.5
        // and 23.0 becomes 23.
        fatPercentageElement.data = toFloatServer(new DecimalFormat("##0.#").format(bodyData.data.BFP));
        bodyDatas.add(fatPercentageElement);

        BodyDataElement muscleVolumeElement = new BodyDataElement();
        muscleVolumeElement.id = BodyData.MUSCLE_VOLUME;
        muscleVolumeElement.data = toFloatServer(WeightUnits.kgTo((float) bodyData.data.SLM));
        bodyDatas.add(muscleVolumeElement);

        BodyDataElement bodyWaterElement = new BodyDataElement();
        bodyWaterElement.id = BodyData.BODY_WATER_PERCENTAGE;
        // Pattern #0 rounds to a whole number, so 55.4 becomes 55.
        bodyWaterElement.data = toFloatServer(new DecimalFormat("#0").format(bodyData.data.BWP));
        bodyDatas.add(bodyWaterElement);

        BodyDataElement boneMineralContentElement = new BodyDataElement();
        boneMineralContentElement.id = BodyData.BONE_MINERAL_CONTENT;
        boneMineralContentElement.data = toFloatServer(WeightUnits.kgTo((float) bodyData.data.BMC));
        bodyDatas.add(boneMineralContentElement);

        BodyDataElement visceralFatElement = new BodyDataElement();
        visceralFatElement.id = BodyData.VISCERA_FAT_RANK;
        visceralFatElement.data = toFloatServer(new DecimalFormat("#0").format(bodyData.data.VFR));
        bodyDatas.add(visceralFatElement);

        BodyDataElement proteinPercentageElement = new BodyDataElement();
        proteinPercentageElement.id = BodyData.PROTEIN_PERCENTAGE;
        proteinPercentageElement.data = toFloatServer(new DecimalFormat("##0.#").format(bodyData.data.PP));
        bodyDatas.add(proteinPercentageElement);

        BodyDataElement muscleMassElement = new BodyDataElement();
        muscleMassElement.id = BodyData.SKELETAL_MUSCLE_MASS;
        muscleMassElement.data = toFloatServer(WeightUnits.kgTo((float) bodyData.data.SMM));
        bodyDatas.add(muscleMassElement);

        BodyDataElement metabolismElement = new BodyDataElement();
        metabolismElement.id = BodyData.BASAL_METABOLIC_RATE;
        metabolismElement.data = toFloatServer(EnergyUnits.kcalTo(Integer.toString(bodyData.data.BMR)));
        bodyDatas.add(metabolismElement);

        BodyDataElement bmiElement = new BodyDataElement();
        bmiElement.id = BodyData.BODY_MASS_INDEX;
        bmiElement.data = toFloatServer(new DecimalFormat("######0.#").format(bodyData.data.BMI));
        bodyDatas.add(bmiElement);

        BodyDataElement bodyAgeElement = new BodyDataElement();
        bodyAgeElement.id = BodyData.METABOLIC_AGE;
        // Integer fields are written as plain digits and need no separator replacement.
        bodyAgeElement.data = Integer.toString(bodyData.data.MA);
        bodyDatas.add(bodyAgeElement);

        BodyDataElement bodyScoreElement = new BodyDataElement();
        bodyScoreElement.id = BodyData.BODY_SCORE;
        bodyScoreElement.data = Integer.toString(bodyData.data.SBC);
        bodyDatas.add(bodyScoreElement);

        LogUtils.LOGD(TAG, "Send data to server...");

        // Ajouter les body datas dans le web service
        MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserBody(bodyDatas, true));
    }

    /**
     * Renders each byte as two lowercase hex digits plus a space for logging, so {0x10, (byte)
     * 0xFF} gives "10 ff "; the capacity is only an initial size.
     */
    private String byteArrayToHex(byte[] ba)
    {
        StringBuilder sb = new StringBuilder(ba.length * 2);
        for(byte b: ba)
        {
            sb.append(String.format("%02x ", b));
        }

        return sb.toString();
    }

    /**
     * Widens a signed byte to the range 0 to 255: (byte) 0x9A is -102 as a byte and 154 after
     * masking.
     */
    private int unsignedToBytes(byte b)
    {
        return b & 0xFF;
    }
}
