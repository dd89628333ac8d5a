package com.nornetia.ui.photo;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.Identification;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;

/**
 * The user's identification card for a club: the user's and the club's names and the QR code the
 * club scans at the entrance. The code is asked for again when it expires.
 */
public class IdentificationCardActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(IdentificationCardActivity.class);

    private static final String BUNDLE_KEY_CLUB = "club";

    private ClubPreview mClub;
    private ImageView mQrCodeView;
    private View mProgressView;
    private final Handler mRefreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRefreshRunnable = this::loadIdentification;

    public static Bundle createBundle(ClubPreview club) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(BUNDLE_KEY_CLUB, ParcelableUtils.marshall(club));
        return bundle;
    }

    public static Intent newInstance(Bundle args) {
        Intent intent = new Intent(MyApplication.getInstance(), IdentificationCardActivity.class);
        intent.putExtras(args);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_identification_card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClub = ParcelableUtils.unmarshall(getIntent().getByteArrayExtra(BUNDLE_KEY_CLUB), ClubPreview.CREATOR);

        addBackActionToolbar(R.drawable.ic_close_tb, v -> exit());
        setTitle(getString(R.string.identification_card_title));

        ((AppCompatTextView) findViewById(R.id.identification_user_name)).setText(User.getLoggedUser().getAuthorFullName());
        ((AppCompatTextView) findViewById(R.id.identification_club_name)).setText(mClub.name);
        mQrCodeView = findViewById(R.id.identification_qrcode);
        mProgressView = findViewById(R.id.identification_progress);

        loadIdentification();
    }

    @Override
    protected void onDestroy() {
        mRefreshHandler.removeCallbacks(mRefreshRunnable);
        super.onDestroy();
    }

    private void loadIdentification() {
        mProgressView.setVisibility(View.VISIBLE);
        getWebServicesModule().provideRestApiClub().getQRCodeIdentification(new RestApiClub.OnGetQRCodeIdentificationListener() {
            @Override
            public void onResult(Identification identification) {
                if (isFinishing() || identification == null) {
                    return;
                }
                LOGD(TAG, "Successful to getQRCodeIdentification() #" + mClub.id);
                mProgressView.setVisibility(View.GONE);
                GlideUtils.loadImage(IdentificationCardActivity.this, identification.qrcode, mQrCodeView);
                // A code that expires is renewed when it does, in seconds.
                long expiresIn = HelpUtils.toLong(identification.expiresIn);
                if (expiresIn > 0) {
                    mRefreshHandler.removeCallbacks(mRefreshRunnable);
                    mRefreshHandler.postDelayed(mRefreshRunnable, expiresIn * 1000L);
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                LOGE(TAG, "Failed to getQRCodeIdentification() #" + mClub.id + " " + exception.toString(), exception);
                if (!isFinishing()) {
                    mProgressView.setVisibility(View.GONE);
                    showTipMessage(exception, getString(R.string.generic_error));
                }
            }
        }, mClub.id);
    }
}
