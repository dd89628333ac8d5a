/*
 * Drives two device connector screens against the stub server. The Health Connect test presses the
 * connector's bottom-bar button and expects a dialog with the unsupported text. The ChipSea tests
 * share scanChipSeaFrame, which sets the user's height, gender and birthday, grants Bluetooth
 * permissions, opens the scale screen and feeds its scan callback a built ScanResult. The kilogram
 * and catty frames must both end as the same saved body, so each test compares weight, BMI and
 * body fat to the same strings.
 */
package com.nornetia.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.nornetia.R;
import com.nornetia.model.PermissionData;
import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.generic.ConnectorType;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.profile.BodyDataTest;
import com.nornetia.testing.StubServerRule;
import com.nornetia.testing.TestApp;
import com.nornetia.ui.connector.ConnectorForm;
import com.nornetia.ui.generic.GenericActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Device connectors: Health Connect is absent here, so connecting offers its installation; a
 * ChipSea scale's advertised frame is read, turned into body composition and saved on the server.
 */
@RunWith(AndroidJUnit4.class)
public class ConnectorsTest {

    @Rule
    public StubServerRule mServer = new StubServerRule();

    @Test
    public void absentHealthConnectOffersItsInstallation() {
        TestApp.logIn();
        GenericActivity activity = TestApp.open(GenericActivity.GenericType.CONNECTOR, connector(ConnectorType.HEALTH_CONNECT));
        // The press is what leads to the dialog; the wait polls until a dialog exists, then reads
        // its text.
        activity.findViewById(R.id.bottom_bar_generic_button).performClick();
        TestApp.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(TestApp.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.health_connect_unsupported)));
    }

    @Test
    public void chipSeaScaleFrameIsComputedAndSaved() {
        // 66.8 kg (one decimal, kilograms, locked) and 500 ohms.
        BodyDataElementsList body = scanChipSeaFrame(new byte[]{0x10, (byte) 0xFF, (byte) 0xC0, 0x07, 0x02, (byte) 0x9C, 0x01, (byte) 0xF4, 0, 0, 0x01, 0, 0, 0, 0, 0, 0});
        assertEquals("66.8", body.getBodyElement(BodyData.WEIGHT).data);
        // BMI is 66.8 / (1.78 × 1.78) = 66.8 / 3.1684 ≈ 21.08, shown as 21.1, so it rests on the
        // 178 cm set in scanChipSeaFrame.
        assertEquals("21.1", body.getBodyElement(BodyData.BODY_MASS_INDEX).data);
        assertEquals("13.4", body.getBodyElement(BodyData.BFP).data);
    }

    @Test
    public void chipSeaScaleFrameInCattiesIsSavedInKilograms() {
        // 133.6 catties (unit bits 01, locked) are 66.8 kg: the same body as the kilogram frame.
        BodyDataElementsList body = scanChipSeaFrame(new byte[]{0x10, (byte) 0xFF, (byte) 0xC0, 0x07, 0x05, 0x38, 0x01, (byte) 0xF4, 0, 0, 0x09, 0, 0, 0, 0, 0, 0});
        // The weight is saved in kilograms whatever unit the frame used.
        assertEquals("66.8", body.getBodyElement(BodyData.WEIGHT).data);
        assertEquals("21.1", body.getBodyElement(BodyData.BODY_MASS_INDEX).data);
        assertEquals("13.4", body.getBodyElement(BodyData.BFP).data);
    }

    /**
     * Logs in a 178 cm man born in 1990, starts the ChipSea scan and hands the scanner the frame as
     * the scale advertises it, six times; returns the body data the server then holds.
     */
    private static BodyDataElementsList scanChipSeaFrame(byte[] frame) {
        User user = TestApp.logIn();
        // Height, gender and birthday are set on the user that logIn returns, before the scan
        // starts.
        user.height = "178";
        user.gender = Gender.MALE;
        user.birthday = new PermissionData<>();
        user.birthday.data = "1990-01-01";
        Application application = ApplicationProvider.getApplicationContext();
        // Both the Bluetooth and the location permissions are granted, so the scan is not stopped
        // for lack of any of them.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is switched on before the scan is started.
        shadowOf(adapter).setEnabled(true);

        TestApp.open(GenericActivity.GenericType.CHIPSEA_SCALE_CONNECTOR, connector(ConnectorType.SCALE_CHIPSEA))
                .findViewById(R.id.bottom_bar_generic_button).performClick();
        // Running 200 ms of the main looper lets the scan start register its callback.
        // iterator().next() would throw if none were registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();

        // Sent until the scale is trusted.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(frame), -50, 0);
        for (int i = 0; i < 6; i++) {
            callback.onScanResult(0, result);
        }
        // Polls the server until body fat appears, then fetches the body once more so the returned
        // list is the saved state.
        TestApp.waitUntil("the body composition saved", () -> BodyDataTest.serverBody(user.id).getBodyElement(BodyData.BFP) != null);
        return BodyDataTest.serverBody(user.id);
    }

    /**
     * Builds the connector screen's bundle from an ItemConnector whose name is the enum constant's
     * name.
     */
    private static android.os.Bundle connector(ConnectorType type) {
        ItemConnector connector = new ItemConnector();
        connector.type = type;
        connector.name = type.name();
        return ConnectorForm.createBundle(connector);
    }
}
