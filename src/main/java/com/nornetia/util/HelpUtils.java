/*
 * Static helpers shared across the app: cached device id and version name, lenient
 * string-to-number parsing, intents for social networks, mail, dialling, maps and the Play Store,
 * an in-app router for path-style actions, and purchase rules. Two static fields cache the device
 * id and the version name, and resetDeviceId and refreshApplicationVersionName clear them. Each
 * open*Link method builds its intent with a private new*Intent helper and hands it to
 * openExternalLink, which traps start failures. The openUrl overloads all funnel into one
 * dispatcher that picks a screen, an EventBus event or an external browser. getPurchaseType feeds
 * getPurchaseAds and the isFullAccessItem overloads, which fall back to the logged user's freemium
 * status.
 */
package com.nornetia.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.PushNotificationJob;
import com.nornetia.jobs.util.SysNotificationJob;
import com.nornetia.model.Author;
import com.nornetia.model.Image;
import com.nornetia.model.ImageLabel;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.Video;
import com.nornetia.model.VideoFormat;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.exercise.ElasticBandsList;
import com.nornetia.model.purchase.Purchase;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserAccountType;
import com.nornetia.model.user.UserPreview;
import com.nornetia.provider.SuggestionsProvider;
import com.nornetia.service.notification.SendNotificationAsyncTask;
import com.nornetia.ui.author.club.ClubForm;
import com.nornetia.ui.author.user.body.BodyDataCategoriesFragment;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.calendar.CalendarFragment;
import com.nornetia.ui.event.SelectMainNavItemEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.ui.notifications.NotificationsListFragment;
import com.nornetia.ui.ranking.RankingActivity;
import com.nornetia.ui.webview.WebViewFragment;
import com.nornetia.ui.widget.ToastWrapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import static com.nornetia.util.LogUtils.LOGE;

public class HelpUtils {

	/**
	 * Classification returned by the three getPurchaseType overloads; IN_APP is the fallback
	 * whenever none of an overload's STRIPE conditions holds, and getPurchaseAds and the
	 * isFullAccessItem overloads branch on it.
	 */
	public enum PurchaseType {
		IN_APP,
		STRIPE
	}

	/** Logging */
	private static final String TAG = LogUtils.makeLogTag(HelpUtils.class);

	/** Device id */
	private static String sDeviceId = null;

	/** Application version name */
	private static String sApplicationVersion = null;

	/********************************************************************/
	/*******                    Avatar URLs                      *******/
	/********************************************************************/

	private static final String[] sAvatarPicturesForExerciseLikers = {"https://pbs.twimg.com/profile_images/685872574497185793/nJ4LiTsT_400x400.jpg",
			"https://static.wixstatic.com/media/59342f4b08334b559748e17a5db803c6.jpg",
			"https://i.pinimg.com/originals/3b/da/1e/3bda1e14a770b905ec30279db7c94484.jpg",
			"https://i.insider.com/59c90def9d56d7b7048b467e?width=1100&format=jpeg&auto=webp",
			"https://2.bp.blogspot.com/-E7vChsnHPwc/WrvmPiWhHTI/AAAAAAAATSI/Q8Q2cYbWBFwPeU1iYgAf6yOoRwlBa2L-ACLcBGAs/s320/large%2B%252835%2529.jpg",
			"https://abovethelaw.com/wp-content/uploads/2017/11/Baessler-Twins-IG-Ad-620x545.jpg"};
	private static final String[] sAvatarPicturesForFoodLikers = {"https://d39l2hkdp2esp1.cloudfront.net/img/photo/160499/160499_00_2x.jpg",
			"https://themalestylist.com/wp-content/uploads/2018/03/enlight158.jpg",
			"https://cdn.shopify.com/s/files/1/0082/2358/8410/products/Women-s-Sports-Suit-Female-Sportswear-For-Woman-Gym-Fitness-Clothing-Women-Sport-Wear-Clothes-Sporty_800x.jpg",
			"https://amp.insider.com/images/5cdeb53c93a1522e93114e63-750-563.jpg", "https://www.todayonline.com/sites/default/files/raj_kelseywells12.jpg",
			"https://cdn.pixabay.com/photo/2017/06/07/00/35/fitness-2378955_960_720.jpg"};
	public static final String[] sAvatarPicturesForClubs = {"http://www.toute-la-franchise.com/images/zoom/salle-musculation-fitness-club-concept.jpg",
			"https://3dlancer.net/upload/galleries/977/3977/fitness-club-66854-xxl.jpg",
			"https://nuigalway.kingfisherclub.com/wp-content/uploads/2017/07/2B1A2768KG-1024x683.jpg",
			"https://hagerstownsportsclubfitness.com/wp-content/uploads/2015/10/slide1-575x383.jpg", "http://sportlifegroup.com/sites/default/files/all-clubs-4.jpg",
			"https://lifefitness.fr/sites/g/files/dtv391/f/image/cta_image/MarketPage-HealthClubs-hero.jpg"};
	/**
	 * Pool the fake likers draw from: createFakeLikers picks one entry per liker at a random index
	 * in the inclusive range 0 to length minus 1, so every entry, including the last, can be
	 * chosen.
	 */
	public static final String[] sAvatarUserFlags = {"https://www.countryflags.io/us/flat/64.png", "https://www.countryflags.io/fr/flat/64.png",
			"https://www.countryflags.io/es/flat/64.png", "https://www.countryflags.io/ru/flat/64.png",
			"https://www.countryflags.io/pt/flat/64.png", "https://www.countryflags.io/de/flat/64.png"};

	/********************************************************************/
	/*******                    White label                      *******/
	/********************************************************************/

	public static boolean isWellnessPlusWhiteLabel() {
		return isWhiteLabel("wellnessplus");
	}

	public static boolean isSeasonsChallengeWhiteLabel() {
		return isWhiteLabel("seasonschallenge");
	}

	public static boolean isRevathWhiteLabel() {
		return isWhiteLabel("revath");
	}

	public static boolean isAqualoftWhiteLabel() {
		return isWhiteLabel("aqualoft");
	}

	public static boolean isFitInProgressWhiteLabel() {
		return isWhiteLabel("fitinprogress");
	}

	public static boolean isTwinsFitWhiteLabel() {
		return isWhiteLabel("twinsbfit");
	}

	public static boolean isMazalisWhiteLabel() {
		return isWhiteLabel("mazalis");
	}

	public static boolean isMotionForgeWhiteLabel() {
		return isWhiteLabel("motionforge");
	}

	public static boolean isBeFancyFitWhiteLabel() {
		return isWhiteLabel("befancyfit");
	}

	public static boolean isBodyHitWhiteLabel() {
		return isWhiteLabel("bodyhit");
	}

	public static boolean isCoachingByCathWhiteLabel() {
		return isWhiteLabel("coachingbycoachcath");
	}

	public static boolean isEbiodyWhiteLabel() {
		return isWhiteLabel("ebiody");
	}

	public static boolean isLbcTrainingWhiteLabel() {
		return isWhiteLabel("lbctraining");
	}

