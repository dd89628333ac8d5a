package com.nornetia.ui.event;

import android.os.Bundle;

import com.nornetia.model.Barcode;
import com.nornetia.ui.codereader.CodeReaderActivity;

/**
 * A code (barcode, QR code) was read by the code reader.
 */
public class CodeReaderEvent extends BaseEvent {

    // unique id of the screen which opened the reader
    public final long mUniqueIdSrc;
    /**
     * Scan type the reader was opened with.
     */
    public final CodeReaderActivity.ScanType mScanType;
    public final Barcode mBarcode;
    // extras given by the screen which opened the reader, may be null
    public final Bundle mExtraBundle;


    /**
     * All values are stored as given; the extras bundle is the sender's own instance, not a copy.
     */
    public CodeReaderEvent(long uniqueIdSrc, CodeReaderActivity.ScanType scanType, Barcode barcode, Bundle extraBundle) {
        mUniqueIdSrc = uniqueIdSrc;
        mScanType = scanType;
        mBarcode = barcode;
        mExtraBundle = extraBundle;
    }
}
