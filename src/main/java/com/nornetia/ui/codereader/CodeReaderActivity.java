package com.nornetia.ui.codereader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Barcode;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.event.CodeReaderEvent;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads a code (barcode, QR code) with the camera and hands it to the screen that asked for it,
 * as a CodeReaderEvent carrying that screen's unique id, the scan type and the screen's extras.
 * The camera is the device's code scanner, asked through the scan intent; its result comes back
 * with the decoded text and format. When the device has no scanner, the code can be typed.
 */
public class CodeReaderActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(CodeReaderActivity.class);

    public static final String NAME = "CodeReaderActivity";

    /**
     * What the read code is for; the screens that asked for it filter the events on it.
     */
    public enum ScanType {
        /**
         * The ordinal travels in the bundle and onCreate indexes values() with it, so reordering
         * these changes the meaning of bundles already built.
         */
        CODE,
        SCALE,
        FOOD_MAIN,
        FOOD_MAIN_FROM_NAVBAR,
        FOOD_WIZARD
    }

    /**
     * The scan intent of the device's code scanner and the extras of its result.
     */
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Keys of the scanner's result intent: the decoded text and its format name.
     */
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    public static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    private static final String BUNDLE_KEY_SCAN_TYPE = "scan_type";
    private static final String BUNDLE_KEY_EXTRA = "extra";
    /**
     * Every screen listens on the same bus; this id lets a screen tell its own result from
     * another's.
     */
    private static final String BUNDLE_KEY_UNIQUE_ID_SRC = "unique_id_src";
    /**
     * Kept across recreation so the scanner is not launched a second time.
     */
    private static final String BUNDLE_KEY_SCAN_STARTED = "scan_started";

    private ScanType mScanType;
    private Bundle mExtraBundle;
    private long mUniqueIdSrc;
    private boolean mIsScanStarted;

    private AppCompatEditText mCodeEditText;

    /**
     * The launcher is registered at construction, as the Activity Result API requires registration
     * before the activity is started.
     */
    private final ActivityResultLauncher<Intent> mScanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onScanResult);

    public static Bundle createBundle(ScanType scanType, long uniqueIdSrc) {
        return createBundle(scanType, null, uniqueIdSrc);
    }

    /**
     * extra is given back untouched in the event.
     */
    public static Bundle createBundle(ScanType scanType, Bundle extra, long uniqueIdSrc) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_SCAN_TYPE, scanType.ordinal());
        if (extra != null) {
            bundle.putBundle(BUNDLE_KEY_EXTRA, extra);
        }
        bundle.putLong(BUNDLE_KEY_UNIQUE_ID_SRC, uniqueIdSrc);
        return bundle;
    }

    public static Intent newInstance(Bundle bundle) {
        Intent intent = new Intent(MyApplication.getInstance(), CodeReaderActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_code_reader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A missing type reads as CODE; an int outside the enum's range throws.
        mScanType = ScanType.values()[extras.getInt(BUNDLE_KEY_SCAN_TYPE, ScanType.CODE.ordinal())];
        mExtraBundle = extras.getBundle(BUNDLE_KEY_EXTRA);
        // This is -1 when the caller gave no id.
        mUniqueIdSrc = extras.getLong(BUNDLE_KEY_UNIQUE_ID_SRC, -1L);
        if (savedInstanceState != null) {
            mIsScanStarted = savedInstanceState.getBoolean(BUNDLE_KEY_SCAN_STARTED, false);
        }

        // Only CODE gets the code title; every other type reads barcodes.
        setTitle(getString(mScanType == ScanType.CODE ? R.string.code_reader_title_code : R.string.code_reader_title_barcode));
        addBackActionToolbar(v -> exit());

        AppCompatTextView infoTextView = findViewById(R.id.code_reader_info);
        mCodeEditText = findViewById(R.id.code_reader_value);
        MaterialButton scanButton = findViewById(R.id.code_reader_scan);
        MaterialButton validateButton = findViewById(R.id.code_reader_validate);

        infoTextView.setText(R.string.code_reader_info);
        scanButton.setOnClickListener(v -> startScan());
        validateButton.setOnClickListener(v -> validateTypedCode());
        // The keyboard's Done key validates like the button; other actions keep their default
        // handling.
        mCodeEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateTypedCode();
                return true;
            }
            return false;
        });

        // The camera opens once when the screen opens, not again after a recreation.
        if (!mIsScanStarted) {
            startScan();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_SCAN_STARTED, mIsScanStarted);
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks the device's scanner to read a code; without scanner, the typed code is the way left.
     */
    private void startScan() {
        // This is set before the launch, so a failed launch also counts as started and a
        // recreation does not retry it; the scan button still does.
        mIsScanStarted = true;
        Intent intent = new Intent(ACTION_SCAN);
        // CODE asks for QR codes; every other type asks for product barcodes.
        intent.putExtra("SCAN_MODE", mScanType == ScanType.CODE ? "QR_CODE_MODE" : "PRODUCT_MODE");
        try {
            mScanLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.LOGE(TAG, "No code scanner on this device", e);
            showTipMessage(getString(R.string.code_reader_no_scanner));
            mCodeEditText.requestFocus();
        }
    }

    private void onScanResult(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled, failed or empty scan leaves this screen open, so the code can be typed or
        // the scan retried.
        if (result.getResultCode() == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra(EXTRA_SCAN_RESULT))) {
            onCodeRead(data.getStringExtra(EXTRA_SCAN_RESULT), data.getStringExtra(EXTRA_SCAN_RESULT_FORMAT));
        } else {
            LogUtils.LOGD(TAG, "Scan cancelled");
        }
    }

    private void validateTypedCode() {
        // Null text counts as empty, and a code of only spaces is rejected once trimmed.
        String code = mCodeEditText.getText() != null ? mCodeEditText.getText().toString().trim() : "";
        if (TextUtils.isEmpty(code)) {
            mCodeEditText.setError(getString(R.string.code_reader_empty_code));
        } else {
            // A typed code has no format, so formatName is null.
            onCodeRead(code, null);
        }
    }

    /**
     * A code was read: it goes to the screen that asked for it, and the reader closes.
     */
    public void onCodeRead(String content, String formatName) {
        Barcode barcode = new Barcode();
        barcode.content = content;
        barcode.formatName = formatName;
        LogUtils.LOGD(TAG, "Code read: " + content + " (" + formatName + ")");
        // This is a plain post, not sticky: only subscribers registered at this moment receive it.
        EventBus.getDefault().post(new CodeReaderEvent(mUniqueIdSrc, mScanType, barcode, mExtraBundle));
        exit();
    }
}
