/*
 * Builds one styled text block that lists nutrients. refreshNutrients clears the view, then
 * appends groups headed by the CARB, PROT and FAT entries and an "others" string, followed by
 * mineral and vitamin sections, in that fixed order. Titles and subtitles are preceded by a blank
 * line and plain entries by a line break, except at the very start. Each entry is appended as a
 * SpannableString whose name part and value part get opposite LineOverlapSpans, and the value part
 * is also aligned to the opposite side.
 */
package com.nornetia.ui.widget.text;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.nutrition.BasicNutrient;
import com.nornetia.model.nutrition.NutrientType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.ui.widget.span.LineOverlapSpan;

public class NutrientsList_old extends AppCompatTextView {
    public NutrientsList_old(Context context) {
        super(context);
    }

    public NutrientsList_old(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NutrientsList_old(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void refreshNutrients(Nutrients nutrients) {
        // Clearing first makes length() zero, so the first subtitle gets no leading blank line.
        super.setText(null);

        setSubTitle(nutrients.getNutrient(NutrientType.CARB));
        setText(nutrients.getNutrient(NutrientType.TDF));
        setText(nutrients.getNutrient(NutrientType.TSUG));

        setSubTitle(nutrients.getNutrient(NutrientType.PROT));

        setSubTitle(nutrients.getNutrient(NutrientType.FAT));
        setText(nutrients.getNutrient(NutrientType.TSAT));
        setText(nutrients.getNutrient(NutrientType.MUFA));
        setText(nutrients.getNutrient(NutrientType.PUFA));

        setSubTitle(getContext().getString(R.string.others));
        setText(nutrients.getNutrient(NutrientType.CHOL));
        setText(nutrients.getNutrient(NutrientType.NACL));
        setText(nutrients.getNutrient(NutrientType.NA));

        setTitle(getContext().getString(R.string.food_minerals));
        for (BasicNutrient basicNutrient : nutrients.minerals) {
            setText(basicNutrient);
        }

        setTitle(getContext().getString(R.string.food_vitamins));
        for (BasicNutrient basicNutrient : nutrients.vitamins) {
            setText(basicNutrient);
        }
    }

    private void setTitle(String text) {
        if (length() > 0) {
            append("\n\n");
        }
        // Passing the full length as nameLength adds no alignment or overlap spans, so a title
        // carries only its text appearance.
        setText(text, text.length(), R.style.SliceNutrientsTitle);
    }

    private void setSubTitle(BasicNutrient basicNutrient) {
        if (length() > 0) {
            append("\n\n");
        }
        setText(basicNutrient, R.style.SliceNutrientsSubTitle);
    }

    private void setSubTitle(String text) {
        if (length() > 0) {
            append("\n\n");
        }
        setText(text, text.length(), R.style.SliceNutrientsSubTitle);
    }

    private void setText(BasicNutrient basicNutrient) {
        if (length() > 0) {
            append("\n");
        }
        setText(basicNutrient, R.style.SliceNutrientsText);
    }

    private void setText(BasicNutrient basicNutrient, int textStyle) {
        // The name and the computed value are joined by a newline. The name length marks where the
        // value part, including that newline, begins.
        setText(basicNutrient.name + "\n" + basicNutrient.computed, basicNutrient.name.length(), textStyle);
    }

    private void setText(String text, int nameLength, int textStyle) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new TextAppearanceSpan(getContext(), textStyle), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For example, name "Iron" and value "2 mg" give "Iron\n2 mg" of length 9. Span 4..9 is
        // aligned opposite and overlap-adjusted upward, and span 0..4 gets the left overlap
        // adjustment.
        if (text.length() > nameLength) {
            spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), nameLength, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LineOverlapSpan(true), nameLength, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new LineOverlapSpan(false), 0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        append(spannableString);
    }

}
