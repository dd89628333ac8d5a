/*
 * Shortens tagged text for display and appends a "more" marker when the text is too long. Text
 * arrives through setTagsText or the overridden setText. Unless expand mode is on,
 * adjustEllipsizeTextEnd picks a cut point, first at the Nth newline and then at a break after the
 * character limit. setupEllipsize then writes the cut text and appends the styled marker. In FULL
 * mode, when a listener is set, the marker is also a clickable link.
 */
package com.nornetia.ui.widget.mention;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.ui.widget.mention.tag.StringTag;
import com.nornetia.util.StringUtils;

import java.util.List;

public class MentionsEllipsizeTextView extends ExtendMentionsEditText
{
    /**
     * Matches a '#' at the start, after whitespace, or after any punctuation except '/'. Group 1
     * holds the hashtag itself: letters, digits, '-' and '_'.
     */
    public static final String REGEX_HASHTAG = "(?:^|\\s|[\\p{Punct}&&[^/]])(#[\\p{L}0-9-_]+)";

    /**
     * A space only counts as a cut point if more than this many characters follow it, so a cut
     * never leaves just a short tail hidden; a newline always counts.
     */
    private static final int THRESHOLD = 15;
    private static final String DEFAULT_CONDENSED_ELLIPSIZE_TEXT = "...";
    private static final String DEFAULT_FULL_ELLIPSIZE_TEXT = "... more";

    private int mMaxCharacters;
    private int mMaxCrDetection;
    private EllipsizeType mEllipsizeType;
    private CharSequence            mMoreText;
    private final int               mMoreTextColor;
    private MentionsEllipsizeTextView.OnMoreListener mOnMoreListener;
    /**
     * When true, setText skips ellipsizing completely.
     */
    private boolean                 mIsExpandMode;


    public MentionsEllipsizeTextView(Context context) {
        this(context, null);
    }

    public MentionsEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mMaxCharacters = Integer.MAX_VALUE;
        mMaxCrDetection = Integer.MAX_VALUE;
        mEllipsizeType = EllipsizeType.FULL;
        // This runs before mMoreText gets its default, because the default text depends on the
        // ellipsize type read here.
        treatAttributes(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MentionsEllipsizeTextView);
        mMoreText = a.getText(R.styleable.MentionsEllipsizeTextView_ellipsize_text);
        mMoreTextColor = ContextCompat.getColor(context, R.color.item_exercise_requirements);

        if (mMoreText == null)
            mMoreText = (this.mEllipsizeType == EllipsizeType.FULL)
                            ? DEFAULT_FULL_ELLIPSIZE_TEXT
                            : DEFAULT_CONDENSED_ELLIPSIZE_TEXT;
        a.recycle();

