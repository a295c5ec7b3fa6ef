/*
 * Static helpers for the app's UI. They resolve flag drawables from country codes, show and hide
 * the soft keyboard, size and toggle views, tint switches, open help pages and build the app's
 * dialogs. One helper dials an access-number call from a stored preference and a database lookup.
 * The input method service is fetched once into a shared static field and reused by both keyboard
 * helpers. Most helpers take the application instance for resources or system services, so they
 * need the application to be created before they are called.
 */
package com.zalvino.nobelapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.onboarding.activities.AboutActivity;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.views.dialogs.AccessNumberDialog;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.EulaPrivacyDialog;
import com.zalvino.nobelapp.views.dialogs.MobileDataUsageDialog;
import com.zalvino.nobelapp.views.dialogs.PhoneNumberDialog;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;

import com.amulyakhare.textdrawable.TextDrawable;

/**
 * UI Methods
 */
public class UiHelper {

    /**
     * Prepended to the normalized, lower-cased country code to form the drawable resource name
     * looked up in getCountryFlagResId.
     */
    private static String countryFlagPrefix = "country_flag_";
    /**
     * Fetched lazily on the first keyboard call and then kept for the process lifetime; both
     * hideKeyboardFromView and showKeyboard fill and read it.
     */
    private static InputMethodManager inputMethodManager;

    /**
     * Builds a round text drawable showing the given text. When noAvatarBackground is true the
     * fill is the gen_orange color; otherwise it is the default contact avatar color.
     */
    public static TextDrawable createAvatar(String text, boolean noAvatarBackground) {
        Resources resources = NobelAppApplication.getInstance().getResources();
        if (noAvatarBackground) {
            return TextDrawable.builder().beginConfig().endConfig().buildRound(text, resources.getColor(R.color.gen_orange));
        }
        return TextDrawable.builder().beginConfig().endConfig().buildRound(text, resources.getColor(R.color.img_bg_contact_avatar_default));
    }

    /**
     * Get the corresponding flag image resource for a specific country code
     * @param countryCode
     * @return int
     */
    public static int getCountryFlagResId(String countryCode) {
        // Null or blank codes skip the lookup and fall back to the globe drawable.
        if (AppUtils.isBlank(countryCode)) {
            return R.drawable.globe;
        }
        try {
            // Aliases are mapped first, then lower-cased with spaces turned into hyphens. For
            // example "HI" becomes "US" and then "country_flag_us", and "Saint Lucia" becomes
            // "country_flag_saint-lucia".
            countryCode = normalizeCountryCode(countryCode);
            String flagResName = countryFlagPrefix + countryCode.toLowerCase().replace(" ", "-");
            Resources resources = NobelAppApplication.getInstance().getResources();
            int flagResId = resources.getIdentifier(flagResName, "drawable", NobelAppApplication.getInstance().getPackageName());
            // Resources.getIdentifier returns 0 when no drawable has that name, so unknown codes
            // also get the globe.
            if (flagResId == 0) {
                return R.drawable.globe;
            }

            return flagResId;
        } catch (Exception e) {
            // Any failure during the lookup is printed and treated like an unknown code, so
            // callers always get a usable drawable id.
            e.printStackTrace();
            return R.drawable.globe;
        }
    }

