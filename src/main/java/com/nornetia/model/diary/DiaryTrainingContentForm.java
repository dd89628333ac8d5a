/*
 * Adapts a FormPreview into a diary day entry: its title is the inherited name, and parceling and
 * copying are left entirely to FormPreview.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.form.FormPreview;

public class DiaryTrainingContentForm extends FormPreview implements DiaryDayContent {

    /**
     * Hides DiaryDayContent.TYPE for references typed as this class.
     */
    public static final String TYPE = "form_simplified";

    @Override
    public String getTitle() {
        return name;
    }

    public DiaryTrainingContentForm() {

    }

    public DiaryTrainingContentForm(DiaryTrainingContentForm form) {
        super(form);
    }

    public DiaryTrainingContentForm(Parcel in) {
        super(in);
    }

    /**
     * Adds no fields of its own, so it only forwards to the superclass; any field added here must
     * be written after super and read after super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryTrainingContentForm> CREATOR = new Parcelable.Creator<DiaryTrainingContentForm>() {
        public DiaryTrainingContentForm createFromParcel(Parcel in) {
            return new DiaryTrainingContentForm(in);
        }

        public DiaryTrainingContentForm[] newArray(int size) {
            return new DiaryTrainingContentForm[size];
        }
    };
}