        setFocusable(false); // To Remove caret
    }

    public interface OnMoreListener {
        void onMoreClickListner(MentionsEllipsizeTextView textView);
    }

    public enum EllipsizeType {

        FULL(0), CONDENSED(1);

        private final int value;

        EllipsizeType(int value) {
            this.value = value;
        }

        private int getValue() {
            return value;
        }

        /**
         * Maps 0 to FULL and 1 to CONDENSED; any other value falls back to FULL.
         */
        static EllipsizeType fromInteger(int value) {
            for (EllipsizeType type : values())
                if (type.getValue() == value)
                    return type;

            return FULL;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Ellipsize Methods
    ///////////////////////////////////////////////////////////////////////////

    private void treatAttributes(Context context, AttributeSet attrs) {

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MentionsEllipsizeTextView);

        final int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.MentionsEllipsizeTextView_ellipsizeType)
                mEllipsizeType = EllipsizeType.fromInteger(a.getInt(attr, 0));
        }
        a.recycle();
    }

    private void setupEllipsize(String textToDisplay, List<StringTag> list) {

        // Append the ellipsize span string to the end of the text
        SpannableString spanableInfo = new SpannableString(mMoreText);

        // The click span is only added in FULL mode with a listener already set, so
        // setOnMoreListener has to be called before the text is set for the marker to be
        // clickable.
        if (mEllipsizeType == EllipsizeType.FULL && mOnMoreListener != null) {
            spanableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    mOnMoreListener.onMoreClickListner(MentionsEllipsizeTextView.this);
                    // This only raises the character limit and does not redraw. Any newline limit
                    // still applies the next time text is set.
                    setMaxCharacters(Integer.MAX_VALUE);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(mMoreTextColor);
                }
            }, 0, spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The text appearance style goes on the marker in both modes, whether or not it is
        // clickable.
        spanableInfo.setSpan(new TextAppearanceSpan(getContext(), R.style.ItemNewsFeedShowFullText), 0, spanableInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(textToDisplay);
        append(spanableInfo);
    }


    @Override
    protected void setText(String text, List<StringTag> list ,boolean append) {
        // The tag list is only used on the ellipsizing path; expand mode calls setText(text) with
        // the plain string.
        if (!mIsExpandMode) {
            adjustEllipsizeTextEnd(text, list);
        } else
            setText(text);
    }

    public void setTagsText(String text,boolean isExpand,boolean append) {
        // The overridden setText reads mIsExpandMode, so the flag is stored before delegating.
        mIsExpandMode = isExpand;
        setTagsText(text,append);
    }

    public void setOnMoreListener(MentionsEllipsizeTextView.OnMoreListener onMoreListener) {
        mOnMoreListener =  onMoreListener;
    }

    public void setMaxCharacters(int maxCharacters) {
        mMaxCharacters = maxCharacters;
    }

    public void setMaxCrDetection(int maxCrDetection) {
        mMaxCrDetection = maxCrDetection;
    }

    private boolean isExceedMaxCharacters(String text) {
        return text.length() > mMaxCharacters;
    }

    /**
     * The newline rule is tried first, then the character rule, and if neither finds a cut the
     * whole text is shown. Example with mMaxCharacters 100 and a 110-character text: a space at
     * index 100 is skipped because 100 + 15 is not below 110. A newline at 105 is taken, giving
     * substring(0, 105) plus the marker.
     */
    private void adjustEllipsizeTextEnd(String textToDisplay, List<StringTag> list) {

        // Check the CR
        if (mMaxCrDetection != Integer.MAX_VALUE) {
            int nbCRIntoText = StringUtils.getNbCrIntoText(textToDisplay);
            if (nbCRIntoText >= mMaxCrDetection) {
                int index = StringUtils.ordinalIndexOf(textToDisplay, "\n", mMaxCrDetection);
                // The newline cut is only used when it falls within the character limit; otherwise
                // the character rule decides.
                if (index != -1 && index <= mMaxCharacters) {
                    setupEllipsize(textToDisplay.substring(0, Math.min(index , textToDisplay.length() - 1)),list);
                    return;
                }
            }
        }

        if (isExceedMaxCharacters(textToDisplay)) {

            // Go through sentence to find first space/endLine after max characters
            int length = textToDisplay.length();
            for (int idx = mMaxCharacters; idx < length; idx++) {
                if (textToDisplay.charAt(idx) == '\n' ||
                        (textToDisplay.charAt(idx) == ' ' && idx + THRESHOLD < length)) {
                    int indexOfTag = isIndexIntoTag(idx, list);
                    // isIndexIntoTag returns idx unchanged only when idx is not strictly inside a
                    // tag, so cuts never split a mention or link.
                    if (indexOfTag == idx) {
                        setupEllipsize(textToDisplay.substring(0, Math.min(idx, length - 1)),list);
                        return;
                    }
                }
            }
        }
        super.setText(textToDisplay);
    }

    /**
     * Returns the tag's end when index lies strictly between a tag's start and end, and otherwise
     * returns index itself. The first matching tag in list order wins.
     */
    private int isIndexIntoTag(int index, List<StringTag> list) {

        for (StringTag tagElement : list) {
            if (index > tagElement.mStart && index < tagElement.mEnd)
                return tagElement.mEnd;
        }
        return index;
    }
}
