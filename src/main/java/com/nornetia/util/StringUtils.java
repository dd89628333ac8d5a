/*
 * Static string helpers used across the app: they clean user-entered text, build bold-tagged HTML
 * snippets for nutrition diary and recipe lines, shorten counts, join and split lists, and wrap
 * URL coding and hex digests. Most of the per-screen format* methods delegate to three core
 * cleaners: formatNewsFeedMessage, formatNewsFeedCommentMessage and formatUserProfileIdentity. The
 * serving formatters all end in the formatNbOfServing overloads, which turn a quantity and serving
 * name into text such as "1/2 cup". The class holds no fields; some methods read localized
 * resources, unseen-notification counts or the logged user's gender through
 * MyApplication.getInstance() or User.
 */
package com.nornetia.util;

import android.content.Context;
import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.meal.MealLinked;
import com.nornetia.model.nutrition.FormatType;
import com.nornetia.model.nutrition.Nutrients;
import com.nornetia.model.nutrition.Serving;
import com.nornetia.model.nutritionplan.NutritionPlanLinked;
import com.nornetia.model.training.SetType;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({ "unused" })
public class StringUtils {

    // Null and empty strings both give 0, so callers need no null check.
    public static int length(String string) {
        if (!TextUtils.isEmpty(string))
            return string.length();
        else
            return 0;
    }

    // Returns the first email-like substring, or null if none is found; the text itself must not
    // be null. The domain must end in a dot followed by 2 to 6 letters.
    public static String parseEmail(String text) {
        Pattern p = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
        Matcher m = p.matcher(text);
        String email = null;
        if (m.find()) {
            email = m.group();
        }
        return email;
    }

    // Adds up the digit values of the characters rather than parsing a number, so "12" gives 3,
    // not 12. Character.getNumericValue counts letters as 10 to 35, and characters with no numeric
    // value add -1.
    public static int toInt(String string) {
        int convert = 0;
        if (!TextUtils.isEmpty(string)) {
            for (int i = 0; i < string.length(); i++) {
                convert += Character.getNumericValue(string.charAt(i));
            }
        }
        return convert;
    }

    public static String formatNotificationsCount() {

        // The badge count is the sum of normal and chat notifications; any total above 99 shows
        // "..." instead of a number.
        int nbUnseenNotifsAndChatNotifs = MyApplication.getInstance().getDataHolder().getNbUnseenNotifs() + MyApplication.getInstance().getDataHolder().getNbUnseenChatNotifs();
        return nbUnseenNotifsAndChatNotifs > 99 ? "..." : Integer.toString(nbUnseenNotifsAndChatNotifs);
    }

    // Null and "" count as equal, so equals(null, "") is true; two non-empty strings are compared
    // exactly with String.equals.
    public static boolean equals(String s1, String s2) {
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
            return true;
        else if (!TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
            return false;
        else if (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2))
            return false;
        else
            return s1.equals(s2);
    }

