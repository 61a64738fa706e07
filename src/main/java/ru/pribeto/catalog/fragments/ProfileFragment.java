/*
 * Builds a settings screen that shows either the signed-in user's name, email and tariff label or
 * a sign-in row. It also shows the current country, language, currency and an images counter read
 * from preferences. Each row tap reports an event and then calls a MainActivity method. The host
 * activity is captured in onAttach and cleared in onDetach, and every handler, check_auth and
 * onResume go through it, so they rely on the fragment being attached. check_auth works on the row
 * views found in onCreateView and runs again through onChangeAuth after sign-in or sign-out, which
 * also switches the options menu holding the sign-out item on or off. A pending "select.language"
 * preference found while the view is built is consumed, and a dialog then restarts MainActivity
 * with that language.
 */
package ru.pribeto.catalog.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

/**
 * Фрагмент вкладки Настройки
 */
public class ProfileFragment extends Fragment implements AuthFragment.OnChangeStat {
    public static final String LOG_TAG = "Catalog:ProfileFrg:";
    /**
     * Row views looked up in onCreateView; check_auth returns early while any of the three is
     * still null.
     */
    LinearLayout layoutProfile;
    LinearLayout layoutSignIn;
    LinearLayout layoutSubscription;
    /**
     * Host activity, set in onAttach and reset to null in onDetach; click handlers, check_auth and
     * onResume all dereference it.
     */
    MainActivity mActivity;
    /**
     * Language code read from preferences in onCreateView and applied when the restart dialog's
     * button is pressed; empty means no change is pending.
     */
    private String select_language = "";

