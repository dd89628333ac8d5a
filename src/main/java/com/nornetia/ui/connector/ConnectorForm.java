/*
 * Shows one connector in a form: its name, its HTML description, the logged user's picture, a sync
 * icon and the connector logo, with bottom-bar actions chosen by connector kind. The connector
 * arrives as marshalled bytes from createBundle, is decoded in onViewCreated before the parent
 * setup runs, and startDataLoading then fills the views through refreshConnector. A connect or
 * disconnect action either queues ConnectorJob work tagged with mUniqueId, hands over to Health
 * Connect, or launches the code reader for a scale barcode. Job results come back on the main
 * thread as EventBus events and are matched against mUniqueId. A match closes the current dialog,
 * then either exits the form on success or shows the job's error message.
 */
package com.nornetia.ui.connector;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.ConnectorJob;
import com.nornetia.model.generic.ItemConnector;
import com.nornetia.model.user.User;
import com.nornetia.ui.codereader.CodeReaderActivity;
import com.nornetia.ui.dialog.AlertDialogFragment;
import com.nornetia.ui.event.ChangeHealthConnectPermissionsEvent;
import com.nornetia.ui.event.CodeReaderEvent;
import com.nornetia.ui.event.ConnectorsUpdatedEvent;
import com.nornetia.ui.event.OpenUrlEvent;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.form.ContentFormFragment;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;
import com.nornetia.util.connector.device.healthconnect.HealthConnect;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectorForm extends ContentFormFragment {

    private static final String TAG = LogUtils.makeLogTag(ConnectorForm.class);

    public static final String NAME = "ConnectorForm";
    /**
     * Key under which createBundle stores the marshalled connector and onViewCreated reads it
     * back; both sides must use this key and ItemConnector's CREATOR to stay in step.
     */
    public static final String BUNDLE_KEY_CONNECTOR = "connector";

//*****************************************************************************//
//  Fields & Init                                                              //
//*****************************************************************************//

    //COMPONENTS
    private AppCompatTextView   mTitleTextView;
    private AppCompatTextView   mDescriptionTextView;

    private ImageView           mCompanyImageView;
    private ImageView           mIconImageView;
    private ImageView           mConnectorImageView;

    //FIELDS
    private ItemConnector mConnector;

//*****************************************************************************//
//  Creation                                                                   //
//*****************************************************************************//

    public static Bundle createBundle(ItemConnector connector) {
        // The connector is stored as a byte array from ParcelableUtils.marshall rather than as a
        // Parcelable, so only ParcelableUtils.unmarshall with ItemConnector.CREATOR can read it
        // back.
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_CONNECTOR, ParcelableUtils.marshall(connector));
        return bundle;
    }

    public static ConnectorForm newInstance(Bundle args) {
        ConnectorForm connectorForm = new ConnectorForm();
        connectorForm.setArguments(args);
        return connectorForm;
    }

//*****************************************************************************//
//  ContentFormFragment Lifecycle Management                                          //
//*****************************************************************************//

    @Override
    protected int getChildFormLayoutResource() {
        return R.layout.connector_form;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Decoded before super.onViewCreated, so mConnector is already set while the parent setup
        // runs. The title and description views used just after must be bound by bindChildForm by
        // the time the parent call returns.
        mConnector = ParcelableUtils.<ItemConnector>unmarshall(getArguments().getByteArray(BUNDLE_KEY_CONNECTOR), ItemConnector.CREATOR);

        super.onViewCreated(view, savedInstanceState);

        mBottomOverlayImages.setVisibility(View.GONE);

        setTitle(mConnector.name);
        mTitleTextView.setText(mConnector.name);
        // Makes links inside the HTML description respond to taps; refreshConnector sets that text
        // later.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Fills the description, images and bottom bar; any failure there is reported through
        // adviseDataTreatment(false) rather than thrown.
        startDataLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Update gui in case the Health Connect status changed while the form was hidden
        if(mConnector != null && mConnector.healthconnect()) {
            setBottomBarButtons();
        }
    }