    // An empty s2 gives false here, whereas String.contains would return true for an empty needle;
    // both strings must be non-empty before containment is checked.
    public static boolean contains(String s1, String s2) {
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
            return false;
        else if (!TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2))
            return false;
        else if (TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2))
            return false;
        else
            return s1.contains(s2);
    }

    public static int getNbCrIntoText(String str) {

        // "\r\n" comes first in the alternation so a Windows line break counts once: "a\r\nb\nc"
        // gives 2.
        Pattern p = Pattern.compile("\r\n|\r|\n");
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            count += 1;
        }
        return count;
    }

    // Finds the n-th occurrence, counted from 1, and returns -1 if there are fewer. A value of n
    // at or below 1 returns the first hit. Because each search restarts at pos + 1, matches may
    // overlap: ("aaaa", "aa", 2) gives 1.
    public static int ordinalIndexOf(String str, String substr, int n) {

        int pos = str.indexOf(substr);
        while (--n > 0 && pos != -1) {
            pos = str.indexOf(substr, pos + 1);
        }
        return pos;
    }

    public static boolean isStringContains(String string, String word) {
        return Pattern.compile("\\b" + word + "\\b").matcher(string).find();
    }

    public static String formatHtml(String textToFormat) {
        // The steps run in order. Empty paragraphs, including ones holding a non-breaking space,
        // become line breaks before runs of breaks are collapsed; every remaining break becomes
        // <br/>; then <p> is dropped and </p> becomes <br/>. For example, "<p>a</p><p>b</p>"
        // becomes "a<br/>b<br/>" and then "a<br/>b".
        String textFormated = textToFormat
                .replaceAll("<p>\u00a0</p>", "\n")
                .replaceAll("<p></p>", "\n")
                .replaceAll("<p><br></p>", "\n\n")
                .replaceAll("</p>\n", "\n")
                .replaceAll("(\n{2,})|(\r{2,})|((\r\n){2,})", "\n\n") //Collapse repeated line breaks
                .replaceAll("(\r\n|\n\r|\r|\n)", "<br/>")

                .replaceAll("<p>", "")
                .replaceAll("</p>", "<br/>");

        // Strips only a single trailing <br/> so the text does not end with a blank line; a run of
        // two keeps one.
        if (textFormated.length() >= 5 && textFormated.substring(textFormated.length() - 5).equals("<br/>")) {
            return textFormated.substring(0, textFormated.length() - 5);
        } else {
            return textFormated;
        }
    }

    public static String formatSuggestedValue(String value) {
        // A leading underscore marks a value as suggested; null and empty pass through unmarked.
        return !TextUtils.isEmpty(value) ? "_" + value : value;
    }

    public static boolean isSuggestedValue(String value) {
        return !TextUtils.isEmpty(value) && value.length() >= 1 && value.charAt(0) == '_';
    }

    public static String getValueWithoutSuggestion(String value) {
        // Removes every underscore, not just the marker: "_a_b" gives "ab".
        return !TextUtils.isEmpty(value) ? value.replace("_", "") : value;
    }

    public static String formatPhoneNumber(String textToFormat) {
        // Strips spaces, dots, hyphens, slashes and parentheses, so "(01) 23-45" becomes "012345";
        // other characters, such as a leading +, are kept. The input must not be null.
        return textToFormat.replaceAll(" ", "").replaceAll("\\.", "").replaceAll("-", "").replaceAll("/", "").replaceAll("\\(", "").replaceAll("\\)", "");
    }

    // Runs the feed-message cleanup first, then drops one space on either side of each line break.
    // After the space collapse in formatNewsFeedMessage, no longer run of spaces is left.
    public static String formatNewsFeedCommentMessage(String textToFormat) {

        if (!TextUtils.isEmpty(textToFormat)) {
            textToFormat = formatNewsFeedMessage(textToFormat);

            textToFormat = textToFormat.replaceAll(" \n", "\n");
            textToFormat = textToFormat.replaceAll("\n ", "\n");

            return textToFormat;
        } else
            return textToFormat;
    }

    public static String formatNewsFeedMessage(String textToFormat) {

        if (!TextUtils.isEmpty(textToFormat)) {
            // The order matters: spaces before a break go first, so that breaks separated only by
            // spaces become adjacent and are collapsed into one blank line by the next step.
            // Trimming happens before the inner space runs shrink to one, and hashtags are
            // lowercased last.
            textToFormat = textToFormat.replaceAll(" +[\n\r]", "\n");
            textToFormat = textToFormat.replaceAll("[\n\r]{2,}", "\n\n");
            textToFormat = textToFormat.trim();
            textToFormat = textToFormat.replaceAll(" +", " ");
            textToFormat = formatHashtags(textToFormat);
            return textToFormat;
        } else
            return textToFormat;
    }

    // Workout descriptions and training notes get exactly the same cleanup as feed posts.
    public static String formatWorkoutDescription(String textToFormat) {
        return formatNewsFeedMessage(textToFormat);
    }

    public static String formatTrainingNote(String textToFormat) {
        return formatNewsFeedMessage(textToFormat);
    }

    // Reports, partner messages and profile info use the comment variant, which also removes
    // spaces next to line breaks.
    public static String formatClubReport(String textToFormat) {
        return formatNewsFeedCommentMessage(textToFormat);
    }

    public static String formatFoodReport(String textToFormat) {
        return formatNewsFeedCommentMessage(textToFormat);
    }

    public static String formatPartnerMessage(String textToFormat) {
        return formatNewsFeedCommentMessage(textToFormat);
    }

    public static String formaUserProfilInfo(String textToFormat) {
        return formatNewsFeedCommentMessage(textToFormat);
    }

    public static String formatUserProfileIdentity(String textToFormat){
        // Drops \p{C} characters, which include control characters such as newlines and tabs, and
        // \p{So} symbols, which include most emoji. It then collapses spaces and trims, giving
        // single-line names. Null and empty are returned unchanged.
        return !TextUtils.isEmpty(textToFormat) ? removeAllEmoji(textToFormat).replaceAll(" +", " ").trim(): textToFormat;
    }

    // Training, band, food, exercise, meal and contact texts all reduce to
    // formatUserProfileIdentity; the brand and custom-serving methods reach it through
    // formatFoodName.
    public static String formatTrainingName(String textToFormat){
        return formatUserProfileIdentity(textToFormat);
    }

    public static String formatElasticBandName(String textToFormat){
        return formatUserProfileIdentity(textToFormat);
    }

    public static String formatElasticBandDescription(String textToFormat){
        return formatUserProfileIdentity(textToFormat);
    }

    public static String formatFoodName(String textToFormat){
        return formatUserProfileIdentity(textToFormat);
    }

    public static String formatExerciseName(String textToFormat){
        return formatUserProfileIdentity(textToFormat);
    }

    public static String formatFoodBrand(String textToFormat){
        return formatFoodName(textToFormat);
    }

    public static String formatCustomServingName(String textToFormat){
        return formatFoodName(textToFormat);
    }

    public static String formatMealName(String textToFormat){
        return formatUserProfileIdentity(textToFormat);
    }

    public static String formatUserProfileContact(String textToFormat){
        return formatUserProfileIdentity(textToFormat);
    }

    // Unlike formatStringFloatToServer this does not accept null.
    public static String cleanFloatFormat(String string) {
        //Converts comma decimal separators to dots
        return string.replace(",", ".");
    }

    public static String formatStringFloatToServer(String content) {

        // In a replaceAll replacement string, "\\." yields a plain dot, so "1,5" becomes "1.5".
        if (!TextUtils.isEmpty(content))
            return content.replaceAll(",", "\\.");
        else
            return content;
    }

    public static String formatStringFloatToLocale(String content) {
        // Uses the separator from HelpUtils.getDecimalSeparator(); with a comma, "1.5" becomes
        // "1,5".
        return formatStringFloatToLocale(content, HelpUtils.getDecimalSeparator());
    }

    public static String formatStringFloatToLocale(String content, String decimalSep) {

        if (!TextUtils.isEmpty(content))
            return content.replaceAll("\\.", decimalSep);
        else
            return content;
    }

    // mentionsPattern must define at least three groups. Each full match is replaced by its third
    // group in bold. Every literal copy of that match is replaced at once, while the matcher keeps
    // scanning the original text.
    public static String replaceMentionsByHtmlTags(String text, String mentionsPattern) {

        Pattern p = Pattern.compile(mentionsPattern);
        Matcher m = p.matcher(text);
        while (m.find()) {
            String content = "<b>" + m.group(3) + "</b>";
            text = text.replace(m.group(), content);
        }
        return text;
    }

    public static String formatServingFoodPreview(Serving serving, Nutrients nutrients) {

        // Gives "• <b>energy</b> • quantity serving", leaving out the bold part when there is no
        // energy value; nutrients must not be null.
        StringBuilder foodNamesBuilder = new StringBuilder("• ");
        if (!TextUtils.isEmpty(nutrients.proximatesSimplified.energy)) {
            foodNamesBuilder.append("<b>" + nutrients.proximatesSimplified.energy + "</b>");
        }
        foodNamesBuilder.append(" • " + StringUtils.formatNbOfServing(HelpUtils.toFloat(serving.nbOfServings), serving.name));

        return foodNamesBuilder.toString();
    }

    public static String formatServingFoodDiary(Serving serving, String ingredient) {

        StringBuilder foodNamesBuilder = new StringBuilder("• ");

        // The bullet is always written, so an empty ingredient and a null serving leave just "• ".
        if (!TextUtils.isEmpty(ingredient)) {
            foodNamesBuilder.append("<b>" + ingredient + "</b>");
        }

        if (serving != null) {

            foodNamesBuilder.append(" • " + StringUtils.formatNbOfServing(HelpUtils.toFloat(serving.nbOfServings), serving.name));
        }

        return foodNamesBuilder.toString();
    }

    // The portion word is chosen by Math.round(number), so 2.5 shows "2.5" with the plural form
    // for 3, and 1.4 uses the form for 1.
    public static String formatServingRecipeDiary(float number, String title, Context context) {

        StringBuilder foodNamesBuilder = new StringBuilder("");
        if (!TextUtils.isEmpty(title)) {
            foodNamesBuilder.append("<b>" + title + "</b> • ");
        }

        foodNamesBuilder.append(StringUtils.formatNbOfServing(Float.toString(number)) + " " + context.getResources().getQuantityString(R.plurals.nb_portions, Math.round(number)).toLowerCase());
        return foodNamesBuilder.toString();
    }

    public static String formatServingFoodRecipe(Serving serving, String ingredient) {
        // The serving's own count is multiplied in; no further coefficient.
        return formatServingFoodRecipe(serving, ingredient, 1f, null);
    }

    // coefServing scales the serving count, and foodName, when present, is appended after an em
    // dash. Without a formatType the result is "ingredient qty name (amount unit)". The amount is
    // conversionFactor * 100 * nbOfServings * coefServing: for example 0.3 * 100 * 2 * 1 = 60,
    // giving "(60 g)" when the unit is g.
    public static String formatServingFoodRecipe(Serving serving, String ingredient, float coefServing, String foodName) {

        StringBuilder foodTextBuilder = new StringBuilder(ingredient);

        if (serving != null) {

            //nbOfServings
            float nbOfServing = HelpUtils.toFloat(serving.nbOfServings);

            if (serving.formatType == null) { // values 100 g / Serving ( 100,00 g )

                foodTextBuilder.append(" " + StringUtils.formatNbOfServing((nbOfServing * coefServing), serving.name) + " "
                        + (!TextUtils.isEmpty(serving.unit) ? " (" + StringUtils.formatNbOfServing((serving.conversionFactor * 100 * nbOfServing * coefServing)) + " " + serving.unit + ")" : ""));
            } else if (serving.formatType == FormatType.ONLY_NAME) {

                // A formatType other than these three adds nothing before the food name.
                foodTextBuilder.append(" " + serving.name);

            } else if (serving.formatType == FormatType.ONLY_QUANTITY) {

                foodTextBuilder.append(" "
                        + (!TextUtils.isEmpty(serving.unit) ? ("(" + StringUtils.formatNbOfServing((serving.conversionFactor * 100 * nbOfServing * coefServing)) + " " + serving.unit + ")") : ""));

            }

            // The food name is only added when there is a serving.
            foodTextBuilder.append(!TextUtils.isEmpty(foodName) ? " — " + foodName : "");
        }
        //Collapse repeated spaces
        return foodTextBuilder.toString().replaceAll("( )+", " ");
    }


    // Joins the brand with at most one source, and a linked meal wins over a nutrition plan. The
    // source name is lowercased and bolded after a localized prefix. For example, brand "B" and
    // meal "Lunch" give "B • prefix <b>lunch</b>", and with no brand the source text stands alone.
    public static String formatBrandFoodDiary(String brand, MealLinked fromMealLinked, NutritionPlanLinked fromNutritionPlanLinked) {

        StringBuilder sourceAndBrand = new StringBuilder();
        //AddBrand
        if (!TextUtils.isEmpty(brand)) {
            sourceAndBrand = new StringBuilder(brand);
        }

        //Add the meal
        if (fromMealLinked != null && !TextUtils.isEmpty(fromMealLinked.name)) {

            String from_meal = MyApplication.getInstance().getResources().getString(R.string.diary_from_meal_type) + " <b>" + fromMealLinked.name.toLowerCase() + "</b>";
            // TextUtils.isEmpty accepts any CharSequence, so it checks the builder's current
            // content.
            if (!TextUtils.isEmpty(sourceAndBrand)) {
                sourceAndBrand.append(" • " + from_meal);
            } else {
                sourceAndBrand = new StringBuilder(from_meal);
            }
        }
        //Add the nutritionPlan
        else if (fromNutritionPlanLinked != null && !TextUtils.isEmpty(fromNutritionPlanLinked.name)) {

            String from_planType = MyApplication.getInstance().getResources().getString(R.string.diary_from_plan_type) + " <b>" + fromNutritionPlanLinked.name.toLowerCase() + "</b>";
            if (!TextUtils.isEmpty(sourceAndBrand)) {
                sourceAndBrand.append(" • " + from_planType);
            } else {
                sourceAndBrand = new StringBuilder(from_planType);
            }
        }

        return sourceAndBrand.toString();
    }

    public static String formatNbOfServing(float quantity, String name) {

        String txtNbToFind = null;

        //Check quantity
        if (!(TextUtils.isEmpty(name) || Character.isDigit(name.charAt(0)) == false)) {
            Pattern p = Pattern.compile("^\\d+\\/\\d+");
            Matcher m = p.matcher(name);
            if (m.find()) {
                txtNbToFind = m.group(0);
                float newNb;
                if (txtNbToFind.contains("/")) {
                    String[] nb = txtNbToFind.split("/");
                    newNb = Float.parseFloat(nb[0]) / Float.parseFloat(nb[1]);
                } else {
                    newNb = Float.parseFloat(txtNbToFind);
                }
                quantity = quantity * newNb;
            }
        }

        return formatNbOfServing(quantity, name, txtNbToFind);
    }

    private static String formatNbOfServing(float quantity, String servingName, String txtNbToFind) {

        // "####0.##" keeps at most two decimals, drops trailing zeros and uses the default
        // locale's separator: 1.50 gives "1.5".
        String strQuantityFormat = new DecimalFormat("####0.##").format(quantity);

        //Show quantities close to common fractions as fractions
        if (quantity >= 0.23f && quantity <= 0.27f) {
            return formatNbOfServing("1/4", servingName, txtNbToFind);
        } else if (quantity >= 0.3f && quantity <= 0.35f) {
            return formatNbOfServing("1/3", servingName, txtNbToFind);
        } else if (quantity >= 0.47f && quantity <= 0.55f) {
            return formatNbOfServing("1/2", servingName, txtNbToFind);
        } else if (quantity >= 0.63f && quantity <= 0.69f) {
            return formatNbOfServing("2/3", servingName, txtNbToFind);
        } else if (quantity >= 0.72f && quantity <= 0.77f) {
            return formatNbOfServing("3/4", servingName, txtNbToFind);
        } else {

            String toReturnShort = "";
            if (!TextUtils.isEmpty(txtNbToFind)) {
                // When the name began with a fraction, only the text after it is used; if nothing
                // follows, the localized word for serving takes its place.
                toReturnShort = servingName.substring(txtNbToFind.length());

                if (TextUtils.isEmpty(toReturnShort)) {
                    toReturnShort = MyApplication.getInstance().getString(R.string.serving).toLowerCase();
                }
            }


            return strQuantityFormat + " " + (!TextUtils.isEmpty(toReturnShort) ? toReturnShort : servingName);
        }
    }

    private static String formatNbOfServing(String number, String normalName, String txtNbToFind) {

        // The +1 also skips the character after the fraction, so "1/2 cup" becomes "cup" and the
        // result is "1/2 cup". Math.min keeps the index in range when the name is only "1/2",
        // leaving an empty name.
        normalName = !TextUtils.isEmpty(txtNbToFind) ? normalName.substring(Math.min(txtNbToFind.length() + 1, normalName.length())) : normalName;
        return number + " " + normalName;
    }

    public static String formatNbOfServing(float quantity) {

        return new DecimalFormat("####0.##").format(quantity);
    }

    public static String formatNbOfServing(String str) {

        return new DecimalFormat("####0.##").format(HelpUtils.toFloat(str));
    }

    public static String getNoLike() {
        return getNoLike(true);
    }

    public static String getNoLike(boolean addDot) {

        Context context = MyApplication.getInstance();

        // Any gender other than MALE, including none, gets the feminine string.
        return context.getString(User.getLoggedUserGender() == Gender.MALE ? R.string.no_like_man : R.string.no_like_woman) + (addDot ? "." : "");
    }

    public static String getNoParticipant(boolean addDot) {

        Context context = MyApplication.getInstance();

        return context.getString(User.getLoggedUserGender() == Gender.MALE ? R.string.no_participant_man : R.string.no_participant_woman) + (addDot ? "." : "");
    }

    public static String toStringQuantityIndex(int quantity) {
        return toStringQuantityIndex(quantity, false);
    }

    public static String toStringQuantityIndex(int quantity, boolean groupingUsed) {

        if (!groupingUsed) {
            // Below 1000 the plain number is returned; negative values also take that path. Above
            // that it is divided by 1000 (K) or by 1,000,000 (M), with one decimal rounded up:
            // 1250 gives "1.3K" and 2,000,000 gives "2M". The separator follows
            // CompatUtils.getLocale(false).
            if (quantity >= 1000) {

                //K and M
                float qty = (float) quantity / (float) 1000;
                String format = "K";

                if (quantity >= 1000000) {

                    qty = (float) quantity / (float) 1000000;
                    format = "M";
                }

                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(CompatUtils.getLocale(false));
                formatter.applyPattern("###########.#");
                formatter.setRoundingMode(RoundingMode.CEILING);

                return formatter.format(qty) + format;
            } else {
                return Integer.toString(quantity);
            }
        } else {

            // Groups thousands with spaces: 1234567 gives "1 234 567".
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
            dfs.setGroupingSeparator(' ');
            return new DecimalFormat("###,###", dfs).format(quantity);
        }
    }

    // The first item keeps its case and later ones are lowercased, joined by ", ": ["Eggs",
    // "Milk"] gives "Eggs, milk". Null or empty gives "".
    public static String stringListToString(ArrayList<String> list) {

        StringBuilder stringBuilder = new StringBuilder();

        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                    s = s.toLowerCase();
                }
                stringBuilder.append(s);
            }
        }


        return stringBuilder.toString();
    }

    public static String getDecimalFormat() {

        return "" + new DecimalFormatSymbols(CompatUtils.getLocale(true)).getDecimalSeparator();
    }

    public static String getFirstDecimalValue(String number) {

        if (!TextUtils.isEmpty(number)) {
            // String.split drops trailing empty parts, so a number that ends with the separator
            // has one part and gives "0". Otherwise the first digit after the separator is
            // returned: a fractional part of 75 gives "7".
            String[] parts = number.split(Defines.DECIMAL_SEPARATOR_SERVER_FOR_SPLIT);
            if (parts.length >= 2) {
                return "" + parts[1].charAt(0);
            }
        }
        return "0";
    }

    // The parts are joined with one space only when both exist; either alone is returned as is,
    // and none gives "".
    public static String formatUserFullName(String firstName, String lastName) {

        if (TextUtils.isEmpty(firstName)) {
            firstName = "";
        }

        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            firstName += " ";
        }

        if (!TextUtils.isEmpty(lastName)) {
            firstName += lastName;
        }

        return firstName;
    }

    public static String formatClubLocation(String city, String countryCode) {

        if (TextUtils.isEmpty(city)) {
            city = "";
        }

        // The country name from LocationUtils follows the city after ", " or stands alone when
        // there is no city.
        if (!TextUtils.isEmpty(countryCode)) {

            if (!TextUtils.isEmpty(city))
                city += ", ";

            city += LocationUtils.convertCountryCodeToCountryName(countryCode);
        }

        return city;
    }

    public static String formatExerciseRquirements(String qtyString, SetType setType) {

        if (TextUtils.isEmpty(qtyString)) {
            qtyString = "";
        }

        // setType.toString() follows the quantity with one space, or stands alone when the
        // quantity is empty.
        if (setType != null) {

            if (!TextUtils.isEmpty(qtyString))
                qtyString += " ";

            qtyString += setType.toString();
        }
        return qtyString;
    }

    public static String troncate(String txt, int nbMax) {

        // Returns nbMax - 1 characters when the text is longer: ("abcdef", 4) gives "abc".
        if (txt.length() > nbMax) {
            return txt.substring(0, nbMax - 1);
        } else {
            return txt;
        }
    }

    public static String removeAllSpaces(String phone) {

        // Strips every whitespace character, including tabs and line breaks, not just spaces.
        return phone.replaceAll("\\s+", "");
    }

    private static String removeAllEmoji(String message){

        if(!TextUtils.isEmpty(message)){
            return message.replaceAll("[\\p{C}\\p{So}]+", "");
        }else {
            return message;
         }
    }

    public static String getEmojiByUnicode(String unicode){
        // Accepts "U+XXXX" or bare hex. Character.toChars returns a surrogate pair for code points
        // above U+FFFF, so the result may have a length of 2.
        unicode = unicode.replace("U+", "");
        int codePoint = Integer.parseInt(unicode, 16);
        return new String(Character.toChars(codePoint));
    }

    private static String formatHashtags(String textToFormat) {

        // \w is ASCII-only here, so a tag stops at the first accented letter. Each found tag is
        // lowercased wherever it appears in the text.
        Pattern p = Pattern.compile("#(\\w+)");
        Matcher m = p.matcher(textToFormat);
        while (m.find()) {
            textToFormat = textToFormat.replace("#" + m.group(1), "#" + m.group(1).toLowerCase());
        }
        return textToFormat;
    }

    public static String upperCaseFirstLetter(String string) {
        return capitalizeFirstLetter(string, true);
    }

    public static String lowerCaseFirstLetter(String string) {
        return capitalizeFirstLetter(string, false);
    }

    private static String capitalizeFirstLetter(String string, boolean uppercase) {
        // Null and empty are returned unchanged; the case change uses the default locale.
        if (string == null || string.length() == 0) return string;
        return (uppercase ? string.substring(0, 1).toUpperCase() : string.substring(0, 1).toLowerCase()) + string.substring(1);
    }

    // Splits on one character without a regex. Empty fields between delimiters are kept, but a
    // trailing delimiter adds no final empty field. For example, "a,,b," gives ["a", "", "b"],
    // ",a" gives ["", "a"] and "" gives an empty array.
    public static String[] fastSplit(String target, char delim) {
        List list = new ArrayList();
        int pos = 0;
        int strLen = target.length();

        for (int i = 0; i < strLen; ++i) {
            if (target.charAt(i) == delim) {
                if (pos < i) {
                    list.add(target.substring(pos, i));
                } else {
                    list.add("");
                }

                pos = i + 1;
            } else if (i == strLen - 1) {
                list.add(target.substring(pos, strLen));
            }
        }

        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    public static String encodeUrl(String input) {
        try {
            // Uses form encoding, so spaces become "+". UTF-8 and ISO-8859-1 are required on every
            // Java platform, so the wrapped checked exception is not expected.
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encodeUrlIso(String input) {
        try {
            return URLEncoder.encode(input, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decodeUrl(String input) {
        try {
            return URLDecoder.decode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decodeUrlIso(String input) {
        try {
            return URLDecoder.decode(input, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String generateMD5String(String input) {
        // An MD5 digest is 16 bytes, which is 32 hex digits; SHA-1 is 20 bytes, which is 40.
        return generateDigestString(input, "MD5", "UTF-8", 32);
    }

    public static String generateSHA1String(String input) {
        return generateDigestString(input, "SHA-1", "UTF-8", 40);
    }

    private static String generateDigestString(String input, String algorithm, String charsetName, int length) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        try {
            digest.update(input.getBytes(charsetName));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        return toHexString(digest.digest(), length);
    }

    public static String toHexString(byte[] bytes, int desiredLength) {
        // Signum 1 reads the bytes as an unsigned number. toString(16) drops leading zeros, so a
        // digest starting with byte 0x0A would lose a digit without the left-padding below. Longer
        // output is never cut.
        BigInteger bi = new BigInteger(1, bytes);
        StringBuilder sb = new StringBuilder(bi.toString(16));

        while (sb.length() < desiredLength) {
            sb.insert(0, "0");
        }

        return sb.toString();
    }

    public static String resolveEntity(String input) {
        // The input is the entity text without & and ;. "#65" and "#x41" both give "A", and only
        // lowercase x selects hex. The five named entities map to their characters, and any other
        // name is returned unchanged.
        if (input.length() > 1 && input.charAt(0) == '#') {
            return input.charAt(1) == 'x' ? String.valueOf((char) Integer.parseInt(input.substring(2), 16)) : String.valueOf((char) Integer.parseInt(input.substring(1)));
        } else if (input.equals("apos")) {
            return "\'";
        } else if (input.equals("quot")) {
            return "\"";
        } else if (input.equals("gt")) {
            return ">";
        } else if (input.equals("lt")) {
            return "<";
        } else {
            return input.equals("amp") ? "&" : input;
        }
    }

    public static String ellipsize(String text, int max) {
        // The result, including the "...", is max characters long: ("abcdefgh", 6) gives "abc...".
        // Null and short texts pass through.
        return text != null && text.length() > max ? text.substring(0, max - "...".length()) + "..." : text;
    }

    private static String[] splitLines(String s, boolean collapseDoubleLines) {
        // The collapse mode splits on any run of CR and LF, so blank lines disappear. The other
        // mode splits on LF or CRLF and keeps inner empty lines. Trailing empty strings are
        // dropped in both modes.
        return collapseDoubleLines ? s.split("[\n\r]+") : s.split("\\r?\\n");
    }

    // pattern is matched as plain text with String.contains, not as a regex, and blank lines never
    // appear in the result.
    public static List<String> findLinesContaining(String input, String pattern) {
        String[] lines = splitLines(input, true);
        ArrayList<String> ret = new ArrayList<>();
        String[] candidates = lines;
        int count = lines.length;

        for (int index = 0; index < count; ++index) {
            String line = candidates[index];
            if (line.contains(pattern)) {
                ret.add(line);
            }
        }

        return ret;
    }

    public static String concatLines(List<String> lines) {
        StringBuilder sb = new StringBuilder();

        // For an empty list this is -1, so the loop does not run and the guard below skips
        // get(-1). Lines are joined with '\n' and no trailing break.
        int length = lines.size() - 1;
        for (int i = 0; i < length; ++i) {

            sb.append(lines.get(i)).append('\n');
        }

        if (!lines.isEmpty()) {

            sb.append(lines.get(length));
        }

        return sb.toString();
    }

    public static String joinIterableOnComma(Iterable<?> l) {
        if (l != null) {
            StringBuilder sb = new StringBuilder();
            Iterator<?> iter = l.iterator();

            while (iter.hasNext()) {
                // StringBuilder.append(Object) writes a null element as "null"; the elements are
                // separated by bare commas with no spaces.
                sb.append(iter.next());
                if (iter.hasNext()) {
                    sb.append(',');
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static String joinArrayOnComma(int[] l) {
        if (l != null) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < l.length; ++i) {
                if (i != 0) {
                    sb.append(',');
                }

                sb.append(l[i]);
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static String joinArrayOnComma(String[] l) {
        if (l != null) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < l.length; ++i) {
                if (i != 0) {
                    sb.append(',');
                }

                sb.append(l[i]);
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    // Case-insensitive longest common substring, returned in lowercase: "Hello" and "yellow" give
    // "ello". num[i][j] holds the length of the common run ending at i and j. Only a strictly
    // longer run replaces the result, so the first longest run found is kept.
    public static String longestSubstring(String str1, String str2) {
        StringBuilder sequence = new StringBuilder();
        if (str1 != null && !str1.isEmpty() && str2 != null && !str2.isEmpty()) {
            String line1 = str1.toLowerCase();
            String line2 = str2.toLowerCase();
            int[][] num = new int[line1.length()][line2.length()];
            int maxlen = 0;
            int lastSubsBegin = 0;

            for (int i = 0; i < line1.length(); ++i) {
                for (int j = 0; j < line2.length(); ++j) {
                    if (line1.charAt(i) == line2.charAt(j)) {
                        if (i != 0 && j != 0) {
                            num[i][j] = num[i - 1][j - 1] + 1;
                        } else {
                            num[i][j] = 1;
                        }

                        if (num[i][j] > maxlen) {
                            int thisSubsBegin = i - num[i][j] + 1;
                            // A run that grows from the same start only needs its new character
                            // appended; a new start rebuilds the sequence from line1.
                            if (lastSubsBegin == thisSubsBegin) {
                                sequence.append(line1.charAt(i));
                            } else {
                                lastSubsBegin = thisSubsBegin;
                                sequence = new StringBuilder();
                                sequence.append(line1.substring(lastSubsBegin, i + 1));
                            }

                            maxlen = num[i][j];
                        }
                    }
                }
            }

            return sequence.toString();
        } else {
            return "";
        }
    }

    // Removes one trailing line terminator: CRLF (13, 10), a lone LF or a lone CR. For example,
    // "a\n\n" gives "a\n", and "\r" alone gives "".
    private static String chomp(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        } else if (str.length() == 1) {
            char ch = str.charAt(0);
            return ch != 13 && ch != 10 ? str : "";
        } else {
            int length = str.length();
            int lastIdx = length - 1;
            char last = str.charAt(lastIdx);
            if (last == 10) {
                if (str.charAt(lastIdx - 1) == 13) {
                    length -= 2;
                } else {
                    length = lastIdx;
                }
            } else if (last == 13) {
                length = lastIdx;
            }

            return str.substring(0, length);
        }
    }

}
