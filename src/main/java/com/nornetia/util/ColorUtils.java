/*
 * Recolours widgets and drawables with colours from the remote setup, and offers colour math
 * helpers. The recolouring methods follow one pattern. They read the remote "main" colour, and if
 * it is defined, they replace only the places that still hold the embedded accent colour resource.
 * Those places can be tints, strokes, text or drawable fills, and the remote colour goes through
 * HelpUtils.toColor. The private setColor helpers walk drawable types, including state-list
 * children, to reach fills and strokes. Contrast checks compare a colour with a second colour,
 * usually white, and switch to the text_9_color resource when the ratio falls below 1.5. The
 * embedded accent is read once and cached in static fields shared by every method.
 */
package com.nornetia.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.setup.Color;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.ui.widget.BaseFloatingActionMenu;
import com.nornetia.ui.widget.BaseLinearLayout;
import com.nornetia.ui.widget.BaseMaterialButton;
import com.nornetia.ui.widget.BasePlusMinusMaterialButton;
import com.nornetia.ui.widget.BaseProgressWheel;
import com.nornetia.ui.widget.BaseSwitchButton;
import com.nornetia.ui.widget.BaseTabLayout;
import com.nornetia.ui.widget.IconView;
import com.nornetia.ui.widget.avatar.AvatarView;
import com.nornetia.ui.widget.chip.ChipImage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.shape.MaterialShapeDrawable;

import java.lang.reflect.Field;

public class ColorUtils {

    /**
     * Set after the first call to getEmbeddedThemeAccent1Color, so later calls return the cached
     * value without resolving the resource again.
     */
    private static boolean sIsThemeAccent1ColorDone;
    /**
     * Holds the resolved theme_accent_1 colour; it is only meaningful once the flag above is true.
     */
    private static int sThemeAccent1Color;

    private ColorUtils() {
    }

    public static int getTextMentionColor() {
        // Picks the dark or light mention colour resource by the remote setup's dark-mode flag,
        // resolved against the application context rather than any caller's context.
        return ContextCompat.getColor(MyApplication.getInstance(), RemoteSetup.getSetup().isDarkMode() ? R.color.text_mention_dark : R.color.text_mention);
    }

    /**
     * Resolves theme_accent_1 with the first context passed in and keeps that value for the life
     * of the process; later contexts are ignored.
     */
    public static int getEmbeddedThemeAccent1Color(Context context) {
        if (!sIsThemeAccent1ColorDone) {
            sThemeAccent1Color = ContextCompat.getColor(context, R.color.theme_accent_1);
            sIsThemeAccent1ColorDone = true;
        }
        return sThemeAccent1Color;
    }

    public static int getThemeAccent1Color(Context context) {
        Color color = RemoteSetup.getSetup().getColor("main");
        // Falls back to the embedded accent when the remote setup has no "main" entry.
        return color != null ? HelpUtils.toColor(color.value) : getEmbeddedThemeAccent1Color(context);
    }

    /**
     * Maps a colour through the remote override only when it is the embedded accent. Example:
     * currentColor equals theme_accent_1 and "main" is defined, so the remote colour is returned;
     * any other currentColor, or no "main", returns currentColor unchanged.
     */
    public static int getFinalThemeAccent1Color(int currentColor, Context context) {
        Color color = RemoteSetup.getSetup().getColor("main");
        return color != null && currentColor == getEmbeddedThemeAccent1Color(context) ? HelpUtils.toColor(color.value) : currentColor;
    }

    public static void setThemeAccent1Color(Drawable drawable, Context context) {
        // Passes the embedded accent as the colour to match, so only drawable parts currently
        // painted with it are replaced.
        setColor(getEmbeddedThemeAccent1Color(context), RemoteSetup.getSetup().getColor("main"), drawable, context);
    }

    public static void setThemeAccent1Color(Drawable drawable, boolean isFillColor, Context context) {
        // With isFillColor true, white is passed as the old colour, and setColor treats white as
        // "replace unconditionally". So every fill and stroke it reaches takes the remote colour,
        // whatever it held.
        setColor(isFillColor ? android.graphics.Color.WHITE : getEmbeddedThemeAccent1Color(context), RemoteSetup.getSetup().getColor("main"), drawable, context);
    }