//*****************************************************************************//
//  ConnectorForm Lifecycle management                                              //
//*****************************************************************************//

    @Override
    protected void bindChildForm(View view) {
        //Text
        mTitleTextView = (AppCompatTextView) view.findViewById(R.id.title);
        mDescriptionTextView = (AppCompatTextView) view.findViewById(R.id.description);

        //Image
        mCompanyImageView = (ImageView) view.findViewById(R.id.company);
        mIconImageView = (ImageView) view.findViewById(R.id.icon);
        mConnectorImageView = (ImageView) view.findViewById(R.id.connector);

        //Company
        mCompanyImageView.getLayoutParams().width = Math.round(UIUtils.getScreenWidth() / 4.3f);
        // Square sizing: the width is the screen width divided by 4.3, rounded. On a 1080 px wide
        // screen that is 1080 / 4.3 = 251.16, so the image is 251 x 251.
        mCompanyImageView.getLayoutParams().height = mCompanyImageView.getLayoutParams().width;

        //Connector
        mConnectorImageView.getLayoutParams().width = mCompanyImageView.getLayoutParams().width;
        // The connector logo copies the company image size, so the two squares always match.
        mConnectorImageView.getLayoutParams().height = mConnectorImageView.getLayoutParams().width;

        //Icon
        mIconImageView.getLayoutParams().width = Math.round(UIUtils.getScreenWidth() / 6.0f);
        // The icon is smaller, a sixth of the screen width: a 1080 px screen gives 180 x 180.
        mIconImageView.getLayoutParams().height = mIconImageView.getLayoutParams().width;
    }



