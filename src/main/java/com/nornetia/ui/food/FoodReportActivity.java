/*
 * Collects a report about one food and queues it as a background job. The food's id and name
 * arrive as intent extras built by newInstance. The validate menu item calls send, which builds a
 * FoodReport from the three check boxes and the trimmed text and refuses an empty one. mIsSending
 * then stays true until onEvent receives the job's result for the same food id. Success shows a
 * message and closes the screen; failure shows a message and leaves the form as it was, so the
 * user can send again.
 */
package com.nornetia.ui.food;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.nutrition.FoodJob;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodReport;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen reporting what is wrong with a food: its name, its nutrition values, or that it does not
 * match the search, with an optional free text. The screen closes once the server took the report.
 */
public class FoodReportActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(FoodReportActivity.class);

    /**
     * Extras keys shared by newInstance and onCreate; both sides must use the same strings.
     */
    private static final String BUNDLE_KEY_FOOD_ID = "food_id";
    private static final String BUNDLE_KEY_FOOD_NAME = "food_name";

    private final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    private AppCompatCheckBox mNameCheckBox;
    private AppCompatCheckBox mNutrientsCheckBox;
    private AppCompatCheckBox mSearchCheckBox;
    private AppCompatEditText mInfoEditText;

    private long mFoodId;
    private boolean mIsSending;

    public static Intent newInstance(Food food) {
        Intent intent = new Intent(MyApplication.getInstance(), FoodReportActivity.class);
        intent.putExtra(BUNDLE_KEY_FOOD_ID, food.id);
        intent.putExtra(BUNDLE_KEY_FOOD_NAME, food.name);
        return intent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_food_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives -1, and results are matched against this id in onEvent.
        mFoodId = getIntent().getLongExtra(BUNDLE_KEY_FOOD_ID, -1);

        addBackActionToolbar(v -> exit());
        setTitle(getString(R.string.food_report_title));

        ((AppCompatTextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(BUNDLE_KEY_FOOD_NAME));
        mNameCheckBox = findViewById(R.id.report_name);
        mNutrientsCheckBox = findViewById(R.id.report_nutrients);
        mSearchCheckBox = findViewById(R.id.report_search);
        mInfoEditText = findViewById(R.id.report_info);
    }

    private void send() {
        FoodReport report = new FoodReport();
        report.name = mNameCheckBox.isChecked();
        report.nutrients = mNutrientsCheckBox.isChecked();
        report.search = mSearchCheckBox.isChecked();
        // Text made only of spaces trims to "" and so counts as no text.
        String info = mInfoEditText.getText() != null ? mInfoEditText.getText().toString().trim() : "";
        report.info = TextUtils.isEmpty(info) ? null : StringUtils.formatFoodReport(info);

        // Example: no box checked and blank text gives the tip and no job, while checking one box
        // alone is enough to send.
        if (!report.name && !report.nutrients && !report.search && report.info == null) {
            showTipMessage(getString(R.string.food_report_empty));
            return;
        }

        // Set before queuing so that a second tap on validate is ignored until the result arrives.
        mIsSending = true;
        UIUtils.hideKeyboard(this);
        MyApplication.getInstance().getJobManager().addJobInBackground(FoodJob.reportFood(mFoodId, report));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FoodJob.ReportFoodEvent event) {
        // Results for another food, or arriving when no send is pending, are ignored.
        if (event.mFoodId != mFoodId || !mIsSending) {
            return;
        }
        // Cleared on both outcomes so that validate works again after a failure.
        mIsSending = false;
        if (event.mIsSuccessful) {
            showTipMessage(getString(R.string.content_report_sent_successful));
            exit();
        } else {
            showTipMessage(getString(R.string.content_report_sent_failed));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recurrence, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_validate) {
            // Both the click filter and the pending flag must allow it; a tap while a report is in
            // flight does nothing but is still consumed.
            if (mMultiClicksFilter.isClickEnable() && !mIsSending) {
                send();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