    public static void setThemeAccent1Color(AppCompatTextView textView, Context context) {
        if (textView != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            if (color != null) {
                ColorStateList textColor = textView.getTextColors();
                // Only the default text colour is compared, so a text view whose default colour
                // differs from the embedded accent keeps its colours, even if other states use it.
                if (textColor != null && textColor.getDefaultColor() == ColorUtils.getEmbeddedThemeAccent1Color(context)) {
                    textView.setTextColor(HelpUtils.toColor(color.value));
                }
            }
        }
    }

    public static void setThemeAccent1Color(MaterialCardView card, Context context) {
        if (card != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            if (color != null) {
                // Background and stroke are checked separately, so a card can get either one, both
                // or neither replaced.
                if (card.getCardBackgroundColor().getDefaultColor() == ColorUtils.getEmbeddedThemeAccent1Color(context)) {
                    card.setCardBackgroundColor(HelpUtils.toColor(color.value));
                }
                ColorStateList strokeColor = card.getStrokeColorStateList();
                if (strokeColor != null && strokeColor.getDefaultColor() == ColorUtils.getEmbeddedThemeAccent1Color(context)) {
                    card.setStrokeColor(HelpUtils.toColor(color.value));
                }
            }
        }
    }

    public static void setThemeAccent1Color(BaseFloatingActionMenu fab, Context context) {
        if (fab != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            if (color != null) {
                // Normal and pressed colours are both set to the same remote colour without
                // checking what they held before.
                fab.setMenuButtonColorNormal(HelpUtils.toColor(color.value));
                fab.setMenuButtonColorPressed(HelpUtils.toColor(color.value));
            }
        }
    }

