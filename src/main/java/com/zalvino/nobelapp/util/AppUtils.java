/*
 * Static helpers that reach the running app through NobelAppApplication.getInstance() for
 * resources, the package manager, system services, the content resolver and preferences kept via
 * PrefsUtil. They cover input checks, lenient number parsing, deep JSON merging, contact-list
 * sectioning, EXIF copying and rotation, URI names and MIME types, and text descriptions of the
 * device and network. The only non-final static field is the cached screen density, filled on
 * first use and shared by both dp conversions. Version tracking depends on call order:
 * updateVersionPrefs writes the first, last and previous version keys that
 * getFirstInstalledVersion and getPreviousVersion read later. setAliasDisabled and
 * scheduleAliasEnable switch one manifest component on or off, the second after a delay on the
 * main thread.
 */
package com.zalvino.nobelapp.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.interfaces.ContactListItem;
import com.zalvino.nobelapp.pojos.ContactListHeader;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.datatypes.AUDIO_DEVICE_TYPE;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AppUtils {

    public static String getStringResource(int resId) {
        return NobelAppApplication.getInstance().getString(resId);
    }

    /**
     * The string fills the resource's format placeholders as a single argument, so the resource
     * should expect exactly one.
     */
    public static String getFormattedString(int formatResId, String format) {
        return NobelAppApplication.getInstance().getString(formatResId, format);
    }

    public static String getTimeZoneName() {
        // The offset is taken for the current instant, so daylight saving is included, and toHours
        // truncates: +5:30 gives "(GMT 5)", -3:30 gives "(GMT -3)", and positive offsets carry no
        // plus sign.
        return java.util.TimeZone.getDefault().getDisplayName() + " (GMT " + TimeUnit.MILLISECONDS.toHours(java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())) + ")";
    }

    public static int getAppVersionCode() {
        PackageManager pm = NobelAppApplication.getInstance().getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(NobelAppApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 means the app's own package could not be looked up.
        return pi != null ? pi.versionCode : -1;
    }

    public static String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) NobelAppApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // "Not Available" is returned only when the system gives no WifiManager; otherwise the
        // SSID comes straight from the current connection info.
        if (wifiManager == null) return "Not Available";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    public static boolean isDeviceRooted() {
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        boolean result = false;
        // Stops at the first listed directory holding an "su" entry; only existence is checked,
        // not whether it can be executed.
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isValidEmail(String target) {
        // The blank check runs first, so null never reaches the matcher.
        return !isBlank(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isBlank(String str) {
        // trim() removes spaces and control characters, so a whitespace-only string counts as
        // blank.
        return null == str || str.trim().length() == 0;
    }

    public static boolean isImageUri(Uri uri) {
        String mimeType = getMimeType(uri);
        // A null MIME type, for example an unknown extension, counts as not an image.
        return (mimeType != null && mimeType.startsWith("image"));
    }

    public static boolean isListEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }

    /**
     * Any parse failure yields false, including null, whitespace, decimals and values outside the
     * long range; a leading sign such as "+5" or "-5" parses and yields true.
     */
    public static boolean isLong(String str) {
        try {
            Long.parseLong(str);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * All four conditions must hold: at least 8 characters, a digit, a lowercase and an uppercase
     * letter, so "Passw0rd" passes and "password1" fails; the argument must be non-null.
     */
    public static boolean isStrongPassword(String password) {
        boolean requisite1 = password.length() >= 8;
        boolean requisite2 = false, requisite3 = false, requisite4 = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (!requisite2 && Character.isDigit(c)) requisite2 = true;
            if (!requisite3 && Character.isLowerCase(c)) requisite3 = true;
            if (!requisite4 && Character.isUpperCase(c)) requisite4 = true;
        }
        return requisite1 && requisite2 && requisite3 && requisite4;
    }

    public static boolean isPhoneNumber(String s) {
        // Spaces, hyphens and plus signs are removed first, so "+1 234-5678" becomes "12345678"
        // and passes; any other separator such as parentheses makes it fail.
        s = s.replaceAll("\\s|-|\\+", "");
        // Input made only of those separators is rejected here rather than accepted as an empty
        // digit run.
        if (isBlank(s)) return false;
        char[] chars = s.toCharArray();
        for (char c : chars) {
            // Character.isDigit also accepts non-ASCII decimal digits.
            if (!Character.isDigit(c)) return false;
        }
        return true;
    }

    public static boolean isPlayStoreInstalled() {
        try {
            // Only the existence of the package named in the call is tested; NameNotFoundException
            // means it is absent.
            NobelAppApplication.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Emits "key:value | " per entry in keySet order and keeps the trailing separator, so {a=1}
     * gives "a:1 | "; an empty map gives "", a null value prints "null", and a null key throws
     * NullPointerException from toString.
     */
    public static String mapToString(Map<?, ?> map) {
        if (null == map) return null;
        StringBuilder builder = new StringBuilder();
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            builder.append(key.toString());
            builder.append(":");
            builder.append(value != null ? value.toString() : null);
            builder.append(" | ");
        }
        return builder.toString();
    }

    /**
     * Mutates source in place: for each key of additions it recurses when both sides hold
     * JSONObjects, otherwise the addition overwrites. Example: {"a":{"x":1},"b":2} merged with
     * {"a":{"y":3},"b":4} becomes {"a":{"x":1,"y":3},"b":4}; arrays are replaced, not combined.
     */
    public static void mergeJsonObjects(JSONObject source, JSONObject additions) {
        if (source == null || additions == null) return;
        //noinspection unchecked
        Iterator<String> iterator = additions.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                JSONObject child1 = source.optJSONObject(key);
                JSONObject child2 = additions.optJSONObject(key);
                if (child1 != null && child2 != null) {
                    mergeJsonObjects(child1, child2);
                } else {
                    // Reached whenever either side is not an object, so a nested object in source
                    // can be replaced by a scalar and the reverse.
                    source.put(key, additions.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one uppercase ASCII letter for section indexing, or "#" for any other initial; blank
     * input, null or whitespace, is returned unchanged instead of becoming "#".
     */
    public static String getIndexLetter(String name) {
        if (AppUtils.isBlank(name)) return name;
        String letter;
        try {
            // NFD splits an accented capital into base letter plus combining mark, so "élan"
            // uppercases to "É", decomposes, and yields "E"; uppercasing follows the default
            // locale.
            letter = name.length() > 0 ? Normalizer.normalize(name.toUpperCase().substring(0, 1), Normalizer.Form.NFD) : "#";
        } catch (AssertionError ignored) {
            // If normalization throws AssertionError the uppercased first character is used
            // undecomposed, so accented initials then end up as "#".
            letter = name.length() > 0 ? name.toUpperCase().substring(0, 1) : "#";
        } catch (Exception ignored) {
            letter = "#";
        }
        try {
            if (letter.length() > 0) {
                // Only ASCII A to Z qualify, so digits, symbols and letters such as "Ж" or "Ω" map
                // to "#".
                if (letter.substring(0, 1).matches("^[A-Za-z]")) { // ONLY LETTERS
                    return String.valueOf(Character.toUpperCase(letter.charAt(0)));
                }
                return "#";
            } else {
                return "#";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "#";
        }
    }

    /**
     * Strips to digits, dots and a leading minus first, so "$1,234.50" parses as 1234.5 and "abc"
     * as 0; text keeping several dots, such as "1.2.3", still reaches parseDouble and throws
     * NumberFormatException to the caller.
     */
    public static double parseDoubleOrZero(String toParse) {
        toParse = stripNonNumeric(toParse);
        if (isBlank(toParse)) return 0;
        return Double.parseDouble(toParse);
    }

    public static int parseIntOrZero(String toParse) {
        toParse = stripNonNumeric(toParse);
        if (isBlank(toParse)) return 0;
        // Parsing as double then casting truncates toward zero, so "12.9" gives 12 and "-12.9"
        // gives -12; results beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE by Java's
        // narrowing rules.
        return (int) Double.parseDouble(toParse);
    }

    private static String stripNonNumeric(String str) {
        // Blank input becomes "0", so the regex never receives null.
        if (isBlank(str)) str = "0";
        // Removes every character that is not a digit or dot, except a minus at the very start
        // that is followed by a digit or dot: "-12a3" becomes "-123", "-$5" becomes "5" and "5-3"
        // becomes "53".
        return str.replaceAll("(?!^-[\\d.])[^\\d.]", "");
    }

    /**
     * -1 means not yet read; the first call to dpToPx or dpToPixels stores the display density and
     * every later call reuses it, so density changes after that are not picked up.
     */
    private static float cachedDensity = -1;

    public static int dpToPx(int dp) {
        if (cachedDensity == -1)
            cachedDensity = NobelAppApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.625 is 26.25 + 0.5 = 26.75, giving 26.
        return (int) (dp * cachedDensity + 0.5);
    }

    static void scheduleAliasEnable() {
        // Runs on the main looper whatever thread calls it, re-enabling the alias component after
        // 3000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> setAliasDisabled(false), 3000);
    }

    /**
     * Compares stored prefs with the hard-coded version "4.5.10". With no first-version entry it
     * records that version as both first and last; otherwise a stored last version that differs is
     * moved to the previous-version key and last is updated. Calling again with the same version
     * writes nothing.
     */
    public static void updateVersionPrefs(boolean isFirstTime) {
        String installedFirstVersion = getFirstInstalledVersion();
        String installedLastVersion = PrefsUtil.getStringPref(NobelAppApplication.getInstance(), "PREF_APP_LAST_VERSION", "");
        // A missing first-version entry is treated as a fresh install even when other version keys
        // exist.
        if ("N/A".equalsIgnoreCase(installedFirstVersion)) { // FIRST TIME INSTALLATION (there was no data for first installed version)
            PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "PREF_APP_1ST_VERSION", "4.5.10");
            PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "PREF_APP_LAST_VERSION", "4.5.10");
        } else if (!"4.5.10".equalsIgnoreCase(installedLastVersion)) { // LAST VERSION IS DIFFERENT THAN INSTALLED VERSION
            PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "PREF_APP_PREVIOUS_VERSION", installedLastVersion);
            PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "PREF_APP_LAST_VERSION", "4.5.10");
        }
    }

    public static void setTextPreservingCursor(EditText editText, CharSequence text, TextWatcher... textWatchers) {
        if (text == null || editText == null) {
            DebugLog.log("setText something null");
            return;
        }
        // Keeps the cursor the same distance from the end of the text: old text "1234" with the
        // cursor at 2 and new text "1,234" give 2 + 5 - 4 = 3, just after "1,2".
        int softCursor = editText.getSelectionStart() + text.length() - editText.length();
        // Watchers are detached around setText so this programmatic change does not reach them,
        // which matters when this is called from inside one of those watchers.
        if (textWatchers != null) {
            for (TextWatcher textWatcher : textWatchers) {
                editText.removeTextChangedListener(textWatcher);
            }
        }
        editText.setText(text);
        if (textWatchers != null) {
            for (TextWatcher textWatcher : textWatchers) {
                editText.addTextChangedListener(textWatcher);
            }
        }
        int length = editText.length();
        // A negative or past-the-end estimate, such as after the text shrank a lot, places the
        // cursor at the end instead.
        if (softCursor >= 0 && softCursor < length) {
            editText.setSelection(softCursor);
        } else {
            editText.setSelection(length);
        }
    }

    /**
     * Walks the list once and inserts a ContactListHeader before each item whose title differs
     * from the last one seen, so items sharing a title get a single header only when they are
     * adjacent; titles A, B, B give header A, item, header B, item, item. The list must support
     * add, and a null title always inserts a header.
     */
    public static void insertSectionHeaders(List<? extends ContactListItem> list) {
        ListIterator<? extends ContactListItem> li = list.listIterator();
        String currentIndexLetter = "";
        while (li.hasNext()) {
            ContactListItem item = li.next();
            // The item receives the current title and returns its own; only the returned value
            // decides whether a header goes in.
            String headerTitle = item.getHeaderTitle(currentIndexLetter);
            if (null == headerTitle || !headerTitle.equals(currentIndexLetter)) {
                currentIndexLetter = headerTitle;
                ContactListHeader header = new ContactListHeader(headerTitle);
                // previous() steps back before the item, the raw-cast add on the next line puts
                // the header in front of it (a wildcard-typed iterator cannot accept a header
                // otherwise), and next() returns the same item so the loop resumes after it
                // without visiting the header.
                li.previous();
                ((ListIterator) li).add(header);
                li.next();
            }
        }
    }

    /**
     * Fields go into a UTC calendar, so the Date is the IDateTime read as UTC; Month() is treated
     * as 1-based and shifted to Calendar's 0-based months. Null input returns null.
     */
    public static Date toDate(IDateTime dt) {
        if (dt != null) {
            Calendar chosenDate = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            // Setting the day before the month is fine because Calendar resolves all set fields
            // together when getTime runs, so day 31 followed by a 31-day month lands correctly.
            chosenDate.set(Calendar.DAY_OF_MONTH, dt.Day());
            chosenDate.set(Calendar.HOUR_OF_DAY, dt.Hour());
            chosenDate.set(Calendar.MINUTE, dt.Minute());
            chosenDate.set(Calendar.MONTH, dt.Month() - 1);
            chosenDate.set(Calendar.YEAR, dt.Year());
            chosenDate.set(Calendar.SECOND, dt.Second());
            chosenDate.set(Calendar.MILLISECOND, dt.Millisecond());
            return chosenDate.getTime();
        }
        return null;
    }

    /**
     * Writes a fresh UserComment to the destination image, copies each EXIF_TAG_NAMES tag that has
     * a value in src, and saves once at the end; a null src only stamps the comment. Any
     * IOException ends the call without reporting.
     */
    public static void copyExifAndComment(String dstPath, File src) {
        try {
            ExifInterface dst = new ExifInterface(dstPath);
            dst.setAttribute("UserComment", buildUserComment());
            if (null != src) {
                ExifInterface srcExif = new ExifInterface(src.getAbsolutePath());
                for (String tag : EXIF_TAG_NAMES) {
                    String tagValue = srcExif.getAttribute(tag);
                    // Tags missing from the source are skipped, so the destination keeps its own
                    // values for them.
                    if (tagValue != null) dst.setAttribute(tag, tagValue);
                }
            }
            dst.saveAttributes();
        } catch (IOException ignored) {
        }
    }

    public static int unboxIntOrZero(Integer input) {
        // Null becomes 0; otherwise the Integer is unboxed.
        return input != null ? input : 0;
    }

    /**
     * Produces "Android|4.5.10|<millis>|<hash>", where the hash is md5 of the first three fields,
     * a trailing "|" and the literal key string in the call below.
     */
    private static String buildUserComment() {
        StringBuilder builder = new StringBuilder();
        String platform = "Android";
        String appVersion = "4.5.10";
        long timestamp = System.currentTimeMillis();
        builder.append(platform).append("|").append(appVersion).append("|").append(timestamp);
        builder.append("|" + md5(builder.toString() + "|" + "YOUR_APP_SECRET"));
        return builder.toString();
    }

    public static boolean unboxBooleanOrFalse(Boolean input) {
        // Null counts as false.
        return input != null && input;
    }

    /**
     * Hashes the UTF-8 bytes; returns "" only when MD5 is unavailable, after logging to
     * Crashlytics, and a null argument throws NullPointerException.
     */
    public static String md5(String s) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(Charset.forName("utf-8")));
            // Signum 1 keeps the digest positive and %032x pads with leading zeros, which
            // BigInteger otherwise drops, so the result is always 32 lowercase hex characters.
            result = String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * When root already holds an object under name, src is deep-merged into it; otherwise src is
     * stored under name, replacing any non-object value there.
     */
    public static void putOrMergeJson(String name, JSONObject root, JSONObject src) {
        try {
            JSONObject jsonObject = root.optJSONObject(name);
            if (jsonObject != null) {
                AppUtils.mergeJsonObjects(jsonObject, src);
            } else {
                root.put(name, src);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The prefix is "IMG_" plus the local time as yyyyMMdd_HHmmss_, plus "small_" for uploads;
     * createTempFile adds a unique number and ".jpg", so calls within the same second still get
     * distinct files in the app's external Pictures directory.
     */
    public static File createImageFile(boolean forUpload) throws IOException {
        // Locale.ENGLISH keeps the timestamp digits ASCII whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.ENGLISH).format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        if (forUpload) {
            imageFileName += "small_";
        }
        File image = File.createTempFile(imageFileName, ".jpg", NobelAppApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        return image;
    }

    /**
     * Always stores the PREF_HAS_CALLED_WITH_ACCESS_NO flag as true, then enables or disables the
     * "<package>.callViaAlias" component; DONT_KILL_APP keeps the running process alive through
     * the change.
     */
    static void setAliasDisabled(boolean disable) {
        Context c = NobelAppApplication.getInstance();
        PrefsUtil.putBooleanPref(c, "PREF_HAS_CALLED_WITH_ACCESS_NO", true);
        String pkgName = c.getPackageName();
        ComponentName componentName = new ComponentName(pkgName, pkgName + ".callViaAlias");
        if (disable) {
            c.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            c.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Uses the density-independent unit, so the result is value times density truncated toward
     * zero: 10 at density 2.625 gives 26.
     */
    public static int spToPx(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, NobelAppApplication.getInstance().getResources().getDisplayMetrics());
        return (int) px;
    }

    /**
     * Same cached density and round-to-nearest as dpToPx, with a float half.
     */
    public static int dpToPixels(int dpValue) {
        if (cachedDensity == -1)
            cachedDensity = NobelAppApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * cachedDensity + 0.5f);
    }

    /**
     * Reads into one array sized by file.length() and encodes with Base64.DEFAULT, which wraps
     * output lines; returns null when the file cannot be opened or read.
     */
    public static String fileToBase64(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte bytes[] = new byte[(int) file.length()];
            in.read(bytes);
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFirstInstalledVersion() {
        // "N/A" marks a value never recorded; updateVersionPrefs and getPreviousVersion test for
        // it.
        return PrefsUtil.getStringPref(NobelAppApplication.getInstance(), "PREF_APP_1ST_VERSION", "N/A");
    }

    public static boolean getBooleanExtra(Bundle extras, String key, boolean defaultValue) {
        // Falls back to defaultValue when the bundle is null or lacks the key.
        return null != extras && extras.containsKey(key) ? extras.getBoolean(key, defaultValue) : defaultValue;
    }

    public static AUDIO_DEVICE_TYPE getAudioDeviceType(Set<AUDIO_DEVICE_TYPE> devices, boolean speakerOn) {
        // Speaker wins when requested, then Bluetooth if present, else earpiece; devices is read
        // only when speakerOn is false, so it may be null only then.
        if (speakerOn) return AUDIO_DEVICE_TYPE.SPEAKER_PHONE;
        if (devices.contains(AUDIO_DEVICE_TYPE.BLUETOOTH)) return AUDIO_DEVICE_TYPE.BLUETOOTH;
        return AUDIO_DEVICE_TYPE.EARPIECE;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: "Maker" with model "Maker X1" gives "Maker X1", otherwise
        // both are joined by a space; the prefix check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Formats stringValue with mValues and colors one span orange, from where the chosen value
     * starts to where the next value starts; returns null for a blank format or null values.
     */
    public static SpannableStringBuilder buildHighlightedText(int highlightPosition, String stringValue, String[] mValues) {
        if (!isBlank(stringValue) && mValues != null) {
            stringValue = String.format(stringValue, (Object[]) mValues);
            SpannableStringBuilder formattedString = new SpannableStringBuilder(stringValue);
            int spanStartIndex = 0, spanEndIndex = 0;
            // With fewer than two values the formatted text is returned unstyled.
            if (mValues.length < 2) return formattedString;
            // Only positions 0 to length-2 can match, so choosing the last value or an
            // out-of-range position leaves start and end at 0 and sets an empty span.
            for (int i = 1; i < mValues.length; i++) {
                int mValuesPosition = i - 1;
                if (mValuesPosition == highlightPosition) {
                    // For "%s sent %s to %s" with values A, B, C and position 1, the text is "A
                    // sent B to C", start is indexOf("B") = 7 and end is indexOf("C") = 12,
                    // coloring "B to "; position 0 colors the first value's length from index 0.
                    // indexOf finds the first occurrence, so a value also appearing earlier moves
                    // the span.
                    spanStartIndex = mValuesPosition > 0 ? stringValue.indexOf(mValues[mValuesPosition]) : 0;
                    spanEndIndex = 0 >= mValuesPosition ? mValues[mValuesPosition].length() : stringValue.indexOf(mValues[i]);
                    break;
                }
            }
            formattedString.setSpan(new ForegroundColorSpan(NobelAppApplication.getInstance().getResources().getColor(R.color.gen_orange)), spanStartIndex, spanEndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return formattedString;
        }
        return null;
    }

    /**
     * Content URIs query DISPLAY_NAME, file URIs take the last path segment, and any other scheme
     * or empty result uses the text after the last '/' of the path, so ".../docs/report.pdf" gives
     * "report.pdf"; null when the URI has no path either.
     */
    public static String getDisplayName2(Uri uri) {
        ContentResolver cr = NobelAppApplication.getInstance().getContentResolver();
        String result = null;
        String scheme = uri.getScheme();
        if (null != scheme) {
            switch (uri.getScheme()) {
                case "content":
                    Cursor cursor = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        // The finally block closes the cursor even if reading the column throws.
                        if (cursor != null) cursor.close();
                    }
                    break;
                case "file":
                    result = uri.getLastPathSegment();
                    break;
            }
        }
        if (TextUtils.isEmpty(result)) {
            result = uri.getPath();
            if (result != null) {
                int cut = result.lastIndexOf('/');
                if (cut != -1) result = result.substring(cut + 1);
            }
        }
        return result;
    }


    public static int getIntExtra(Bundle extras, String key, int defaultValue) {
        // Falls back to defaultValue when the bundle is null or lacks the key.
        return null != extras && extras.containsKey(key) ? extras.getInt(key, defaultValue) : defaultValue;
    }

    public static String getLanguageCode() {
        try {
            return Locale.getDefault().getLanguage();
        } catch (Exception ignored) {
        }
        // "Not Available" is returned only if reading the default locale throws.
        return "Not Available";
    }

    public static String getLocaleName() {
        try {
            return NobelAppApplication.getInstance().getResources().getConfiguration().locale.toString();
        } catch (Exception ignored) {
        }
        return "Not Available";
    }

    public static long getLongExtra(Bundle extras, String key, int defaultValue) {
        // The int default is widened to long, so defaults outside int range cannot be passed.
        return null != extras && extras.containsKey(key) ? extras.getLong(key, defaultValue) : defaultValue;
    }


    /**
     * Content URIs ask the resolver; others guess from the extension in the URI string,
     * lowercased, and a missing or unknown extension yields null.
     */
    private static String getMimeType(Uri uri) {
        ContentResolver cr = NobelAppApplication.getInstance().getContentResolver();
        String mimeType;
        if ("content".equals(uri.getScheme())) {
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Returns "WIFI", a "generation (subtype)" label for mobile, "NETWORK_CLASS_UNKNOWN" for other
     * connected types or unlisted subtypes, and "NOT CONNECTED" when nothing is active or the
     * service is missing.
     */
    public static String getNetworkType() {
        ConnectivityManager mgr = (ConnectivityManager) NobelAppApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) return "NOT CONNECTED";
        NetworkInfo activeNetwork = mgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {
                return "WIFI";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Java matches case labels wherever default sits, so GSM and TD_SCDMA after
                // default still get their own labels; the code labels the literal 18 as IWLAN.
                switch (activeNetwork.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return "2G (1xRTT)";
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "2G (CDMA)";
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return "2G (EDGE)";
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return "3G (EVDO_0)";
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return "3G (EVDO_A)";
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return "2G (GPRS)";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        return "3G (HSDPA)";
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        return "3G (HSPA)";
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "3G (HSUPA)";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3G (UMTS)";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return "3G (EHRPD)";
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return "3G (EVDO_B)";
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3G (HSPAP)";
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2G (IDEN)";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4G (LTE)";
                    case 18:
                        return "4G (IWLAN)";
                    default:
                        return "NETWORK_CLASS_UNKNOWN";
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2G (GSM)";
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return "3G (TD_SCDMA)";

                }
            }
            return "NETWORK_CLASS_UNKNOWN";
        }
        return "NOT CONNECTED";
    }


    public static String getAndroidVersionName() {
        // Levels not listed, such as 20 or anything above 28, fall back to "Android API <level>".
        switch (Build.VERSION.SDK_INT) {
            case 14:
                return "Android 4.0 ICE_CREAM_SANDWICH (API 14)";
            case 15:
                return "Android 4.0.3 ICE_CREAM_SANDWICH (API 15)";
            case 16:
                return "Android 4.1 JELLY_BEAN (API 16)";
            case 17:
                return "Android 4.2 JELLY_BEAN (API 17)";
            case 18:
                return "Android 4.3 JELLY_BEAN (API 18)";
            case 19:
                return "Android 4.4 KITKAT (API 19)";
            case 21:
                return "Android 5.0 LOLLIPOP (API 21)";
            case 22:
                return "Android 5.1 LOLLIPOP (API 22)";
            case 23:
                return "Android 6.0 MARSHMALLOW (API 23)";
            case 24:
                return "Android 7.0 NOUGAT (API 24)";
            case 25:
                return "Android 7.1 NOUGAT (API 25)";
            case 26:
                return "Android 8.0 OREO (API 26)";
            case 27:
                return "Android 8.1 OREO (API 27)";
            case 28:
                return "Android 9.0 P (API 28)";
            default:
                return "Android API " + Build.VERSION.SDK_INT;
        }
    }

    @SuppressWarnings("all")
    public static Parcelable getParcelableExtra(Bundle extras, String key) {
        // Null when the bundle is null or lacks the key.
        return null != extras && extras.containsKey(key) ? extras.getParcelable(key) : null;
    }

    public static String getPreviousVersion() {
        String installedFirstVersion = getFirstInstalledVersion();
        String installedPreviousVersion = PrefsUtil.getStringPref(NobelAppApplication.getInstance(), "PREF_APP_PREVIOUS_VERSION",
                "N/A");
        // Falls back to the first installed version when no previous version was stored; that
        // fallback is itself "N/A" if never recorded.
        return !"N/A".equalsIgnoreCase(installedPreviousVersion) ? installedPreviousVersion : installedFirstVersion;
    }

    /**
     * Maps Orientation 8, 3 and 6 to 270, 180 and 90; any other value, a missing tag, a null URI
     * or any exception returns 0, and the stream is closed in finally.
     */
    public static int getImageRotation(Uri uri) {
        ContentResolver cr = NobelAppApplication.getInstance().getContentResolver();
        int rotation = 0;
        try {
            InputStream in = null;
            try {
                if (uri != null && (in = cr.openInputStream(uri)) != null) {
                    ExifInterface exif = new ExifInterface(in);
                    // EXIF orientation: 8 = rotate 270, 3 = rotate 180, 6 = rotate 90
                    int orientation = exif.getAttributeInt("Orientation", 1);
                    // Mirrored orientations and the default 1 leave rotation at 0.
                    switch (orientation) {
                        case 8:
                            rotation = 270;
                            break;
                        case 3:
                            rotation = 180;
                            break;
                        case 6:
                            rotation = 90;
                            break;
                    }
                }
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception ignored) {
        }
        return rotation;
    }

    public static String getStringExtra(Bundle extras, String key) {
        // Null when the bundle is null or lacks the key.
        return null != extras && extras.containsKey(key) ? extras.getString(key, null) : null;
    }

    public static String nullToEmpty(String str) {
        // Only null becomes ""; whitespace is kept as is.
        if (null == str) str = "";
        return str;
    }

    /**
     * Tags copied by copyExifAndComment; Orientation and the GPS tags are included, so a copied
     * image keeps its rotation flag and location, and list order does not affect the result.
     */
    private static final String[] EXIF_TAG_NAMES = {
            "ApertureValue",
            "DateTime",
            "DateTimeDigitized",
            "ExposureTime",
            "Flash",
            "FocalLength",
            "GPSAltitude",
            "GPSAltitudeRef",
            "GPSDateStamp",
            "GPSLatitude",
            "GPSLatitudeRef",
            "GPSLongitude",
            "GPSLongitudeRef",
            "GPSProcessingMethod",
            "GPSTimeStamp",
            "ISOSpeed",
            "Make",
            "Model",
            "Orientation",
            "SubSecTime",
            "SubSecTimeDigitized",
            "SubSecTime",
            "WhiteBalance"
    };
}