    /**
     * Get Screen Size
     */
    public static Point getScreenSize() {
        // Reads the default display's size through the window service; the returned Point holds
        // width in x and height in y.
        WindowManager wm = (WindowManager) NobelAppApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display dspl = wm.getDefaultDisplay();
        Point point = new Point();
        dspl.getSize(point);
        return point;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // The current focus may be null when nothing has focus; hideKeyboardFromView then does
            // nothing.
            hideKeyboardFromView(activity.getCurrentFocus());
        }
    }

    public static void hideKeyboardFromView(View view) {
        if (view == null) {
            return;
        }

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) NobelAppApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (inputMethodManager != null) {
            // The root view's window token is used, so any view attached to the window can be
            // passed, not only the focused one.
            inputMethodManager.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);
        }
    }

    /**
     * Show keyboard
     * @param view
     * @param force
     */
    public static void showKeyboard(View view, boolean force) {
        // Shares the cached manager with hideKeyboardFromView; view is handed to showSoftInput
        // without a null check.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) NobelAppApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (inputMethodManager != null) {
            // force picks SHOW_FORCED; otherwise SHOW_IMPLICIT asks for the keyboard only as an
            // implicit request.
            inputMethodManager.showSoftInput(view, force ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Setup linear layout recycler view
     * @param recyclerView
     */
    public static void setupLinearLayout(RecyclerView recyclerView) {
        // set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayout.VERTICAL, false));
        // set item animator to DefaultItemAnimator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Dialog Type 2
     *
     * @param activity
     */
    public static void showDialogTypeTwo(AppCompatActivity activity) {
        // Passes type 2 to EulaPrivacyDialog; the meaning of the type is decided there.
        EulaPrivacyDialog.showEulaPrivacyDialog(activity, 2);
    }

    /**
     * Dialog Type 3
     *
     * @param activity
     */
    public static void showDialogTypeThree(AppCompatActivity activity) {
        // Same as showDialogTypeTwo but with type 3.
        EulaPrivacyDialog.showEulaPrivacyDialog(activity, 3);
    }

    /**
     * Set ListView's height on the fly
     *
     * @param listView
     * @param listItemSize
     * @param dividerSize
     */
    public static void setListViewHeight(ListView listView, int listItemSize, int dividerSize) {
        // Without an adapter there is nothing to count, so the height is left untouched.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        // An empty adapter also leaves the height unchanged, because the block below runs only
        // when len is positive.
        int len = adapter.getCount();

        if (len > 0) {
            View view = adapter.getView(0, null, listView);
            view.measure(widthMeasureSpec, View.MeasureSpec.EXACTLY);

            // Set new height
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Height comes from the caller's fixed item and divider sizes, not from the measured
            // view. For example, 3 items of 48 with dividers of 1 give 48*3 + 1*2 = 146.
            layoutParams.height = (listItemSize * len) + (dividerSize * (len - 1));
            listView.setLayoutParams(layoutParams);
            listView.requestLayout();
        }
    }

    public static void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }

        // Only VISIBLE counts as shown, and hiding uses GONE. An INVISIBLE view asked to hide
        // therefore stays INVISIBLE, while asking it to show makes it VISIBLE.
        boolean isViewVisible = view.getVisibility() == View.VISIBLE;
        if (isViewVisible != visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void applySwitchColors(SwitchCompat switchCompat) {
        Context context = switchCompat.getContext();
        // The first state matches unchecked (negated attribute) and the second matches checked.
        // Index 0 and 1 of the color arrays below follow this order.
        int[][] states = new int[][]{
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_checked}
        };
        int offColor = context.getResources().getColor(R.color.rss_switch_disabled);
        int onColor = context.getResources().getColor(R.color.financial_green);
        // -1 as an ARGB int has every bit set, giving opaque white for the thumb in both states.
        // Only the track changes color between off and on.
        int[] thumbColors = new int[]{-1, -1};
        int[] trackColors = new int[]{offColor, onColor};
        // Tints are applied to wrapped drawables via DrawableCompat so tint lists also take effect
        // on older platform versions.
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()), new ColorStateList(states, trackColors));
    }

    /**
     * Set edit text
     *
     * @param editText
     * @param text
     */
    public static void setTextAndMoveCursorToEnd(EditText editText, String text) {
        editText.setText(text);
        // Moving the selection to the text length puts the cursor after the last character, ready
        // for further typing.
        editText.setSelection(editText.length());
    }

    private static String normalizeCountryCode(String countryCode) {
        // Matching is case-insensitive: "ak" and "HI" both map to "US", "FRAN" maps to "FR", and
        // any other code passes through as given.
        if ("AK".equalsIgnoreCase(countryCode)
            || "HI".equalsIgnoreCase(countryCode)) {
            return "US";
        }
        if ("FRAN".equalsIgnoreCase(countryCode)) {
            return "FR";
        }
        return countryCode;
    }

    public static void showHelpPage(Activity activity, int helpOption, String nfp) {
        int titleType;
        int codeType;
        String url = null;

        // Option 1 has one FAQ address whatever nfp is. Options 2 and 3 choose the address by nfp.
        // Any other option returns before analytics are logged.
        switch (helpOption) {
            case 1:
                titleType = R.string.settings_help_faq_title;
                codeType = R.string.ganalytics_faq;
                url = "https://www.app-policies.example/policies/app_faq.html";
                break;
            case 2:
                titleType = R.string.settings_help_eula_title;
                codeType = R.string.ganalytics_eula;
                // String.valueOf turns a null nfp into "null", which hits the default branch
                // instead of throwing, so url stays null.
                switch (String.valueOf(nfp)) {
                    case "NFP_US":
                        url = "https://www.app-policies.example/policies/eula.html";
                        break;
                    case "NFP_EEA":
                        url = "https://www.app-policies.example/policies/eula_eu.html";
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                titleType = R.string.settings_help_privacy;
                codeType = R.string.ganalytics_privacy_policy;
                switch (String.valueOf(nfp)) {
                    case "NFP_US":
                        url = "https://www.app-policies.example/policies/privacy.html";
                        break;
                    case "NFP_EEA":
                        url = "https://www.app-policies.example/policies/privacy_eu.html";
                        break;
                    default:
                        break;
                }
                break;
            default:
                return;
        }

        // Logged even when url is null, for example option 2 with an unrecognized nfp. In that
        // case the view is recorded but no page opens.
        Analytics.getInstance().logViewItemByResource(codeType);

        if (url != null) {
            // Opens AboutActivity with the chosen address and the title string resolved from
            // titleType.
            activity.startActivity(AboutActivity.createIntent(activity, url, activity.getString(titleType), true));
        }
    }

    public static void showCallOptionsDialog(FragmentActivity activity, Fragment fragment, String phoneNumber, String contactId, int requestCode) {
        // Showing a dialog on a missing or finishing activity is skipped silently, so callers need
        // no guard.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        PhoneNumberDialog.Builder adBuilder = new PhoneNumberDialog.Builder();

        adBuilder.setPhoneNumber(phoneNumber);
        // The contactId argument is what the builder receives as its country.
        adBuilder.setCountry(contactId);
        adBuilder.setTitleRes(R.string.dialpad_just_a_second);
        adBuilder.setMessageRes(R.string.dialpad_choose_call_option);
        adBuilder.setPositiveButtonRes(R.string.dialpad_access_number);
        adBuilder.setNegativeButtonRes(R.string.dialpad_data_connection);
        adBuilder.setCancelable(true);
        adBuilder.setDismissOnTouchOutside(true);
        // The caller's request code lets the result be routed back to the activity or fragment
        // that asked.
        adBuilder.setRequestCode(requestCode);
        adBuilder.showDialog(activity, fragment);
    }

    public static void showMobileDataDialog(FragmentActivity activity, Fragment fragment, String phoneNumber, String country) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        MobileDataUsageDialog.MobileDataUsageDialogBuilder adBuilder = new MobileDataUsageDialog.MobileDataUsageDialogBuilder();

        adBuilder.setPhoneNumber(phoneNumber);
        adBuilder.setCountry(country);
        adBuilder.setTitleRes(R.string.dialog_mobile_data_usage_msg1);
        adBuilder.setMessageRes(R.string.dialog_mobile_data_usage_msg2);
        adBuilder.setPositiveButtonRes(R.string.dialpad_call_anyway);
        adBuilder.setNegativeButtonRes(R.string.dialpad_call_settings);
        // Unlike the other builders here, this dialog always uses the fixed request code 63, so
        // receivers must match on that value.
        adBuilder.setRequestCode(63);
        adBuilder.showDialog(activity, fragment);
    }

    /**
     * Show invite friend dialog
     */
    public static void showInviteFriendDialog(FragmentActivity activity) {
        // Only the finishing state is checked here; activity itself is dereferenced directly. The
        // result comes back with request code 42.
        if (!activity.isFinishing()) {
            BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
            builder.setTitleRes(R.string.invite_friend_link_account);
            builder.setMessageRes(R.string.invite_friend_no_account);
            builder.setPositiveButtonRes(R.string.invite_friend_link_account);
            builder.setNegativeButtonRes(R.string.cancel);
            builder.setRequestCode(42);
            builder.show(activity);
        }
    }

    public static void showNoInternetDialog(FragmentActivity activity) {
        // -1 is passed as the request code for callers that do not need a result.
        showNoInternetDialogWithCode(activity, -1);
    }

    public static void showNoInternetDialogWithCode(FragmentActivity activity, int requestCodeOnResult) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
        // The tag names the dialog fragment so it can be found again by that name.
        builder.setTag("NoInternetConnectionDialog");
        builder.setTitleRes(R.string.dialog_no_internet_title);
        builder.setMessageRes(R.string.no_internet_body2);
        builder.setPositiveButtonRes(R.string.gen_ok);
        builder.setRequestCode(requestCodeOnResult);
        builder.show(activity);
    }

    public static void showAccessNumberDialog(FragmentActivity activity, Fragment fragment, String phoneNumber, int requestCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AccessNumberDialog.Builder adBuilder = new AccessNumberDialog.Builder();

        adBuilder.setPhoneNumber(phoneNumber);
        adBuilder.setTitleRes(R.string.dialog_no_internet_title);
        adBuilder.setMessageRes(R.string.no_internet_message);
        adBuilder.setPositiveButtonRes(R.string.use_access_number);
        adBuilder.setNegativeButtonRes(R.string.settings_activity_call_settings);
        adBuilder.setRequestCode(requestCode);
        adBuilder.showDialog(activity, fragment);
    }

    public static void callWithAccessNumber(Context context, String alias, String pin) {
        // No call without a PIN
        if (AppUtils.isBlank(pin)) {
            DebugLog.log("callWithAccessNumber pin null");
            return;
        }

        // The selected access number is stored only as a key in preferences. The full record,
        // including its phone number, is read from the account database.
        String accessNumberId = PrefsUtil.getStringPref(context, "access_number_key", null);
        if (AppUtils.isBlank(accessNumberId)) {
            return;
        }

        AccessNumber selectedAccessNumber = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccessNumberByKey(accessNumberId);
        if (selectedAccessNumber == null || alias == null) {
            return;
        }

        // Aliases are disabled before the dial intent starts, and re-enabling is scheduled only
        // after the call activity has been launched.
        AppUtils.setAliasDisabled(true);

        // Whitespace is stripped from both the access number and the alias so the dial string has
        // no gaps.
        String phoneNumber = selectedAccessNumber.getPhoneNumber().replaceAll("\\s+", "");
        alias = alias.replaceAll("\\s+", "");

        String callControl = ",,";
        String action = ",,,,,,,";
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // In a dial string each comma is a pause. For an access number "12 34", PIN "99" and alias
        // "7", the URI is "tel:1234,,99,,,,,,,7": the call dials, pauses twice, sends the PIN,
        // pauses seven times and sends the alias.
        callIntent.setData(Uri.parse("tel:" + phoneNumber + callControl + pin + action + alias));
        context.startActivity(callIntent);

        AppUtils.scheduleAliasEnable();
    }

    public static void setOptionalText(View view, TextView textView, String text) {
        // Blank text hides both the container and the text view. Otherwise both are shown and the
        // text is set; a null view or text view is skipped on its own.
        if (AppUtils.isBlank(text)) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }

            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }

            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
        }
    }

    public static void showToast(Context context, int textResId, int duration) {
        // A null context shows no toast instead of failing.
        if (context != null) {
            Toast.makeText(context, textResId, duration).show();
        }
    }
}