    /**
     * @return A new instance of fragment ProfileFragment
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The framework calls this only while setHasOptionsMenu(true) is in effect, and check_auth
     * sets that only for a signed-in user, so the sign-out item is visible just then.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item;

        item = menu.findItem(R.id.action_signout);
        item.setVisible(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.d(LOG_TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            // Signs out through the activity, then re-runs the auth check at once so the screen
            // falls back to the sign-in row and the options menu is turned off.
            case R.id.action_signout: {
                mActivity.auth_exit();
                onChangeAuth();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MLog.d(LOG_TAG, "onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        layoutProfile = view.findViewById(R.id.layoutProfile);
        layoutSignIn = view.findViewById(R.id.layoutSignIn);
        // Inside the anonymous listener "this" would mean the listener, so the fragment is
        // captured here and handed to the auth dialog as its OnChangeStat.
        ProfileFragment fragment = this;
        layoutSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("AuthTapOnProfileSignIn");
                mActivity.show_dialog_auth(fragment);
            }
        });

        layoutSubscription = view.findViewById(R.id.layoutSubscription);
        layoutSubscription.setOnClickListener(v -> {
            UILApplication.reportEvent("SettingsSubscription");
            mActivity.showPurchase(false);
        });
        // Must run after the three row views are found above, since check_auth does nothing while
        // any of them is null.
        check_auth();

        // A country saved by the user takes priority over the detected one.
        String country_code = PrefUtils.getString("select.country", "");
        if (country_code.isEmpty()) {
            country_code = UILApplication.getDetectedCountryCode();
        }
        MLog.d(LOG_TAG, "country_code=" + country_code);
        // getDisplayCountry() without an argument names the country in the default display locale,
        // so the language passed to the Locale does not change the text.
        String country_name = new Locale(UILApplication.getLanguage(), country_code).getDisplayCountry();
        TextView nameCountry = (TextView) view.findViewById(R.id.nameCountry);
        nameCountry.setText(country_name);
        LinearLayout layoutCountry = (LinearLayout) view.findViewById(R.id.layoutCountry);
        layoutCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("SettingsCountry");
                mActivity.showSelectCountry();
            }
        });

        // A saved language code takes priority over the application's language.
        String current_code = PrefUtils.getString("language.code", "");
        if (current_code.isEmpty()) {
            current_code = UILApplication.getLanguage();
        }
        MLog.d(LOG_TAG, "current_code=" + current_code);
        String[] language_code = getResources().getStringArray(R.array.language_code);
        String[] language_label = getResources().getStringArray(R.array.language_label);
        String[] language_title = getResources().getStringArray(R.array.language_title);
        // Index into the three parallel language arrays: it stays 0 when no code matches, and the
        // last match wins if codes repeat. For example, codes {en, ru} with current ru give i = 1,
        // so label and title come from entry 1. The label and title arrays need at least as many
        // entries as the code array.
        int i = 0;
        for (int j = 0; j < language_code.length; j++) {
            if (language_code[j].equals(current_code)) i = j;
        }
        TextView labelLanguage = (TextView) view.findViewById(R.id.labelLanguage);
        TextView nameLanguage = (TextView) view.findViewById(R.id.nameLanguage);
        labelLanguage.setText(language_label[i]);
        nameLanguage.setText(language_title[i]);
        LinearLayout layoutLanguage = (LinearLayout) view.findViewById(R.id.layoutLanguage);
        layoutLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("SettingsLanguage");
                mActivity.showSelectLanguage();
            }
        });

        String[] currency_code = getResources().getStringArray(R.array.currency_code);
        String currency = UILApplication.getCurrency_code();
        MLog.d(LOG_TAG, "currency=" + currency);
        // Same lookup for the currency: an unknown code falls back to entry 0, and currency_name
        // must line up entry by entry with currency_code.
        i = 0;
        for (int j = 0; j < currency_code.length; j++) {
            if (currency_code[j].equals(currency)) i = j;
        }
        TextView labelCurrency = (TextView) view.findViewById(R.id.labelCurrency);
        TextView nameCurrency = (TextView) view.findViewById(R.id.nameCurrency);
        labelCurrency.setText(R.string.currency);
        String[] currency_name = getResources().getStringArray(R.array.currency_name);
        nameCurrency.setText(currency_name[i]);
        LinearLayout layoutCurrency = (LinearLayout) view.findViewById(R.id.layoutCurrency);
        layoutCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UILApplication.reportEvent("SettingsValue");
                mActivity.showSelectCurrency();
            }
        });

        LinearLayout layoutHistory = (LinearLayout) view.findViewById(R.id.layoutHistory);
        layoutHistory.setOnClickListener(v -> {
            UILApplication.reportEvent("SettingsHistory");
            mActivity.showMenuHistory();
        }
        );

        LinearLayout layoutBackUp = (LinearLayout) view.findViewById(R.id.layoutBackup);
        layoutBackUp.setOnClickListener(v -> {
            UILApplication.reportEvent("SettingsBackup");
            mActivity.showBackup(false);
        }
        );

        LinearLayout layoutImport = (LinearLayout) view.findViewById(R.id.layoutImport);
        layoutImport.setOnClickListener(v -> {
            UILApplication.reportEvent("SettingsImport");
            mActivity.showImport();
        }
        );

        LinearLayout layoutImagesCounter = (LinearLayout) view.findViewById(R.id.layoutImagesCounter);
        TextView ImagesCounter = (TextView) layoutImagesCounter.findViewById(R.id.detailImagesCounter);
        // Shows the stored counter, or 0 when none is saved; the row's click listener below does
        // nothing.
        ImagesCounter.setText(getString(R.string.detail_images_counter) + ": " + PrefUtils.getInt("images_counter", 0));
        layoutImagesCounter.setOnClickListener(v -> {
        }
        );

        // The pending language is removed before the dialog opens, so the prompt appears once
        // rather than on every later view creation.
        select_language = PrefUtils.getString("select.language", "");
        if (!select_language.isEmpty()) {
            PrefUtils.remove("select.language");
            show_dialog_language();
        }

        return view;
    }

    /**
     * Switches the screen between the signed-in state (tariff label, name, email, menu on) and the
     * signed-out state (sign-in row, menu off), reading the saved name and email from preferences.
     */
    public void check_auth() {
        if (layoutProfile == null) return;
        if (layoutSignIn == null) return;
        if (layoutSubscription == null) return;

        TextView lableTariff = layoutSubscription.findViewById(R.id.lableTariff);
        if (mActivity.is_signed()) {
            // Tariff 3 shows Pro+ and tariff 2 shows Pro, but only while tariff_expired, compared
            // with System.currentTimeMillis(), lies in the future. An expired tariff, any other id
            // or a missing status shows Standard.
            if (mActivity.ServerPhoneStatus != null) {
                if (mActivity.ServerPhoneStatus.tariff_id == 3 && mActivity.ServerPhoneStatus.tariff_expired > System.currentTimeMillis())
                    lableTariff.setText("Pro+");
                else
                if (mActivity.ServerPhoneStatus.tariff_id == 2 && mActivity.ServerPhoneStatus.tariff_expired > System.currentTimeMillis())
                    lableTariff.setText("Pro");
                else
                    lableTariff.setText("Standard");
            } else lableTariff.setText("Standard");
            lableTariff.setVisibility(View.VISIBLE);

            layoutProfile.setVisibility(View.VISIBLE);
            layoutSignIn.setVisibility(View.GONE);
            TextView nameProfile = layoutProfile.findViewById(R.id.nameProfile);
            TextView emailProfile = layoutProfile.findViewById(R.id.emailProfile);
            nameProfile.setText(PrefUtils.getString("user_name", ""));
            emailProfile.setText(PrefUtils.getString("user.email", ""));
            // Enables the options menu so onPrepareOptionsMenu can reveal the sign-out item.
            setHasOptionsMenu(true);
        } else {
            lableTariff.setVisibility(View.GONE);
            layoutProfile.setVisibility(View.GONE);
            layoutSignIn.setVisibility(View.VISIBLE);
            setHasOptionsMenu(false);
        }
    }

    //language
    public void show_dialog_language() {
        // Its single button saves the pending language, finishes this activity and starts
        // MainActivity again with FLAG_ACTIVITY_CLEAR_TOP, so the screen is recreated after
        // set_Language.
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity, R.style.AppTheme_Dialog);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_template, null);
        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(R.string.alert_change_language);
        alert.setView(dialogLayout);
        alert.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mActivity.set_Language(select_language);
                mActivity.finish();
                Intent intent = new Intent(mActivity.getBaseContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Back and outside taps cannot close it, so the button is the only way out.
        alert.setCancelable(false);
        AlertDialog dlg = alert.create();
        dlg.show();
    }

    @Override
    public void onChangeAuth() {
        check_auth();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(LOG_TAG, "onResume");
        // Every time the tab resumes, it sets the title, calls showDialogSelectCountry, and hides
        // the activity's progress bar and error view.
        mActivity.setTitle(R.string.lbl_prifile);
        mActivity.showDialogSelectCountry();
        mActivity.hideProgressBar();
        mActivity.hideError();
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(LOG_TAG, "onPause");
    }
}