//*****************************************************************************//
//  ConnectorForm Data Management                                                          //
//*****************************************************************************//

    @Override
    protected void startDataLoading() {
        refreshConnector();
    }

    private void refreshConnector() {
        // Any exception in the steps below is logged, reported to Crashlytics and turned into
        // adviseDataTreatment(false), so the form reports a failed load instead of crashing.
        try {
            //Description
            mDescriptionTextView.setText(CompatUtils.fromHtml(mConnector.description));
            // The converted HTML is always set, but the view is hidden when the raw description is
            // null or empty.
            mDescriptionTextView.setVisibility(!TextUtils.isEmpty(mConnector.description) ? View.VISIBLE : View.GONE);

            //Images
            setImages(UIUtils.getLargeImageUrl(mConnector.images));
            // Loads the logged user's small picture with that user's placeholder, the fixed sync
            // drawable, and the connector's small logo with a default background as placeholder.
            GlideUtils.loadImage(getContext(), UIUtils.getSmallImageUrl(User.getLoggedUser().picture), User.getLoggedUser().getThumbnailPlaceHolderResId(), mCompanyImageView);
            GlideUtils.loadImage(getContext(), Integer.valueOf(R.drawable.ic_sync), mIconImageView);
            GlideUtils.loadImage(getContext(), UIUtils.getSmallImageUrl(mConnector.logo), R.drawable.default_background_small, mConnectorImageView);



            //Bottom bar
            setBottomBarButtons();

            // Reached only when every step above succeeded.
            adviseDataTreatment(true);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "refreshConnector() failed: ", e);
            CrashlyticsUtils.log(TAG, e);
            adviseDataTreatment(false);
        }
    }

    @Override
    protected void setBottomBarButtons() {
        // Clearing first lets onResume and the permission event call this repeatedly, so each call
        // rebuilds the bar rather than adding to it.
        clearBottomBarButtons();

        //Ebiody & Strava
        if(mConnector.ebiody() || mConnector.strava()) {
            // For these two kinds, the label and the action both follow the connected flag held in
            // mConnector. That flag comes from the bundle and is not updated anywhere in this
            // form.
            setBottomBarButton(R.id.bottom_bar_generic_button, getString(mConnector.connected ? R.string.disconnect : R.string.connect), v -> {
                if(mConnector.connected) {
                    disconnect();
                } else {
                    connect();
                }
            });
        }

        //Healthconnect
        else if(mConnector.healthconnect()) {
            // Health Connect state is read live from HealthConnect.isConnected rather than from
            // mConnector.connected, both for the label and again at click time. A connected state
            // shows Configure and leads to disconnect(), which opens Health Connect.
            setBottomBarButton(R.id.bottom_bar_generic_button, getString(HealthConnect.isConnected(getContext()) ? R.string.configure : R.string.connect), v -> {
                if(HealthConnect.isConnected(getContext())) {
                    disconnect();
                } else {
                    connect();
                }
            });
        }

        //AccuniQ
        else if(mConnector.accuniq()) {
            // AccuniQ always offers a scan. The second button, which posts an OpenUrlEvent for the
            // last report, appears only when lastReportUrl is non-empty.
            setBottomBarButton(R.id.bottom_bar_generic_button, getString(R.string.scan), v -> connect());
            if(!TextUtils.isEmpty(mConnector.lastReportUrl)) {
                setBottomBarButton(R.id.bottom_bar_generic2_button, getString(R.string.see_last_report), v -> EventBus.getDefault().post(new OpenUrlEvent(mConnector.lastReportUrl, mConnector.isExternalLink)));
            }
        }

        // Runs after every branch, including a connector of none of these kinds, where no button
        // was added.
        refreshBottomBarVisibility();
    }

    /**
     * Dispatches on connector kind in the same order as setBottomBarButtons; a kind that matches
     * none of the branches does nothing.
     */
    protected void connect() {

        //Ebiody
        if(mConnector.ebiody()) {
            // Without connectivity, only the error text is shown and no job is queued.
            if(NetworkUtils.isConnectivityAvailable()) {
                showWaitingPopup();
                // The job carries mUniqueId so the ConnectResultEvent handler below can tell this
                // form's results from those of other screens.
                MyApplication.getInstance().getJobManager().addJobInBackground(ConnectorJob.connect(mUniqueId, mConnector.id, mConnector.type));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
        //Healthconnect
        else if(mConnector.healthconnect()) {
            // When Health Connect is available, the inherited permission check runs; otherwise a
            // dialog offers to install it.
            if(HealthConnect.isAvailable(getContext())) {
                checkAccessHealthPerms();
            }
            else {
                AlertDialogFragment.Builder alertDialogFragmentBuilder = new AlertDialogFragment.Builder(getActivity());
                // The dialog is held through a WeakReference, so this field does not keep it alive
                // after it is gone.
                mCurrentDialogFragment = new WeakReference<>(alertDialogFragmentBuilder.setContent(getString(R.string.health_connect_unsupported))
                        .setPositiveButtonText(getString(R.string.install))
                        .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                        .setNegativeButtonText(getString(R.string.cancel))
                        .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                            @Override
                            public void onNegativeClick() {
                            }

                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onPositiveClick() {
                                // Install opens Health Connect from this fragment; the cancel and
                                // negative buttons do nothing.
                                HealthConnect.openHealthConnect(ConnectorForm.this, getContext());
                            }
                        })
                        .create());
            }
        }
        //AccuniQ
        else if(mConnector.accuniq()) {
            // The scan request carries ScanType.SCALE and mUniqueId, which the CodeReaderEvent
            // handler checks before it acts on the barcode.
            UIUtils.startActivityFade(ConnectorForm.this, CodeReaderActivity.newInstance(CodeReaderActivity.createBundle(CodeReaderActivity.ScanType.SCALE, mUniqueId)));
        }
    }
    /**
     * For Health Connect nothing is disconnected here; its app is opened instead. Every other kind
     * first gets a confirmation dialog that names the connector.
     */
    private void disconnect() {
        //Healthconnect
        if(mConnector.healthconnect()) {
            HealthConnect.openHealthConnect(ConnectorForm.this, getContext());
        } else {
            AlertDialogFragment.Builder alertDialogFragmentBuilder = new AlertDialogFragment.Builder(getActivity());
            mCurrentDialogFragment = new WeakReference<>(alertDialogFragmentBuilder.setContent(getString(R.string.disconnection_confirmation, mConnector.name))
                    .setTitle(getString(R.string.disconnection))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .setPositiveButtonTextColor(ContextCompat.getColor(getContext(), R.color.red))
                    .setPositiveButtonText(getString(R.string.disconnect))
                    .setOnActionDialogSelectedListener(new AlertDialogFragment.OnActionDialogSelectedListener() {
                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onCancelClick() {
                        }

                        @Override
                        public void onPositiveClick() {
                            // Only Ebiody queues a disconnect job here, gated on connectivity and
                            // tagged with mUniqueId like the connect job.
                            if(mConnector.ebiody()) {
                                if(NetworkUtils.isConnectivityAvailable()) {
                                    showWaitingPopup();
                                    MyApplication.getInstance().getJobManager().addJobInBackground(ConnectorJob.disconnect(mUniqueId, mConnector.id, mConnector.type));
                                } else {
                                    showErrorMessage(getString(R.string.no_internet_connection_subtitle));
                                }
                            } else if(mConnector.healthconnect()) {
                                if(HealthConnect.isAvailable(getContext())) {
                                    HealthConnect.getInstance(getContext()).disconnect(getActivity(), false);
                                    showTipMessage(getString(R.string.disconnection_successful));
                                }
                                exit();
                            }
                        }
                    })
                    .create());
        }
    }