	public static boolean isTransform90tWhiteLabel() {
		return isWhiteLabel("transform");
	}

	public static boolean isMinutesFitWhiteLabel() {
		return isWhiteLabel("minutesfit");
	}

	public static boolean isSmileClubWhiteLabel() {
		return isWhiteLabel("smileclub");
	}

	public static boolean isJgCoachingWhiteLabel() {
		return isWhiteLabel("jgcoaching");
	}

	public static boolean isFlyHeartWhiteLabel() {
		return isWhiteLabel("flyheart");
	}

	public static boolean isBeautyWhiteLabel() {
		return isWhiteLabel("beauty");
	}

	public static boolean isSportImpulseWhiteLabel() {
		return isWhiteLabel("sportimpulse");
	}

	public static boolean isAppartFitnessWhiteLabel() {
		return isWhiteLabel("lappartfitness");
	}

	public static boolean isMyFitRaceWhiteLabel() {
		return isWhiteLabel("myfitrace");
	}

	public static boolean isGoldGymFranceWhiteLabel() {
		return isWhiteLabel("goldsgymfrance");
	}

	public static boolean isElanciaWhiteLabel() {
		return isWhiteLabel("elancia");
	}

	public static boolean isInBodyWhiteLabel() {
		return isWhiteLabel("inbody");
	}

	public static boolean isRSCWhiteLabel() {
		return isWhiteLabel("rsc");
	}

	public static boolean isCoachingByAfWhiteLabel() {
		return isWhiteLabel("coachingbyaf");
	}

	public static boolean isNewleafWhiteLabel() {
		return isWhiteLabel("newleaf");
	}

	public static boolean isJulienQuaglieriniWhiteLabel() {
		return isWhiteLabel("samplecoach");
	}

	public static boolean isTopStrengthWhiteLabel() {
		return isWhiteLabel("topstrength");
	}

	public static boolean isTayaFitnessWhiteLabel() {
		return isWhiteLabel("tayafitness");
	}

	public static boolean isFfavironWhiteLabel() {
		return isWhiteLabel("ffaviron");
	}

	public static boolean isColasTeamCupWhiteLabel() {
		return isWhiteLabel("colasteamcup");
	}

	public static boolean isFitBossBabesWhiteLabel() {
		return isWhiteLabel("fitbossbabes");
	}

	public static boolean isCorporeSanoAcademyWhiteLabel() {
		return isWhiteLabel("corporesanoacademy");
	}

	public static boolean isFitnessCorporateWhiteLabel() {
		return isWhiteLabel("fitnesscorporate");
	}

	public static boolean isUjaiWhiteLabel() {
		return isWhiteLabel("ujai");
	}

	public static boolean isBrigadeVeroWhiteLabel() {
		return isWhiteLabel("labrigadedevero");
	}

	public static boolean isKiloCashWhiteLabel() {
		return isWhiteLabel("kilocash");
	}

	/**
	 * Lower-cases both the fixed service name and the argument before comparing, so only an
	 * argument equal to it ignoring case yields true; each is*WhiteLabel method above is a
	 * fixed-argument call to this. A null argument would throw NullPointerException at
	 * toLowerCase.
	 */
	private static boolean isWhiteLabel(final String pServiceAname) {
		return StringUtils.equals("teamfitwellness".toLowerCase(), pServiceAname.toLowerCase());
	}

	/********************************************************************/
	/*******                      General                        *******/
	/********************************************************************/

	public static boolean isLoginBySSOConnectionEnabled() {
		isFitnessCorporateWhiteLabel();
		return false;
	}

	public static boolean isSignupBySSOConnectionEnabled() {
		isFitnessCorporateWhiteLabel();
		return false;
	}

	/**
	 * Hashes a fresh random UUID string down to 32 bits, so separate calls usually differ, but
	 * collisions are possible because many UUIDs map to the same int.
	 */
	public static int generateUniqueInteger() {
		return HelpUtils.generateUUID().hashCode();
	}

	public static String getDomainUrl(final String pUrl) {
		if (pUrl != null && !pUrl.isEmpty())
			try {
				URI uri = new URI(pUrl);
				StringBuilder stringBuilder = new StringBuilder()
						.append(uri.getScheme()).append("://")
						.append(uri.getHost());
				int port = uri.getPort();
				if (port != -1)
					stringBuilder.append(":").append(uri.getPort());
				return stringBuilder.toString();
			} catch (URISyntaxException e) {
				// Only a URISyntaxException reaches the regex fallback; a parseable URI is never
				// retried there.
				return extractDomainFallback(pUrl);
			}
		return "";
	}

	private static String extractDomainFallback(final String pUrl) {
		try {
			// Extract scheme and host manually using regex
			String regex = "^(https?://[^/]+)";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(pUrl);

			return matcher.find() ? matcher.group(1) : "";
		} catch (Exception ignored) {
			return "";
		}
	}

	public static String getServerDomain() {
		// Returns the fixed API URL reduced by getDomainUrl to scheme and host, dropping the
		// version path.
		return getDomainUrl("https://api.fitapp.example/v1");
	}

	public static String getLoginSSOUrl() {
		return "https://api.fitapp.example/v1";
	}

	public static boolean isGFitMode() {
		return MyApplication.getInstance().getDataHolder().isGFitMode();
	}

	/********************************************************************/
	/*******                      Versions                       *******/
	/********************************************************************/

	public static boolean hasNewLocaleApp() {
		// Compares the stored language with the device's current one and stores the new value
		// before returning true, so a given change is reported once; later calls return false
		// until the language changes again.
		if (!StringUtils.equals(MyApplication.getInstance().getDataHolder().getLanguage(), CompatUtils.getLanguage())) {
			MyApplication.getInstance().getDataHolder().setLanguage(CompatUtils.getLanguage());
			return true;
		}
		return false;
	}

	public static boolean hasNewAppVersion(boolean forceDevVersion) {
		String currentAppVersion = HelpUtils.getApplicationVersionName();
		String oldVersion = MyApplication.getInstance().getDataHolder().getAppVersion();
		// With no stored version this counts as not new unless forceDevVersion is set; with the
		// flag set, an empty stored version counts as new.
		if (!forceDevVersion && TextUtils.isEmpty(oldVersion))
			return false;
		// A stored version that differs from the installed name, ignoring case, counts as new, and
		// the mandatory-upgrade flag is then cleared. The current version is not written back
		// here, so repeated calls keep returning true until the stored version changes.
		boolean isNewAppVersion = TextUtils.isEmpty(oldVersion)
				|| !oldVersion.equalsIgnoreCase(currentAppVersion);
		if (isNewAppVersion)
			MyApplication.getInstance().getDataHolder().setMandatoryUpgradeApp(false);
		return isNewAppVersion;
	}

	/********************************************************************/
	/*******                      General                        *******/
	/********************************************************************/

