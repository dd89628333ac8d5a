/*
 * Report dialog that shows one row per reason value, with the kind of reason picked by ReportType.
 * The Builder sets the title and the type; setReportType stores the type, clears the set of values
 * already shown and loads the matching reason values into the list. When rows are built, addItem
 * drops repeated values and values with no matching reason, and fills each row's bold title, plus
 * a description for content reasons.
 */
package com.nornetia.ui.dialog;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.ContentReportReason;
import com.nornetia.model.newsfeed.AdsHidingReason;
import com.nornetia.model.newsfeed.BrandHidingReason;
import com.nornetia.ui.widget.IconView;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the reasons for reporting (or hiding) a content; the chosen reason's value is reported.
 */
public class ContentReportDialogFragment extends ListDialogFragment {

    public enum ReportType {
        CONTENT,
        ADS,
        VIDEO_CLASS,
        ADS_HIDING,
        BRAND_HIDING
    }

    /**
     * Defaults to CONTENT. ADS and VIDEO_CLASS rows are rendered through ContentReportReason just
     * like CONTENT; only the values list they pass to toArray differs.
     */
    private ReportType mReportType = ReportType.CONTENT;
    /**
     * Values that already have a row; cleared whenever the type changes, so each new list starts
     * empty.
     */
    private final Set<Integer> mValuesShown = new HashSet<>();

    @Override
    protected View addItem(LayoutInflater inflater, ListItem listItem) {
        // A reason is listed once, even if the values list repeats it
        if (!mValuesShown.add(listItem.mValue)) {
            // Null is returned both for a repeated value and, further down, for a value no reason
            // matches.
            return null;
        }

        // Inflated with no parent, so the layout params of the row's root element are not applied.
        View itemView = inflater.inflate(R.layout.item_dialog_multilines, null);

        IconView iconView = itemView.findViewById(R.id.icon);
        AppCompatTextView title = itemView.findViewById(R.id.title);
        AppCompatTextView description = itemView.findViewById(R.id.description);

        // These rows carry no icon.
        iconView.setVisibility(View.GONE);
        title.setTypeface(null, Typeface.BOLD);

        String titleText = null;
        String descText = null;
        // ADS_HIDING and BRAND_HIDING map the value through their own enums and give no
        // description; every other type goes through ContentReportReason, which gives a title and
        // a description.
        switch (mReportType) {
            case ADS_HIDING: {
                AdsHidingReason reason = AdsHidingReason.fromInteger(listItem.mValue);
                titleText = reason != null ? reason.toString() : null;
                break;
            }
            case BRAND_HIDING: {
                BrandHidingReason reason = BrandHidingReason.fromInteger(listItem.mValue);
                titleText = reason != null ? reason.toString() : null;
                break;
            }
            default: {
                ContentReportReason reason = ContentReportReason.fromInteger(listItem.mValue);
                if (reason != null) {
                    titleText = reason.toString();
                    descText = reason.toDescString();
                }
                break;
            }
        }

        // A value that fromInteger does not know gets no row; it stays in mValuesShown all the
        // same.
        if (titleText == null) {
            return null;
        }

        title.setText(titleText);
        description.setText(descText);
        // The description view collapses when the reason has none, leaving the title alone in the
        // row.
        description.setVisibility(descText == null ? View.GONE : View.VISIBLE);

        return itemView;
    }

    private void setReportType(ReportType reportType) {
        mReportType = reportType;
        // Cleared before setItems, so values from an earlier type cannot hide rows of the new one.
        mValuesShown.clear();

        switch (reportType) {
            case ADS_HIDING:
                setItems(AdsHidingReason.toArray());
                break;
            case BRAND_HIDING:
                setItems(BrandHidingReason.toArray());
                break;
            default:
                setItems(ContentReportReason.toArray(reportType));
                break;
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            // Default builder: content reports, titled with the content_report string.
            this(activity, activity.getString(R.string.content_report), ReportType.CONTENT);
        }

        public Builder(FragmentActivity activity, String title, ReportType reportType) {
            super(activity);

            setTitle(title);
            // getDialog casts mDialog, which createDialogInstance made as a
            // ContentReportDialogFragment.
            getDialog().setReportType(reportType);
        }

        @Override
        protected ContentReportDialogFragment getDialog() {
            return (ContentReportDialogFragment) mDialog;
        }

        @Override
        protected ContentReportDialogFragment createDialogInstance() {
            return new ContentReportDialogFragment();
        }
    }
}
