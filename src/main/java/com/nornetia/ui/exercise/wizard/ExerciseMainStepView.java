/*
 * Shows and edits the name, the video link and two images of an exercise as one wizard step, and
 * reports image and video actions to the hosting activity. setExercise fills the fields; images
 * picked or edited later come back through setImage1 and setImage2, which show a local file. Image
 * taps, deletions and the play button call the listener, and a deletion also resets the image to
 * its placeholder at once. The step is valid when the formatted name is not empty.
 */
package com.nornetia.ui.exercise.wizard;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.nornetia.R;
import com.nornetia.model.exercise.Exercise;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.ui.util.GlideUtils;
import com.nornetia.ui.widget.wizard.item.ItemWizardEditTextView;
import com.nornetia.ui.widget.wizard.step.WizardBaseStepView;
import com.nornetia.ui.wizard.WizardActivity;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.io.File;

/**
 * First step of the exercise wizard: name, video link (of the logged user's gender) and the two
 * images of the exercise.
 */
public class ExerciseMainStepView extends WizardBaseStepView {

    /**
     * Enforced by a length filter on the name field, so input beyond 60 characters is cut off as
     * it is typed or pasted.
     */
    private static final int MAX_NAME_LENGTH = 60;

    public interface OnExerciseMainInformationListener {
        void onUpdateImage1();

        void onDeleteImage1();

        void onUpdateImage2();

        void onDeleteImage2();

        void onShowVideo(String url);
    }

    private OnExerciseMainInformationListener mListener;
    private ItemWizardEditTextView mNameEditText;
    private ItemWizardEditTextView mVideoEditText;
    private AppCompatImageView mImage1View;
    private AppCompatImageView mImage2View;
    private View mDeleteImage1Button;
    private View mDeleteImage2Button;

    public ExerciseMainStepView(Context context) {
        super(context);
    }

    public ExerciseMainStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExerciseMainStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();

        // The hosting activity implements the listener.
        mListener = (OnExerciseMainInformationListener) getContext();
        mNameEditText = findViewById(R.id.name);
        mVideoEditText = findViewById(R.id.video);
        mImage1View = findViewById(R.id.image1);
        mImage2View = findViewById(R.id.image2);
        mDeleteImage1Button = findViewById(R.id.delete_image1);
        mDeleteImage2Button = findViewById(R.id.delete_image2);

        mNameEditText.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});

        mImage1View.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onUpdateImage1();
            }
        });
        mImage2View.setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                mListener.onUpdateImage2();
            }
        });
        // Deletions do not go through the multi-click filter; the listener is told first, then the
        // view drops the image and hides its own delete button.
        mDeleteImage1Button.setOnClickListener(v -> {
            mListener.onDeleteImage1();
            clearImage(mImage1View, mDeleteImage1Button);
        });
        mDeleteImage2Button.setOnClickListener(v -> {
            mListener.onDeleteImage2();
            clearImage(mImage2View, mDeleteImage2Button);
        });
        findViewById(R.id.play_video).setOnClickListener(v -> {
            if (mMultiClicksFilter.isClickEnable()) {
                // The link as currently typed, trimmed, is what gets played.
                mListener.onShowVideo(getVideo1());
            }
        });
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.wizard_exercise_main_step_view;
    }

    @Override
    protected WizardActivity.WizardAppearanceType getWizardType() {
        return WizardActivity.WizardAppearanceType.VERSION_2;
    }

    /**
     * Fills the fields from the exercise; its first and second images come from the exercise's
     * images.
     */
    public void setExercise(Exercise exercise, boolean isUpdating) {
        mNameEditText.setValue(exercise.name);
        // Any gender other than MALE, including an unset one, shows the female video link.
        mVideoEditText.setValue(User.getLoggedUserGender() == Gender.MALE ? exercise.maleVideo : exercise.femaleVideo);
        if (exercise.images != null && exercise.images.size() > 0) {
            // The exercise's stored images feed only the first slot, through the large-image URL;
            // the second slot always starts from its placeholder.
            GlideUtils.loadImage(getContext(), UIUtils.getLargeImageUrl(exercise.images), mImage1View);
            mDeleteImage1Button.setVisibility(VISIBLE);
        } else {
            clearImage(mImage1View, mDeleteImage1Button);
        }
        clearImage(mImage2View, mDeleteImage2Button);
        // Editor outputs are applied after the stored images, so a local file replaces what was
        // loaded above, while an empty output path leaves the slot as it was.
        if (exercise.photoEditor1 != null) {
            setImage1(exercise.photoEditor1.outputFilePath);
        }
        if (exercise.photoEditor2 != null) {
            setImage2(exercise.photoEditor2.outputFilePath);
        }
    }

    public String getName() {
        // The raw text goes through formatExerciseName, and validation checks this formatted
        // result rather than the raw field.
        return StringUtils.formatExerciseName(mNameEditText.getValue());
    }

    public String getVideo1() {
        String video = mVideoEditText.getValue();
        // Surrounding spaces are removed, and a null value stays null.
        return video != null ? video.trim() : null;
    }

    /**
     * Shows the picture taken or chosen for the first image.
     */
    public void setImage1(String path) {
        showImage(path, mImage1View, mDeleteImage1Button);
    }

    public void setImage2(String path) {
        showImage(path, mImage2View, mDeleteImage2Button);
    }

    private void showImage(String path, AppCompatImageView imageView, View deleteButton) {
        // A null or empty path changes nothing, keeping the previous picture and delete button
        // state.
        if (!TextUtils.isEmpty(path)) {
            GlideUtils.loadImage(getContext(), new File(path), imageView);
            deleteButton.setVisibility(VISIBLE);
        }
    }

    private void clearImage(AppCompatImageView imageView, View deleteButton) {
        // Resets the slot to the placeholder and hides its delete button; used on delete and for
        // empty slots in setExercise.
        imageView.setImageResource(R.drawable.wizard_exercise_image_placeholder);
        deleteButton.setVisibility(GONE);
    }

    @Override
    public boolean isValidStep() {
        return !TextUtils.isEmpty(getName());
    }

    @Override
    public String getValidationErrorMessage() {
        // Returns null when valid, otherwise the invalid-name message.
        return isValidStep() ? null : getContext().getString(R.string.invalid_name);
    }
}