//*****************************************************************************//
//  Health permissions treatment                                                           //
//*****************************************************************************//

    @Override
    protected void doAccessHealthTreatment(boolean isPermissionSuccess) {
        // If permission is denied, the form only logs. If it is granted, the steps run in order:
        // connect, save the session, queue the server-side connect job, start polling, and exit.
        if(isPermissionSuccess) {
            if(HealthConnect.isAvailable(getContext())) {
                // When connect returns false, the form stays open and shows a sync error, and no
                // job is queued.
                if (HealthConnect.getInstance(getContext()).connect(getActivity())) {
                    HealthConnect.getInstance(getContext()).saveLoggedUserSession(getContext());
                    // Unlike the Ebiody path, this job is queued without a connectivity check.
                    MyApplication.getInstance().getJobManager().addJobInBackground(ConnectorJob.connect(mUniqueId, mConnector.id, mConnector.type));
                    HealthConnect.poll(getActivity(),true);
                    LogUtils.LOGD(TAG, "Health Connect connection == successful");
                    exit();
                 }
                else{
                    LogUtils.LOGE(TAG, "Health Connect.getInstance() == null");
                    showTipMessage(getString(R.string.health_connect_sync_error));
                }
            }
            else{
                LogUtils.LOGE(TAG, "Health Connect.isActivated() == false");
                showTipMessage(getString(R.string.health_connect_sync_error));
                }

        } else{
            LogUtils.LOGD(TAG, "isPermissionSuccess=" + isPermissionSuccess);
        }
    }

//*****************************************************************************//
//  Events Management                                                                  //
//*****************************************************************************//

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeHealthConnectPermissionsEvent event) {
        LogUtils.LOGD(TAG, "ChangeHealthConnectPermissionsEvent() received");
        // Rebuilds the buttons so the Health Connect label matches the new permission state.
        setBottomBarButtons();
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CodeReaderEvent event) {
        LogUtils.LOGD(TAG, "BarcodeEvent received.");
        // Acts only on scale scans started by this form, since the code reader was given mUniqueId
        // as its source.
        if(event.mScanType == CodeReaderActivity.ScanType.SCALE && event.mUniqueIdSrc == mUniqueId) {
            if(NetworkUtils.isConnectivityAvailable()) {
                showWaitingPopup();
                // Sends the scanned barcode content and the connector id as a string; the outcome
                // returns as GetAccuniqReportEvent.
                MyApplication.getInstance().getJobManager().addJobInBackground(ConnectorJob.getAccuniqReport(mUniqueId, event.mBarcode.content, Long.toString(mConnector.id)));
            } else {
                showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorsUpdatedEvent event) {
        LogUtils.LOGD(TAG, "ConnectorsUpdatedEvent() received");
        // Any connectors update closes the form, whichever screen caused it.
        exit();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorJob.GetAccuniqReportEvent event) {
        LogUtils.LOGD(TAG, "GetAccuniqReportEvent received #");

        // The mUniqueId match ignores report results from jobs queued by other screens.
        if(mConnector != null && mUniqueId == event.mUniqueId) {
            destroyCurrentDialog();

            // A report counts as usable only when the job succeeded, a response exists and its url
            // is non-empty. Otherwise the job's error message is shown and the form stays open.
            if(!event.mIsSuccessful || event.mResponse == null || TextUtils.isEmpty(event.mResponse.url)) {
                showTipMessage(event.mErrorMessage);
            } else {
                EventBus.getDefault().post(new OpenUrlEvent(event.mResponse.url, mConnector.isExternalLink));
                exit();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorJob.ConnectResultEvent event) {
        LogUtils.LOGD(TAG, "ConnectResultEvent received #");

        if(mConnector != null && mUniqueId == event.mUniqueId) {
            destroyCurrentDialog();

            if(event.mIsSuccessful) {
                // After a successful Ebiody connect, the connector url is posted for opening,
                // together with isExternalLink, before the form closes.
                if(mConnector.ebiody()) {
                    EventBus.getDefault().post(new OpenUrlEvent(mConnector.url, mConnector.isExternalLink));
                }
                exit();
            } else {
                showTipMessage(event.mErrorMessage);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorJob.DisconnectResultEvent event) {
        LogUtils.LOGD(TAG, "DisconnectResultEvent received #");

        // Same filter as the connect result: only disconnect jobs tagged with this form's
        // mUniqueId are handled.
        if(mConnector != null && mUniqueId == event.mUniqueId) {
            destroyCurrentDialog();

            if(event.mIsSuccessful) {
                exit();
            } else {
                showTipMessage(event.mErrorMessage);
            }
        }
    }


}