	public static Map<String, String> bundleToMap(Bundle bundle) {
		Map<String, String> map = new HashMap<String, String>();
		Set<String> keys = bundle.keySet();
		// Bundle.getString returns null for keys whose value is not a String, so such keys still
		// appear in the map, with a null value.
		for (String key : keys)
			map.put(key, bundle.getString(key));
		return map;
	}

	public static String getDeviceID() {
		// The id is built once and cached in sDeviceId; resetDeviceId clears the cache so the next
		// call rebuilds it.
		if (TextUtils.isEmpty(sDeviceId)) {
			// The numeric prefix sums each of ten Build fields' lengths modulo 10, so it lies
			// between 0 and 90; for example a BOARD of length 7 adds 7 and a MODEL of length 12
			// adds 2. The Android ID follows, then a suffix that is appended only when
			// isProductionVersion returns false. SUPPORTED_ABIS[0] requires at least one listed
			// ABI.
			sDeviceId = String.valueOf(Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.SUPPORTED_ABIS[0].length() % 10 +
					Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 +
					Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
					+ Build.USER.length() % 10)
					+ Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID)
					+ (HelpUtils.isProductionVersion() ? "" : "release");
		}
		return sDeviceId;
	}

	public static void resetDeviceId() {
		sDeviceId = null;
	}

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	public static void clearNotifications() {
		SendNotificationAsyncTask.clear(false);
		MyApplication.getInstance().getDataHolder().clearUnseenNotifs();
	}

	public static void treatPushNotification(final long pPushID) {
		// -1 means there is no push, so nothing is cleared or marked read; otherwise local
		// notifications are cleared before the read job is queued in the background.
		if (pPushID != -1) {
			HelpUtils.clearNotifications();
			MyApplication.getInstance().getJobManager().addJobInBackground(PushNotificationJob.read(pPushID));
		}
	}

	public static float getFloatFromXmlDimension(int pResId, Context pContext) {
		TypedValue tv = new TypedValue();
		// The third argument resolves resource references to their final value; getFloat is only
		// meaningful when that value is a float-typed resource.
		pContext.getResources().getValue(pResId, tv, true);
		return tv.getFloat();
	}

	public static String getLiveStartingInfo(DateTime pStartDate, long pSinceStartingInSec, Context pContext) {
		// Both dates are truncated to midnight so the difference counts calendar days, not 24-hour
		// spans.
		DateTime now = new DateTime().withTimeAtStartOfDay();
		DateTime startDateStartOfDay = pStartDate != null ? pStartDate.withTimeAtStartOfDay() : null;

		// A null start date gives 0 and a past start gives a negative count, so both fall through
		// to the countdown branch.
		int dayDifference = startDateStartOfDay != null ? Days.daysBetween(now, startDateStartOfDay).getDays() : 0;

		// Two or more days ahead shows weekday, date and time; exactly one day ahead shows the
		// relative time tag instead.
		if (dayDifference >= 2) {
			return pContext.getString(R.string.starts_on, TimeUnits.dateToEEEEDMMM(pStartDate), TimeUnits.dateTimeToHHMM(pStartDate, true));
		} else if (dayDifference == 1) {
			return TimeUnits.timeTagToString(pStartDate, true, false, false, true, false);
		} else {
			// The elapsed value is divided by 1000 before formatting; for example 90000 becomes
			// 90, which secondsToHHMMSS receives as 90 seconds.
			return pContext.getString(R.string.starts_in, TimeUnits.secondsToHHMMSS(pSinceStartingInSec / 1000));
		}
	}

	public static String getDecimalSeparator() {
		NumberFormat format = NumberFormat.getInstance();
		// Uses the default locale's symbols, so the result is "," in locales that write decimals
		// with a comma; a NumberFormat that is not a DecimalFormat yields "".
		return format instanceof DecimalFormat ? ((DecimalFormat) format).getDecimalFormatSymbols().getDecimalSeparator() + "" : "";
	}

	public static void clearAllNotifications(final boolean pLocalOnly) {
		// Unseen counters are always cleared; pLocalOnly true calls
		// SendNotificationAsyncTask.clear(true) instead of queueing the background
		// SysNotificationJob clear-all job.
		MyApplication.getInstance().getDataHolder().clearUnseenNotifs();
		if (!pLocalOnly)
			MyApplication.getInstance().getJobManager().addJobInBackground(SysNotificationJob.clearAll());
		else
			SendNotificationAsyncTask.clear(true);
	}

	public static String[] getEmailAccounts() {
		try {
			// Only accounts whose name matches the email pattern are kept, each once, in the order
			// AccountManager returns them; the inner loop is the duplicate check.
			final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			final Account[] accounts = AccountManager.get(MyApplication.getInstance().getBaseContext()).getAccounts();
			final List<String> stringArrayList = new ArrayList<String>();
			for (final Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					boolean lFoundExisting = false;
					for (String lCurrentEmail : stringArrayList) {
						if (lCurrentEmail.equals(account.name)) {
							lFoundExisting = true;
							break;
						}
					}
					if (!lFoundExisting)
						stringArrayList.add(account.name);
				}
			}
			return stringArrayList.toArray(new String[stringArrayList.size()]);
		} catch (SecurityException e) {
			return null;
		}
	}

	public static int calculateAge(final String pBirtday) {
		// Expects year, month and day separated by hyphens; fewer than three parts throws
		// ArrayIndexOutOfBoundsException, and an unparsable part becomes 0 through toInt, which
		// LocalDate rejects as a month or day.
		String[] splitedDate = pBirtday.split("-");
		int month = toInt(splitedDate[1]);
		int day = toInt(splitedDate[2]);
		int year = toInt(splitedDate[0]);
		LocalDate birthDate = new LocalDate(year, month, day);
		LocalDate currentDate = new LocalDate();
		// Splitting the span into years, months and days and reading only the years gives
		// completed years, so a birthday that falls tomorrow has not yet added its year.
		Period period = new Period(birthDate, currentDate, PeriodType.yearMonthDay());
		return period.getYears();
	}

	public static int computeRandomInt(final int pRange) {
		// The range is inclusive at both ends: computeRandomInt(5) returns 0 through 5.
		return computeRandomInt(0, pRange);
	}

	public static short computeRandomShort(final int pRange) {
		return (short) computeRandomInt(pRange);
	}

	public static int computeRandomInt(int pFrom, int pTo) {
		// Adding 1 makes pTo reachable: from 3 to 7 gives nextInt(5) plus 3, so 3 through 7. When
		// pTo is below pFrom the bound is zero or negative and nextInt throws
		// IllegalArgumentException. A new Random is created on each call.
		return new Random().nextInt((pTo - pFrom) + 1) + pFrom;
	}

	public static short computeRandomShort(int pFrom, int pTo) {
		// Casting to short keeps only the low 16 bits, so results outside the short range wrap
		// around.
		return (short) computeRandomInt(pFrom, pTo);
	}

	public static int computePercent(float pTotal, float pValue) {
		// Multiplies before dividing and rounds half up: 25 of 200 gives 12.5, rounded to 13. A
		// zero total gives infinity for a positive value, rounded to Integer.MAX_VALUE, or NaN for
		// a zero value, rounded to 0.
		return Math.round(pValue * 100 / pTotal);
	}

	public static ArrayList<String> toArrayString(final ArrayList<Integer> pArray) {
		ArrayList<String> stringArray = new ArrayList<>();
		// A null list yields an empty list; a null element throws when it is unboxed.
		if (pArray != null)
			for (Integer i : pArray)
				stringArray.add(Integer.toString(i));
		return stringArray;
	}

	public static String parseFloat(final float pValue) {
		int intValue = (int) pValue;
		// Whole values drop the fraction: 3.0f gives "3" and 3.5f gives "3.5". Values beyond the
		// int range saturate in the cast, fail the equality test and print with
		// String.valueOf(float).
		return intValue == pValue ? String.valueOf(intValue) : String.valueOf(pValue);
	}

	public static int toInt(final String pValue) {
		return (int) toFloat(pValue);
	}

	public static long toLong(final String pValue) {
		// Goes through double directly, so it truncates like toInt but without the float precision
		// loss.
		return (long) toDouble(pValue);
	}

	public static float toFloat(String pValue) {
		return (float) toDouble(pValue);
	}

	public static double toDouble(String pValue) {
		// Null or empty input and any NumberFormatException both give 0, so a real 0 cannot be
		// told apart from a failed parse. The text goes through StringUtils.cleanFloatFormat
		// before Double.parseDouble.
		if (TextUtils.isEmpty(pValue))
			return 0;
		try {
			pValue = StringUtils.cleanFloatFormat(pValue);
			return Double.parseDouble(pValue);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	public static boolean toBoolean(final String pValue) {
		// Only the exact strings "true" and "1" count as true; "TRUE", "yes" and null are false.
		return !TextUtils.isEmpty(pValue) && (pValue.equals("true") || pValue.equals("1"));
	}

	public static int toColor(final String pColorAsHexa) {
		String hexaColor = null;
		try {
			// Every "#" becomes "FF", so "#3366CC" parses as FF3366CC, an opaque colour, and the
			// long-to-int cast keeps the 32 ARGB bits. Text without "#" gets no alpha byte, so
			// "3366CC" ends with alpha zero. Any failure, including a null argument, returns
			// opaque black.
			hexaColor = pColorAsHexa.replace("#", "FF");
			return (int) Long.parseLong(hexaColor, 16);
		} catch (Exception e) {
			return 0xFF000000;
		}
	}

	/**
	 * Get the version name of this application, as specified in the
	 * AndroidManifest.xml.
	 *
	 * @return the version name.
	 */
	public static String getApplicationVersionName() {
		// Cached after the first successful lookup; if the package lookup fails the cache stays
		// empty, null is returned and the next call tries again.
		if (TextUtils.isEmpty(sApplicationVersion)) {
			try {
				sApplicationVersion = MyApplication.getInstance().getPackageManager()
						.getPackageInfo(MyApplication.getInstance().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				LOGE(TAG, e.getMessage(), e);
			}
		}
		return sApplicationVersion;
	}

	public static void refreshApplicationVersionName() {
		// Clearing the cache first forces getApplicationVersionName to query the PackageManager
		// again.
		sApplicationVersion = null;
		getApplicationVersionName();
	}

	public static boolean isApplicationEnabled(final String pPackageName) {
		try {
			// Any failure, including a package that is not installed, reports false, so this also
			// works as an installed check.
			return MyApplication.getInstance().getPackageManager()
					.getApplicationInfo(pPackageName, 0).enabled;
		} catch (Exception ex) {
			return false;
		}
	}

	private static void openExternalLink(final Activity pActivity, final Intent pIntent, final String pExternalLinkName) {
		try {
			// Every open*Link method funnels through here; any exception, such as no activity
			// resolving the intent, is logged, passed to CrashlyticsUtils and shown as a toast
			// instead of propagating to the caller.
			pActivity.startActivity(pIntent);
		} catch (Exception e) {
			LOGE(TAG, pExternalLinkName + " failed: ", e);
			CrashlyticsUtils.log(HelpUtils.TAG, e);
			ToastWrapper.showToast(pActivity, MyApplication.getInstance().getString(R.string.external_link_failed));
		}
	}

	private static Intent newFacebookIntent(final Activity pActivity, final String pUrl) {
		// Candidates are tried in order, each pinned to the app's package, and the first one the
		// package manager resolves wins; an exception from one candidate only moves on to the
		// next. If the app is disabled or nothing resolves, a plain ACTION_VIEW on the original
		// URL lets any browser handle it.
		if (isApplicationEnabled("com.facebook.katana")) {
			String[] UrlArray = {"fb://facewebmodal/f?href=" + pUrl,
					"fb://page/ExampleFitnessClub",
					"fb://profile/ExampleFitnessClub",
					pUrl
			};
			for (String fbUrl : UrlArray) {
				try {
					Intent lIntent = new Intent(Intent.ACTION_VIEW);
					lIntent.setData(Uri.parse(fbUrl));
					lIntent.setPackage("com.facebook.katana");
					if (lIntent.resolveActivity(pActivity.getPackageManager()) != null) {
						return lIntent;
					}
				} catch (Exception ignored) {
				}
			}
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
	}

	// Utility method to extract Facebook page ID from URL
	private static String extractPageIdFromUrl(String url) {
		// Returns the text between the first and second occurrence of the marker with slashes
		// removed, so a URL ending in the marker followed by "page/" gives "page". split takes a
		// regular expression, so its dots match any character. No marker, or nothing after it,
		// gives null.
		if (url.contains("facebook.com/")) {
			String[] parts = url.split("facebook.com/");
			if (parts.length > 1) {
				return parts[1].replace("/", "");
			}
		}
		return null;
	}

	public static void openFacebookLink(final Activity pActivity, final String pFacebookLink) {
		openExternalLink(pActivity, newFacebookIntent(pActivity, pFacebookLink), "openFacebookLink");
	}

	private static Intent newInstagramIntent(final Activity pActivity, final String pUrl) {
		if (isApplicationEnabled("com.instagram.android")) {
			// The raw URL is tried first, then the app-scheme and web forms built from the
			// extracted username; resolution and fallback work as in newFacebookIntent.
			final String lUserName = extractInstagramUsername(pUrl);
			String[] UrlArray = {pUrl,
					"instagram://user?username=" + lUserName,
					"http://instagram.com/_u/" + lUserName,
					"https://instagram.com/" + lUserName
			};
			for (final String instaUrl : UrlArray) {
				try {
					Intent lIntent = new Intent(Intent.ACTION_VIEW);
					lIntent.setData(Uri.parse(instaUrl));
					lIntent.setPackage("com.instagram.android");
					if (lIntent.resolveActivity(pActivity.getPackageManager()) != null) {
						return lIntent;
					}
				} catch (Exception ignored) {
				}
			}
		}
		return new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
	}

	// Utility method to extract Instagram username from URL
	private static String extractInstagramUsername(String url) {
		// Same extraction as extractPageIdFromUrl with the instagram.com/ marker; no marker, or
		// nothing after it, gives null.
		if (url.contains("instagram.com/")) {
			String[] parts = url.split("instagram.com/");
			if (parts.length > 1) {
				return parts[1].replace("/", "");
			}
		}
		return null;
	}

	public static void openInstagramLink(final Activity pActivity, final String pInstagramLink) {
		// Every "@" is stripped first, so a handle such as "@name" reaches newInstagramIntent
		// without the at sign.
		final String lUserName = pInstagramLink.replace("@", "");
		openExternalLink(pActivity, newInstagramIntent(pActivity, lUserName), "openInstagramLink");
	}

	private static Intent newSnapchatIntent(final String pSnapchatLink) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkUtils.formatUrlPath("https://snapchat.com/add", pSnapchatLink)));
	}

	private static Intent newTikTokIntent(final String pTikTokLink) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(NetworkUtils.formatUrlPath("https://www.tiktok.com/@", pTikTokLink)));
	}

	public static void openSnapchatLink(final Activity pActivity, final String pSnapchatLink) {
		openExternalLink(pActivity, newSnapchatIntent(pSnapchatLink), "openSnapchatLink");
	}

	public static void openTiktokLink(final Activity pActivity, final String pTiktokLink) {
		openExternalLink(pActivity, newTikTokIntent(pTiktokLink), "openTikTokLink");
	}

	private static Intent newYoutubeIntent(final String pYoutubeId) {
		final Uri url = Uri.parse(NetworkUtils.formatUrlPath("http://www.youtube.com/channel", pYoutubeId));
		return new Intent(Intent.ACTION_VIEW, url);
	}

	public static void openYoutubeLink(final Activity pActivity, final String pYoutubeId) {
		openExternalLink(pActivity, newYoutubeIntent(pYoutubeId), "openYoutubeLink");
	}

	public static Intent newInstagramIntent(final File pFile) {
		// Returns null when the app is not enabled, so callers must check before starting it; the
		// file is shared as a file URI with an image MIME type.
		if (isApplicationEnabled("com.instagram.android")) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pFile));
			shareIntent.setPackage("com.instagram.android");
			return shareIntent;
		}
		return null;
	}

	private static Intent newPinterestIntent(final String pPinterestPageId) {
		final Uri url = Uri.parse(NetworkUtils.formatUrlPath("https://www.pinterest.com", pPinterestPageId));
		return new Intent(Intent.ACTION_VIEW, url);
	}

	public static void openPinterestLink(final Activity pActivity, final String pPinterestLink) {
		openExternalLink(pActivity, newPinterestIntent(pPinterestLink), "openPinterestLink");
	}

	private static Intent newTwitterIntent(final String pTwitterPageId) {
		Intent lIntent;
		final Uri url = Uri.parse(NetworkUtils.formatUrlPath("https://twitter.com", pTwitterPageId));
		// With the app enabled, the argument is sent as the user_id query parameter of the app
		// scheme and NEW_TASK is added; otherwise the web URL built from the same argument is
		// opened.
		if (isApplicationEnabled("com.twitter.android")) {
			final Uri.Builder uriBuilder = Uri.parse("twitter://user").buildUpon();
			uriBuilder.appendQueryParameter("user_id", pTwitterPageId);
			final Uri userTimelineUri = Uri.parse(uriBuilder.toString());
			lIntent = new Intent(Intent.ACTION_VIEW, userTimelineUri);
			lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			lIntent = new Intent(Intent.ACTION_VIEW, url);
		}
		return lIntent;
	}

	public static void openTwitterLink(final Activity pActivity, final String pTwitterLink) {
		openExternalLink(pActivity, newTwitterIntent(pTwitterLink), "openTwitterLink");
	}

	public static void sendEmail(final Fragment pFragment, final String pToEmail) {
		// All sendEmail overloads end in the four-argument Activity version; the Fragment must be
		// attached so that getActivity returns an activity.
		sendEmail(pFragment.getActivity(), pToEmail, null);
	}

	public static void sendEmail(final Fragment pFragment, final String pToEmail, final String pSubject) {
		sendEmail(pFragment.getActivity(), pToEmail, pSubject);
	}

	public static void sendEmail(final Fragment pFragment, final String pToEmail, final String pSubject, final String pMessage) {
		sendEmail(pFragment.getActivity(), pToEmail, pSubject, pMessage);
	}

	private static void sendEmail(final Activity pActivity, final String pToEmail, final String pSubject) {
		sendEmail(pActivity, pToEmail, pSubject, null);
	}

	private static void sendEmail(final Activity pActivity, final String pToEmail, final String pSubject,
			final String pMessage) {
		final Intent email = new Intent(Intent.ACTION_SEND);
		// A null or empty subject or message is left out of the intent rather than sent as an
		// empty extra; the recipient is wrapped in a one-element array because EXTRA_EMAIL takes
		// an array.
		email.setType("plain/text");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] {pToEmail});
		if (!TextUtils.isEmpty(pSubject))
			email.putExtra(Intent.EXTRA_SUBJECT, pSubject);
		if (!TextUtils.isEmpty(pMessage))
			email.putExtra(Intent.EXTRA_TEXT, pMessage);
		// The chooser lets the user pick the mail client and is titled from R.string.open_with.
		pActivity.startActivity(Intent.createChooser(email, pActivity.getString(R.string.open_with)));
	}

	public static void sendText(final Activity pActivity, final String pText) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, pText);
		sendIntent.setType("text/plain");
		// A null chooser title leaves the system's default title.
		pActivity.startActivity(Intent.createChooser(sendIntent, null));
	}

	public static void openPrivacyPolicy(Activity pActivity) {
		// The URL from the white-label services goes through openUrl, so a value that is one of
		// the in-app paths is routed like any other action.
		final String privacyPolicyUrl = MyApplication.getInstance().getWhiteLabelMainServices().getPrivacyPolicyUrl();
		openUrl(pActivity, privacyPolicyUrl);
	}

	public static void openTermsOfUse(Activity pActivity) {
		final String termsOfUseUrl = MyApplication.getInstance().getWhiteLabelMainServices().getTermsOfUseUrl();
		openUrl(pActivity, termsOfUseUrl);
	}

	public static void openCopyrights(Activity pActivity) {
		openUrl(pActivity, "https://api.fitapp.example/v1/pages/copyrights");
	}

	public static void openBlog(Activity pActivity) {
		openUrl(pActivity, pActivity.getString(R.string.url_blog));
	}

	public static void openLocation(final Fragment pFragment, final double pLatitude, final double pLongitude) {
		try {
			// Locale.ENGLISH forces a dot as decimal separator so the geo URI stays parseable in
			// comma locales; a failure to start an activity is only logged.
			final String lGeoPosition = String.format(Locale.ENGLISH, "geo:%f,%f", pLatitude, pLongitude);
			pFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lGeoPosition)));
		} catch (Exception e) {
			LOGE(TAG, "Impossible to open location", e);
		}
	}

	public static void openLocation(final Fragment pFragment, final String pFullAddress) {
		final String geoMapUrl = "https://maps.google.com/?q=" + pFullAddress;
		openUrl(pFragment, geoMapUrl);
	}

	public static void openUrl(final Fragment pFragment, final String pUrl) {
		// This overload and the next cast the host to BaseActivity, so it must be one or a
		// ClassCastException results.
		openUrl((BaseActivity) pFragment.getActivity(), pUrl);
	}

	public static void openUrl(final Activity pActivity, final String pUrl) {
		openUrl((BaseActivity) pActivity, pUrl, null);
	}

	public static void openUrl(final BaseActivity pActivity, final String pUrl) {
		openUrl(pActivity, pUrl, null);
	}

	public static void openUrl(final BaseActivity pActivity, final String pUrl, final Bundle pExtraHeaders) {
		openUrl(pActivity, pUrl, pExtraHeaders, null);
	}

	public static void openUrl(final BaseActivity pActivity, final String pUrl, final Bundle pExtraHeaders,
			final Author pAuthor) {
		// An empty URL does nothing. Known paths are matched exactly and case-sensitively, then
		// routed to a screen or to a navigation event on the default EventBus; any other URL that
		// URLUtil accepts opens externally with the extra headers, and the rest shows an
		// invalid-action tip.
		if (!TextUtils.isEmpty(pUrl))
			if (StringUtils.equals(pUrl, "/home"))
				EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DASHBOARD));
			else if (StringUtils.equals(pUrl, "/club")) {
				// The club path needs the caller to pass the club as a ClubPreview author; any
				// other author, or null, shows the error tip.
				if (!(pAuthor instanceof ClubPreview))
					pActivity.showTipMessage(pActivity.getString(R.string.error_push_action_invalid));
				else
					UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.CLUB, ClubForm.createBundle((ClubPreview) pAuthor)));
			} else if (StringUtils.equals(pUrl, "/diary_nutrition"))
				EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY, DateTime.now().getMillis(), 0, 2));
			else if (StringUtils.equals(pUrl, "/diary_training"))
				EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_DIARY, DateTime.now().getMillis(), 1, 2));
			else if (StringUtils.equals(pUrl, "/measurements"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA_CATEGORIES, BodyDataCategoriesFragment.createBundle(User.getLoggedUser(), BodyDataCategoriesFragment.Category.MEASUREMENTS)));
			else if (StringUtils.equals(pUrl, "/booking")) {
				// Booking needs both the remote FEATURE_BOOKING_ENABLED flag and the logged user's
				// booking availability; getLoggedUser must return a user here because it is
				// dereferenced.
				if (!RemoteSetup.getSetup().getBooleanParam("FEATURE_BOOKING_ENABLED") || !User.getLoggedUser().isBookingAvailable())
					pActivity.showTipMessage(pActivity.getString(R.string.error_push_action_invalid));
				else {
					final String bookingUrl = User.getLoggedUser().getBookingUrl();
					// A user booking URL wins over the built-in schedule: one white label shows it
					// in an in-app web view tied to the activity's unique id, the others open it
					// externally without extra headers, and an empty URL falls back to the booking
					// schedule screen.
					if (!TextUtils.isEmpty(bookingUrl)) {
						if (HelpUtils.isAppartFitnessWhiteLabel()) {
							UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.WEB_VIEW, WebViewFragment.createBundle(bookingUrl, false, pActivity.getUniqueId())));
						}else {
							openExternalUrl(pActivity, bookingUrl, null);
						}
					}
					else
						UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle(), pActivity.getString(R.string.club_schedule), null));
				}
			} else if (StringUtils.equals(pUrl, "/newsfeed"))
				EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_EXCHANGE, DateTime.now().getMillis(), 2, 0));
			else if (StringUtils.equals(pUrl, "/leaderboard"))
				UIUtils.startActivityFade(pActivity, RankingActivity.newInstance(RankingActivity.createBundle(RankingActivity.Type.POINT, pActivity.getString(R.string.ranking), pActivity.getString(R.string.stats_points_title), -1L)));
			else if (StringUtils.equals(pUrl, "/calendar"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.CALENDAR, CalendarFragment.createBundle(DateTime.now().getMillis(), User.getLoggedUser())));
			else if (StringUtils.equals(pUrl, "/programs"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("programs"), null), pActivity.getString(R.string.programs), null));
			else if (StringUtils.equals(pUrl, "/workouts"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("workouts"), null), pActivity.getString(R.string.workouts), null));
			else if (StringUtils.equals(pUrl, "/videos"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("workouts", "classes"), null), pActivity.getString(R.string.videos), null));
			else if (StringUtils.equals(pUrl, "/wod"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.formatUrlParameters(NetworkUtils.getBaseServerUrl("workouts"), "workout_type", "wod"), null), pActivity.getString(R.string.wod), null));
			else if (StringUtils.equals(pUrl, "/nutrition_plans"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "plans")), pActivity.getString(R.string.nutrition_plans), null));
			else if (StringUtils.equals(pUrl, "/recipes"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.GENERIC_ITEMS, GenericItemsListFragment.createBundle(NetworkUtils.getBaseServerUrl("nutritions", "recipes")), pActivity.getString(R.string.recipes), null));
			else if (StringUtils.equals(pUrl, "/eshop"))
				EventBus.getDefault().post(new SelectMainNavItemEvent(MainActivity.NAV_ITEM_WEB_SITE));
			else if (StringUtils.equals(pUrl, "/notifications"))
				UIUtils.startActivityBottomToTop(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.NOTIFICATIONS, NotificationsListFragment.createBundle((String)null)));
			else if (StringUtils.equals(pUrl, "/body_data"))
				UIUtils.startActivityFade(pActivity, GenericActivity.newInstance(GenericActivity.GenericType.BODY_DATA_CATEGORIES, BodyDataCategoriesFragment.createBundle(User.getLoggedUser())));
			else if (URLUtil.isValidUrl(pUrl))
				openExternalUrl(pActivity, pUrl, pExtraHeaders);
			else
				pActivity.showTipMessage(pActivity.getString(R.string.error_push_action_invalid));
	}

	private static void openExternalUrl(final BaseActivity pActivity, final String pUrl, final Bundle pExtraHeaders) {
		try {
			if (!TextUtils.isEmpty(pUrl)) {
				final String prefix = "http://";
				String newUrl = pUrl;
				if (!pUrl.startsWith(prefix) && !pUrl.startsWith("https://"))
					newUrl = prefix + pUrl;
				final Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
				if (pExtraHeaders != null)
					lIntent.putExtra(Browser.EXTRA_HEADERS, pExtraHeaders);
				pActivity.startActivity(lIntent);
			}
		} catch (Exception e) {
			LOGE(TAG, "Impossible to open url", e);
		}
	}

	public static void openDial(final Fragment pFragment, final String pPhoneNumber) {
		openDial(pFragment.getActivity(), pPhoneNumber);
	}

	private static void openDial(final Activity pActivity, final String pPhoneNumber) {
		// Uri.fromParts takes the number as the scheme-specific part and encodes it, so a "#" is
		// escaped rather than read as a fragment; ACTION_DIAL only fills in the dialler and needs
		// no call permission.
		pActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", pPhoneNumber, null)));
	}

	public static String getVideoUrl(final ArrayList<Video> pVideos, final VideoFormat pVideoFormat) {
		// Returns the URL of the first video whose format equals the requested one; a null list or
		// no match gives null.
		if (pVideos != null)
			for (Video video : pVideos)
				if (video.format == pVideoFormat)
					return video.url;
		return null;
	}

	public static String extractVideoFileName(final String pVideoUrl) {
		try {
			// Keeps everything after protocol, host and the next character and turns its slashes
			// into hyphens: a video at path /a/b/c.mp4 gives "a-b-c.mp4". A malformed URL is
			// logged and gives null.
			URL url = new URL(pVideoUrl);
			String baseUrl = url.getProtocol() + "://" + url.getHost();
			return pVideoUrl.substring(baseUrl.length() + 1).replaceAll("[/]", "-");
		} catch (MalformedURLException e) {
			LOGE(TAG, "Impossible to extract base url from: " + pVideoUrl);
		}
		return null;
	}

	public static void clearSuggestionHistory() {
		SuggestionsProvider.clearHistory();
	}

	public static PurchaseType getPurchaseType(final Purchase pPurchase, final Author pAuthor) {
		// STRIPE only when the purchase carries a non-empty url; the author is not consulted, and
		// a null purchase is IN_APP.
		return pPurchase != null && !TextUtils.isEmpty(pPurchase.url) ? PurchaseType.STRIPE : PurchaseType.IN_APP;
	}

	public static PurchaseType getPurchaseType(final Purchase pPurchase, final Author pAuthor, final boolean pSubscription) {
		// Any subscription is IN_APP; otherwise a null purchase, or one with a url and no credits,
		// is STRIPE, so a null purchase is classed differently here than in the two-argument
		// overload.
		return (!pSubscription && (pPurchase == null || (!TextUtils.isEmpty(pPurchase.url) && pPurchase.credits == null))) ? PurchaseType.STRIPE : PurchaseType.IN_APP;
	}

	public static PurchaseType getPurchaseType(final Purchase pPurchase, final boolean pIsGlobal, final String pAuthorId) {
		// STRIPE when a global item has an author id, when the purchase has a url, or when it has
		// credits; otherwise IN_APP.
		return  (pIsGlobal && !TextUtils.isEmpty(pAuthorId)) || (pPurchase != null && !TextUtils.isEmpty(pPurchase.url)) || (pPurchase != null && pPurchase.credits != null) ? PurchaseType.STRIPE : PurchaseType.IN_APP;
	}

	public static String getPurchaseAds(final Purchase pPurchase, final Author pAuthor) {
		// Ads are returned only for a STRIPE purchase that is not yet bought and not priced in
		// credits; every other case gives null.
		return getPurchaseType(pPurchase, pAuthor) == PurchaseType.IN_APP
				? null : pPurchase != null && !pPurchase.isPurchased && pPurchase.credits == null ? pPurchase.ads : null;
	}

	public static SpannableString getPurchasePrice(final Purchase pPurchase, final Author pAuthor, final Context context) {
		return getPurchasePrice(pPurchase, pAuthor, true, context);
	}

	public static SpannableString getPurchasePrice(final Purchase pPurchase, final Author pAuthor, final int sizePx, final Context context) {
		return getPurchasePrice(pPurchase, pAuthor, true, sizePx, context);
	}

	public static SpannableString getPurchasePrice(final Purchase pPurchase, final Author pAuthor, final boolean pIsGlobal, final Context context) {
		return getPurchasePrice(pPurchase, pAuthor, pIsGlobal, UIUtils.getDpAsPixels(16), context);
	}

	public static SpannableString getPurchasePrice(final Purchase pPurchase, final Author pAuthor, final boolean pIsGlobal, final int sizePx, final Context context) {
		// An empty span is returned for no purchase, or for a bought one when pIsGlobal is set;
		// credits take priority over the plain price string. The shorter overloads default
		// pIsGlobal to true and the icon size to 16dp.
		if (pPurchase == null || (pIsGlobal && pPurchase.isPurchased))
			return new SpannableString("");
		else if (pPurchase.credits != null)
			return formatCreditsPrice(pPurchase.credits.price, sizePx, context);
		else
			return new SpannableString(pPurchase.price);
	}

	private static SpannableString formatCreditsPrice(final String pPurchaseCreditPrice, final Context context) {
		return formatCreditsPrice(pPurchaseCreditPrice, UIUtils.getDpAsPixels(16), context);
	}

	private static SpannableString formatCreditsPrice(final String pPurchaseCreditPrice, final int sizePx, final Context context) {
		final ImageSpan icon = UIUtils.createIconSpan(R.drawable.ic_coins, sizePx, Color.WHITE, context);
		// Two leading spaces: the white coin icon span covers only index 0, replacing the first
		// space, and the second space separates icon and number, so "50" renders as the icon, a
		// space and 50.
		final String lCostAsCredit = "  " + pPurchaseCreditPrice;
		final SpannableString priceSpannable = new SpannableString(lCostAsCredit);
		priceSpannable.setSpan(icon, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return priceSpannable;
	}

	public static boolean isFullAccessItem(final Purchase pPurchase, final boolean pDevInfo) {
		// Order matters: a bought purchase grants access first, then an unbought STRIPE purchase
		// denies it, and a null purchase without pDevInfo is free. By the last line a null
		// purchase implies pDevInfo is true, so the short-circuit never dereferences null; the
		// remaining cases also need a non-freemium user.
		if (pPurchase != null && pPurchase.isPurchased)
			return true;
		if (getPurchaseType(pPurchase, null) == PurchaseType.STRIPE && pPurchase != null && !pPurchase.isPurchased)
			return false;
		if (!pDevInfo && pPurchase == null)
			return true;
		return (pDevInfo || pPurchase.isPurchased) && isFullAccessItem();
	}

	public static boolean isFullAccessItem(final Purchase pPurchase, final boolean pIsGlobal, final boolean pDevInfo) {
		// pDevInfo denies access before the purchase is looked at; then a bought purchase grants,
		// an unbought STRIPE one denies, and otherwise a null purchase or a non-freemium user
		// grants.
		if (pDevInfo)
			return false;
		if (pPurchase != null && pPurchase.isPurchased)
			return true;
		if (getPurchaseType(pPurchase, null) == PurchaseType.STRIPE && pPurchase != null && !pPurchase.isPurchased)
			return false;
		return pPurchase == null || isFullAccessItem();
	}

	public static boolean isFullAccessItem(final Purchase pPurchase, final boolean pGlobal, final String pDevInfo) {
		// Here the boolean is the global flag and denies access outright; because it is false by
		// the time getPurchaseType runs, only a url or credits can make the purchase STRIPE there.
		if (pGlobal)
			return false;
		if (pPurchase != null && pPurchase.isPurchased)
			return true;
		if (getPurchaseType(pPurchase, pGlobal, pDevInfo) == PurchaseType.STRIPE && pPurchase != null && !pPurchase.isPurchased)
			return false;
		return pPurchase == null || isFullAccessItem();
	}

	public static boolean isFullAccessItem(final Purchase pPurchase, final boolean pIsGlobal, final boolean pDevInfo, final Author pAuthor) {
		return isFullAccessItem(pPurchase, pIsGlobal, pDevInfo);
	}

	public static boolean isFullAccessItem() {
		// Access for a purchase that is neither bought nor blocked depends on the logged user not
		// being freemium; getLoggedUser must return a user.
		return !User.getLoggedUser().isFreemium(false);
	}

	public static int[] arrayListToIntArray(ArrayList<Integer> arrayList) {
		int[] result = new int[arrayList.size()];
		for (int i = 0; i < result.length; i++) {
			// Each Integer is unboxed, so a null element throws NullPointerException; the list
			// itself must not be null.
			result[i] = arrayList.get(i);
		}
		return result;
	}

	public static boolean[] arrayListToBooleanArray(ArrayList<Boolean> arrayList) {
		boolean[] result = new boolean[arrayList.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = arrayList.get(i);
		}
		return result;
	}

	public static String[] arrayListToStringArray(ArrayList<String> arrayList) {
		String[] strings = new String[arrayList.size()];
		return arrayList.toArray(strings);
	}

	public static boolean isAppOnForeground() {
		return Foreground.get(MyApplication.getInstance().getApplicationContext()).isForeground();
	}

	/** @return true if one of <b>pActivityClassNames</b> is on the top of one of the app tasks. */
	public static boolean isActiveActivity(final String... pActivityClassNames) {
		// Scans every task of this app and compares the top activity's fully qualified class name
		// with each argument; an empty argument list gives false.
		ActivityManager am = (ActivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = am.getAppTasks();
		for (ActivityManager.AppTask task : tasks) {
			final String currentActivityClassName = task.getTaskInfo().topActivity.getClassName();
			for (String activityClassName : pActivityClassNames) {
				if (currentActivityClassName.equals(activityClassName))
					return true;
			}
		}
		return false;
	}

	public static boolean isGooglePlayServicesAvailable(Context pContext) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(pContext) == ConnectionResult.SUCCESS;
	}

	public static PendingIntent openAppOnGooglePlay(final boolean pGetIntent) {
		PendingIntent pi = null;
		Context context = MyApplication.getInstance();
		String url;
		try {
			// If the Play Store package is present the market scheme is used; otherwise the lookup
			// throws and the web store URL is used. The app's own package name is appended in both
			// cases.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			url = "market://details?id=";
		} catch (final Exception e) {
			url = "https://play.google.com/store/apps/details?id=";
		}
		url += context.getPackageName();
		final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// With pGetIntent false the store opens now and null is returned; otherwise nothing starts
		// and a PendingIntent is returned. Its request code comes from the current time cast to
		// int, so codes differ between calls, and FLAG_IMMUTABLE is set from API 23, where it
		// exists.
		if (!pGetIntent)
			context.startActivity(i);
		else
			pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), i,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		return pi;
	}

	public static void openExternalApp(final String pAppGooglePlayLink, final Context pContext) {
		if (pContext != null) {
			final Intent lIntent;
			final PackageManager manager = pContext.getPackageManager();
			// The argument is a package name: an installed app's launch intent is used, otherwise
			// an intent for the market details page of that package. A null context does nothing.
			final Intent appLaunchIntent = manager.getLaunchIntentForPackage(pAppGooglePlayLink);
			if (appLaunchIntent == null) {
				lIntent = new Intent(Intent.ACTION_VIEW);
				lIntent.setData(Uri.parse("market://details?id=" + pAppGooglePlayLink));
			} else
				lIntent = appLaunchIntent;
			lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pContext.startActivity(lIntent);
		}
	}

	public static void rebootApp(Activity pActivity) {
		Context appContext = pActivity.getApplicationContext();
		// The launcher activity is started in a fresh task before the process exits, so the exit
		// call must come last; a package without a launch intent makes getComponent throw
		// NullPointerException.
		appContext.startActivity(Intent.makeRestartActivityTask(appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()).getComponent()));
		Runtime.getRuntime().exit(0);
	}

	public static ArrayList<UserPreview> createFakeExerciseLikers() {
		return createFakeLikers(sAvatarPicturesForExerciseLikers);
	}

	public static ArrayList<UserPreview> createFakeFoodLikers() {
		return createFakeLikers(sAvatarPicturesForFoodLikers);
	}

	private static ArrayList<UserPreview> createFakeLikers(final String[] pPicturesUrl) {
		// Builds one liker per picture URL, each a free male profile with one thumbnail image and
		// a randomly drawn flag, so the list size equals the array length.
		ArrayList<UserPreview> likers = new ArrayList<>();
		for (String pictureUrl : pPicturesUrl) {
			UserPreview liker = new UserPreview();
			liker.accountType = UserAccountType.FREE;
			liker.gender = Gender.MALE;
			liker.countryFlag = sAvatarUserFlags[HelpUtils.computeRandomInt(0, sAvatarUserFlags.length - 1)];
			liker.picture = new ArrayList<>();
			Image img = new Image();
			img.label = ImageLabel.THUMBNAIL;
			img.url = pictureUrl;
			liker.picture.add(img);
			likers.add(liker);
		}
		return likers;
	}

	public static ElasticBandsList createFakeElasticBands() {
		return new ElasticBandsList();
	}

	public static Field getField(final Class<?> pClass, final String pFieldName) {
		// Only fields declared directly on the class are searched, not inherited ones, and only a
		// private field matches; it is made accessible before being returned. A public or missing
		// field gives null.
		Field[] fields = pClass.getDeclaredFields();
		for (Field field : fields) {
			if (pFieldName.equals(field.getName()) && Modifier.isPrivate(field.getModifiers())) {
				field.setAccessible(true);
				return field;
			}
		}
		return null;
	}

	/********************************************************************/
	/*******                   Enable / Disable                  *******/
	/********************************************************************/

	public static boolean isPremiumEnabled() {
		return true;
	}

	public static boolean isDevVersion() {
		return !HelpUtils.isProductionVersion();
	}

	public static boolean isFreeAccess(final Purchase pPurchase, final boolean pIsSwitzerlandCountry) {
		// Free only when there is no purchase and the country flag is false.
		return !pIsSwitzerlandCountry && pPurchase == null;
	}

	public static boolean isProductionVersion() {
		return true;
	}

	public static boolean isBlogAvailable() {
		return false;
	}

	/********************************************************************/
	/*******                     Check video                     *******/
	/********************************************************************/

	public static boolean isVideoClassEnabled() {
		return true;
	}

}