    public static void setThemeAccent1Color(BaseSwitchButton switchButton, Context context) {
        if (switchButton != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            if (color != null) {
                // The state with checked comes first because the empty state array matches any
                // state; ColorStateList uses the first match, so reversing them would leave the
                // thumb light grey when checked.
                DrawableCompat.setTintList(switchButton.getThumbDrawable(), new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                        new int[]{HelpUtils.toColor(color.value), android.graphics.Color.LTGRAY}));
            }
        }
    }

    public static void setThemeAccent1Color(@NonNull BaseMaterialButton materialButton, @NonNull Context context) {
        if (materialButton != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            if (color != null) {
                // Three independent replacements follow: background tint, stroke colour, then the
                // background drawable's own fill and stroke through setColor. Each one changes
                // only if it still holds the embedded accent.
                ColorStateList backgroundTintList = materialButton.getBackgroundTintList();
                if (backgroundTintList != null && backgroundTintList.getDefaultColor() == ColorUtils.getEmbeddedThemeAccent1Color(context)) {
                    materialButton.setBackgroundTintList(ColorStateList.valueOf(HelpUtils.toColor(color.value)));
                }
                ColorStateList strokeColorStateList = materialButton.getStrokeColor();
                if (strokeColorStateList != null && strokeColorStateList.getDefaultColor() == ColorUtils.getEmbeddedThemeAccent1Color(context)) {
                    materialButton.setStrokeColor(ColorStateList.valueOf(HelpUtils.toColor(color.value)));
                }
                ColorUtils.setColor(ColorUtils.getEmbeddedThemeAccent1Color(context), color, materialButton.getBackground(), context);
            }
        }
    }

    public static void setToggleButtonColor(@NonNull BaseLinearLayout layout, @NonNull Context context) {
        if (layout != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            if (color != null) {
                // The tint list is swapped first, and then the background drawable is walked as
                // well, since the colour may live in either place.
                ColorStateList backgroundTintList = layout.getBackgroundTintList();
                if (backgroundTintList != null && backgroundTintList.getDefaultColor() == ColorUtils.getEmbeddedThemeAccent1Color(context)) {
                    layout.setBackgroundTintList(ColorStateList.valueOf(HelpUtils.toColor(color.value)));
                }
                ColorUtils.setColor(ColorUtils.getEmbeddedThemeAccent1Color(context), color, layout.getBackground(), context);
            }
        }
    }

    public static void setThemeAccent1Color(@NonNull BasePlusMinusMaterialButton minusMaterialButton, @NonNull Context context) {
        if (minusMaterialButton != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            if (color != null) {
                // Unlike the other buttons, tint and stroke are replaced whatever they held. The
                // icon turns text_9_color when the accent and white are too close in contrast
                // (ratio below 1.5), and white otherwise.
                minusMaterialButton.setBackgroundTintList(ColorStateList.valueOf(HelpUtils.toColor(color.value)));
                minusMaterialButton.setStrokeColor(ColorStateList.valueOf(HelpUtils.toColor(color.value)));
                minusMaterialButton.setIconTint(ColorStateList.valueOf(isContrastActivated(ColorUtils.getThemeAccent1Color(context), android.graphics.Color.WHITE, context) ? ContextCompat.getColor(context, R.color.text_9_color) : android.graphics.Color.WHITE));
                ColorUtils.setColor(ColorUtils.getEmbeddedThemeAccent1Color(context), color, minusMaterialButton.getBackground(), context);
            }
        }
    }

    public static void setThemeAccent1Color(@NonNull BaseTabLayout tabLayout, @NonNull Context context) {
        if (tabLayout != null && context != null) {
            RemoteSetup.getSetup().getColor("main");
        }
    }

    public static void setThemeAccent1Color(@NonNull BaseProgressWheel progressWheel, @NonNull Context context) {
        if (progressWheel != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("main");
            // Only an exact match with the embedded accent is replaced, so a wheel given any other
            // bar colour keeps it.
            if (color != null && progressWheel.getBarColor() == ColorUtils.getEmbeddedThemeAccent1Color(context)) {
                progressWheel.setBarColor(HelpUtils.toColor(color.value));
            }
        }
    }

    public static void setNavBarColors(@NonNull BottomNavigationView bottomNavigationView, @NonNull Context context) {
        if (bottomNavigationView != null && context != null) {
            Color color = RemoteSetup.getSetup().getColor("nav_bar");
            if (color != null) {
                // White as the old colour makes setColor replace the background fill whatever it
                // is, whenever "nav_bar" is defined.
                setColor(android.graphics.Color.WHITE, color, bottomNavigationView.getBackground(), context);
            }
            Color colorSelected = RemoteSetup.getSetup().getColor("nav_bar_selected_item");
            Color colorUnselected = RemoteSetup.getSetup().getColor("nav_bar_unselected_item");
            // Item colours change only when both the selected and unselected entries exist; with
            // only one defined, the item colours are left alone.
            if (colorSelected != null && colorUnselected != null) {
                ColorStateList colorStateListNavBar = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{-android.R.attr.state_checked}
                        },
                        new int[]{
                                HelpUtils.toColor(colorSelected.value),
                                HelpUtils.toColor(colorUnselected.value)
                        }
                );
                bottomNavigationView.setItemTextColor(colorStateListNavBar);
                bottomNavigationView.setItemIconTintList(colorStateListNavBar);
            }
        }
    }

    public static void setThemeAccent1Color(ChipImage chipImage, Context context) {
        if (chipImage != null && context != null) {
            // Uses the remote "main" colour when defined and the embedded accent otherwise, and
            // applies it directly rather than matching an old colour.
            int colorAccentPrimary = ColorUtils.getThemeAccent1Color(context);

            chipImage.setElevation(0);

            // Color background
            final ColorStateList colorStateListBackground = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{},
                    },
                    new int[]{
                            colorAccentPrimary,
                            ContextCompat.getColor(context, R.color.filter_tag_background_default),
                    }
            );
            chipImage.setChipBackgroundColor(colorStateListBackground);

            // Color text and close icon
            @ColorInt int closeIconColor = android.graphics.Color.WHITE;
            // White stays for text and icon unless the accent is too pale against it (contrast
            // ratio below 1.5); then text_9_color is used instead.
            if (ColorUtils.isContrastActivated(ColorUtils.getThemeAccent1Color(context), closeIconColor, context)) {
                closeIconColor = ContextCompat.getColor(context, R.color.text_9_color);
            }
            final ColorStateList colorStateListCloseIcon = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{},
                    },
                    new int[]{
                            closeIconColor,
                            ContextCompat.getColor(context, R.color.text_4_color),
                    }
            );
            chipImage.setTextColor(colorStateListCloseIcon);
            // The close icon gets one colour for all states, unlike the text, which turns
            // text_4_color when unchecked.
            chipImage.setCloseIconTint(ColorStateList.valueOf(closeIconColor));
        }
    }

    /**
     * Paint variant used for ShapeDrawable; context is not read here.
     */
    private static void setColor(int oldColor, Color color, Paint paint, Context context) {
        if (color != null) {
            int paintColor = paint.getColor();
            // White as oldColor means "replace regardless of the current colour"; any other
            // oldColor replaces only an exact ARGB match.
            if (oldColor == android.graphics.Color.WHITE || paintColor == oldColor) {
                paint.setColor(HelpUtils.toColor(color.value));
            }
        }
    }

    /**
     * Does nothing when the drawable, context or remote colour is null. Otherwise the rule per
     * drawable type is: replace a colour only if it equals oldColor, or if oldColor is white.
     * Drawable types not listed are left untouched.
     */
    private static void setColor(int oldColor, Color color, Drawable drawable, Context context) {
        if (drawable != null && context != null && color != null) {
            if (drawable instanceof MaterialShapeDrawable) {
                MaterialShapeDrawable materialShapeDrawable = (MaterialShapeDrawable) drawable;
                ColorStateList colorStateList = materialShapeDrawable.getFillColor();
                if (colorStateList != null) {
                    // Fill and stroke are tested separately against the same old colour, and a
                    // null list skips that part.
                    if (oldColor == android.graphics.Color.WHITE || colorStateList.getDefaultColor() == oldColor) {
                        materialShapeDrawable.setFillColor(ColorStateList.valueOf(HelpUtils.toColor(color.value)));
                    }
                }
                colorStateList = materialShapeDrawable.getStrokeColor();
                if (colorStateList != null) {
                    if (oldColor == android.graphics.Color.WHITE || colorStateList.getDefaultColor() == oldColor) {
                        materialShapeDrawable.setStrokeColor(ColorStateList.valueOf(HelpUtils.toColor(color.value)));
                    }
                }
            } else if (drawable instanceof StateListDrawable) {
                // Reaches each state's child through the constant state and recurses, so nested
                // state lists and shapes inside it are handled with the same matching rule.
                DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) ((StateListDrawable) drawable).getConstantState();
                for (int i = 0; i < drawableContainerState.getChildCount(); i++) {
                    setColor(oldColor, color, drawableContainerState.getChild(i), context);
                }
            } else if (drawable instanceof ShapeDrawable) {
                setColor(oldColor, color, ((ShapeDrawable) drawable).getPaint(), context);
            } else if (drawable instanceof ColorDrawable) {
                if (oldColor == android.graphics.Color.WHITE || ((ColorDrawable) drawable).getColor() == oldColor) {
                    ((ColorDrawable) drawable).setColor(HelpUtils.toColor(color.value));
                }
            } else if (drawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                final @Nullable ColorStateList colorStateList = gradientDrawable.getColor();
                if (colorStateList != null) {
                    // Only the default colour of the gradient's list is compared, and a match sets
                    // one solid colour, replacing any per-state colours it had.
                    if (oldColor == android.graphics.Color.WHITE || colorStateList.getDefaultColor() == oldColor) {
                        gradientDrawable.setColor(HelpUtils.toColor(color.value));
                    }
                }
            }
        }
    }

    public static boolean isContrastActivated(Drawable drawable1, int colorDefaultIfNotFound, Context context) {
        // True when the drawable's colour, read by getColor, and the second colour are too close
        // to read: a contrast ratio below 1.5.
        return getContrast(drawable1, colorDefaultIfNotFound, context) < 1.5;
    }

    public static boolean isContrastActivated(@ColorInt int color, @ColorInt int colorDefaultIfNotFound, Context context) {
        return getContrast(color, colorDefaultIfNotFound, context) < 1.5;
    }

    public static boolean isContrastActivated(@ColorInt int color, Context context) {
        // Compares against white. Example: pure white gives ratio 1.0, below 1.5, so the result is
        // true; black gives 21, so false.
        return getContrast(color, android.graphics.Color.WHITE, context) < 1.5;
    }

    private static double getContrast(Drawable drawable1, int colorDefaultIfNotFound, Context context) {
        // A drawable whose colour cannot be read counts as white, per getColor.
        return getContrast(getColor(drawable1, context), colorDefaultIfNotFound, context);
    }

    private static double getContrast(@ColorInt int color, @ColorInt int colorDefaultIfNotFound, Context context) {
        // calculateContrast returns a ratio from 1 (same luminance) to 21 (black against white).
        // Its second argument is the background, and the library rejects a translucent background.
        // Context is not used.
        return androidx.core.graphics.ColorUtils.calculateContrast(color, colorDefaultIfNotFound);
    }

    public static int getDarken(@ColorInt int source, Context context) {
        // Default 10% blend toward black.
        return getDarken(source, 0.1f, context);
    }

    public static int getDarken(@ColorInt int source, @FloatRange(from = 0.0, to = 1.0) float fraction, Context context) {
        // Mixes each ARGB channel linearly with black, alpha included since black is opaque.
        // Example: grey 128 at fraction 0.1 becomes 128 × 0.9 = 115.2, which is truncated to 115.
        return androidx.core.graphics.ColorUtils.blendARGB(source, android.graphics.Color.BLACK, fraction);
    }

    public static int getLighten(@ColorInt int source, Context context) {
        return getLighten(source, 0.1f, context);
    }

    public static int getLighten(@ColorInt int source, @FloatRange(from = 0.0, to = 1.0) float fraction, Context context) {
        // Same linear mix toward opaque white. Example: a channel of 100 at 0.1 becomes 100 × 0.9
        // + 255 × 0.1 = 115.5, truncated to 115.
        return androidx.core.graphics.ColorUtils.blendARGB(source, android.graphics.Color.WHITE, fraction);
    }

    public static void setColorContrast(AvatarView avatarView, Context context) {
        setColorContrast(avatarView, getThemeAccent1Color(context), context);
    }

    public static void setColorContrast(AvatarView avatarView, int color, Context context) {
        setColorContrast(avatarView, color, android.graphics.Color.WHITE, context);
    }

    public static void setColorContrast(AvatarView avatarView, int color, int colorDefaultIfNotFound, Context context) {
        // Acts only when contrast is low; otherwise the border colour is left as it was, not
        // reset.
        if (getContrast(color, colorDefaultIfNotFound, context) < 1.5) {
            avatarView.setBorderColor(ContextCompat.getColor(context, R.color.text_9_color));
        }
    }

    public static void setColorContrast(AppCompatTextView textView, Context context) {
        setColorContrast(textView, getThemeAccent1Color(context), context);
    }

    public static void setColorContrast(AppCompatTextView textView, int color, Context context) {
        setColorContrast(textView, color, android.graphics.Color.WHITE, context);
    }

    public static void setColorContrast(AppCompatTextView textView, int color, int colorDefaultIfNotFound, Context context) {
        // Acts only on low contrast; a readable colour leaves the current text colour in place.
        if (getContrast(color, colorDefaultIfNotFound, context) < 1.5) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_9_color));
        }
    }

    public static void setColorContrast(Chip chip, int color, int colorDefaultIfNotFound, Context context) {
        // Unlike the other setColorContrast overloads, this one always sets a colour: either the
        // given colour or its 10% darkened version.
        if (getContrast(color, colorDefaultIfNotFound, context) < 1.5) {
            // On a pale color the chip text is darkened 10% instead of using color as is.
            chip.setTextColor(getDarken(color, context));
        } else {
            chip.setTextColor(color);
        }
    }

    public static void setColorContrast(IconView iconView, Context context) {
        setColorContrast(iconView, getThemeAccent1Color(context), context);
    }

    public static void setColorContrast(IconView iconView, int color, Context context) {
        // Always compares with white; there is no overload taking a second colour here.
        if (getContrast(color, android.graphics.Color.WHITE, context) < 1.5) {
            iconView.setFillColor(ContextCompat.getColor(context, R.color.text_9_color));
        }
    }

    public static void setColorContrast(ImageView imageView, Context context) {
        setColorContrast(imageView, getThemeAccent1Color(context), context);
    }

    public static void setColorContrast(ImageView imageView, int color, Context context) {
        // The filter replaces the image's colours with text_9_color, and only when the colour is
        // too pale against white; otherwise the existing filter stays.
        if (getContrast(color, android.graphics.Color.WHITE, context) < 1.5) {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.text_9_color));
        }
    }

    @ColorInt
    private static int getColor(Drawable drawable, Context context) {
        // Reads only the default fill of material shapes and gradients, or a shape's paint colour.
        // Null input, other drawable types (color or state-list drawables among them) and null
        // fill lists all give white.
        if (drawable != null && context != null) {
            if (drawable instanceof MaterialShapeDrawable) {
                MaterialShapeDrawable materialShapeDrawable = (MaterialShapeDrawable) drawable;
                ColorStateList colorStateList = materialShapeDrawable.getFillColor();
                if (colorStateList != null) {
                    return colorStateList.getDefaultColor();
                }
            } else if (drawable instanceof ShapeDrawable) {
                return ((ShapeDrawable) drawable).getPaint().getColor();
            } else if (drawable instanceof GradientDrawable) {
                final @Nullable ColorStateList colorStateList = ((GradientDrawable) drawable).getColor();
                if (colorStateList != null) {
                    return colorStateList.getDefaultColor();
                }
            }
        }
        return android.graphics.Color.WHITE;
    }

    public static void setRadioButtonColor(AppCompatRadioButton radioButton, Context context) {
        // A leading minus marks "not checked": unchecked is dark grey and checked uses the
        // radio_button resource.
        CompoundButtonCompat.setButtonTintList(radioButton, new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{android.graphics.Color.DKGRAY, ContextCompat.getColor(context, R.color.radio_button)}));
    }

    @TargetApi(29)
    public static void setCursorColor(EditText textView, @ColorInt int color, Context context) {
        // From API 29, TextView accepts a cursor drawable directly. Below that, the private cursor
        // resource field is read through reflection, and the tinted drawable is written into the
        // editor's cursor array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursorDrawable = context.getResources().getDrawable(R.drawable.edittext_cursor, null);
            cursorDrawable.setTint(color);
            textView.setTextCursorDrawable(cursorDrawable);
        } else {
            try {
                // Get the cursor resource id
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                int drawableResId = field.getInt(textView);

                // Get the drawable and tint it
                Drawable drawable = ContextCompat.getDrawable(textView.getContext(), drawableResId);
                drawable.setTint(color);
                // The editor's cursor field holds an array of two drawables, so the same tinted
                // drawable is placed in both slots.
                Drawable[] drawables = new Drawable[]{drawable, drawable};

                // Get the editor
                field = TextView.class.getDeclaredField("mEditor");
                field.setAccessible(true);
                Object editor = field.get(textView);

                // Set the drawables
                field = editor.getClass().getDeclaredField("mCursorDrawable");
                field.setAccessible(true);
                field.set(editor, drawables);
            } catch (Exception ignored) {
            }
        }
    }

    public static @ColorInt int getColorWithAlpha(@ColorInt int color, float percentage) {
        // The float is truncated and used directly as the alpha byte. Example: 128f gives alpha
        // 128 with RGB unchanged.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (int) (percentage));
    }

    @ColorInt
    public static int lighten(@ColorInt final int color, final double fraction) {
        // Scales each RGB channel up by its own value times fraction, keeping alpha. Example: 200
        // at 0.5 gives 300, capped to 255. A channel of 0 stays 0, so black cannot be lightened
        // this way.
        int red = android.graphics.Color.red(color);
        int green = android.graphics.Color.green(color);
        int blue = android.graphics.Color.blue(color);
        red = lightenColor(red, fraction);
        green = lightenColor(green, fraction);
        blue = lightenColor(blue, fraction);
        final int alpha = android.graphics.Color.alpha(color);
        return android.graphics.Color.argb(alpha, red, green, blue);
    }

    @ColorInt
    public static int darken(@ColorInt final int color, final double fraction) {
        // Scales each RGB channel down proportionally, keeping alpha. Example: 200 at 0.25 gives
        // 200 − 50 = 150.
        int red = android.graphics.Color.red(color);
        int green = android.graphics.Color.green(color);
        int blue = android.graphics.Color.blue(color);
        red = darkenColor(red, fraction);
        green = darkenColor(green, fraction);
        blue = darkenColor(blue, fraction);
        final int alpha = android.graphics.Color.alpha(color);
        return android.graphics.Color.argb(alpha, red, green, blue);
    }

    private static int darkenColor(int color, final double fraction) {
        // Floors at 0, so a fraction above 1 gives 0 instead of a negative channel.
        return (int) Math.max(color - (color * fraction), 0);
    }

    private static int lightenColor(int color, final double fraction) {
        // Caps at 255 so the result stays a valid channel; the value is truncated toward zero.
        return (int) Math.min(color + (color * fraction), 255);
    }

}
