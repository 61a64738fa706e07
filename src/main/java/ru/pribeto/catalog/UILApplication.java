/*
 * Sets up process-wide services when the app starts and holds static helpers that the rest of the
 * app calls through this class. onCreate stores the application context, configures the image
 * loader with a downloader that fetches through NetworkUtils, records the first install time,
 * starts Firebase and AppMetrica analytics, sends a user profile built from stored preferences,
 * and starts a background lookup of the advertising id. The helpers share static state: the
 * application and activity contexts, the analytics instance and two lazily built OkHttp clients.
 * Any helper that reads mContext or firebaseAnalytics therefore needs onCreate to have run first.
 * Country and currency fall back from the user's saved choice to values detected from the device.
 */
package ru.pribeto.catalog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;
import com.zeugmasolutions.localehelper.LocaleHelperApplicationDelegate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.NetworkUtils;
import ru.pribeto.catalog.utils.PrefUtils;

public class UILApplication extends MultiDexApplication {
    private static final String TAG = "Catalog:";
    /**
     * The locale helper delegate needs both the base context and configuration changes, so the
     * chosen app locale applies to the application context; both overrides below forward to it.
     */
    private final LocaleHelperApplicationDelegate localeAppDelegate = new LocaleHelperApplicationDelegate();
    public static long mSubjectId = 1;
    /**
     * Set from outside through setActivityContext and null until then; while it is null,
     * getDetectedCountryCode returns "ru" without checking the device.
     */
    private static Context mActivityContext;
    public static FirebaseAnalytics firebaseAnalytics;
    private static Context mContext;
    /**
     * Both clients are built on first request by getRestClient and getDownloadClient, then reused.
     */
    private static OkHttpClient mRestClient;
    private static OkHttpClient mDownloadClient;


    @Override
    protected void attachBaseContext(Context base) {
        // The base context is swapped for one carrying the stored locale before the framework
        // attaches it.
        super.attachBaseContext(localeAppDelegate.attachBaseContext(base));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localeAppDelegate.onConfigurationChanged(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mContext must be assigned before initImageLoader and before the profile below, because
        // getDeviceID reads it through getAndroidId.
        mContext = getApplicationContext();
        initImageLoader(mContext);

        MLog.d(TAG, "UILApplication onCreate");

        // A stored value of 0 means no date yet, so only the first launch writes the current time
        // in milliseconds and later launches keep it.
        long mInstallDate = PrefUtils.getLong("install.date", 0);
        if (mInstallDate == 0) {
            PrefUtils.putLong("install.date", System.currentTimeMillis());
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();

        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        String tariff_plan = "";
        // Tariff ids map as 3 to "proplus", 2 to "pro" and 1 to "free"; any other id, or no stored
        // status, leaves the plan empty.
        Phone_status phone_status = PrefUtils.getObject("server.phone_status", Phone_status.class);

        if (phone_status != null) {
            if (phone_status.tariff_id == 3) {
                tariff_plan = "proplus";
            } else if (phone_status.tariff_id == 2) {
                tariff_plan = "pro";
            }
            if (phone_status.tariff_id == 1) {
                tariff_plan = "free";
            }
        }

        // Values are read at this moment. BackupEveryday is true unless weekly backup is disabled,
        // and BackupCloud is true when a non-empty backup folder is stored. The country comes from
        // a saved choice or falls back to "ru" unless an activity context was already set.
        YandexMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customString("Store").withValue("android"))
                .apply(Attribute.customString("phone_id").withValue(getDeviceID()))
                .apply(Attribute.customString("country").withValue(getCountryCode()))
                .apply(Attribute.customString("SelectedCurrency").withValue(getCurrency_code()))
                .apply(Attribute.customBoolean("BackupEveryday").withValue(!PrefUtils.getBoolean("weekly.backup.disabled", false)))
                .apply(Attribute.customBoolean("BackupCloud").withValue(!PrefUtils.getString("google_drive.backup_folder", "").isEmpty()))
                .apply(Attribute.customString("TariffPlan").withValue(tariff_plan))
                .build());

        // The advertising id is fetched asynchronously, so on a first launch the phone_id sent
        // above is the Android ID.
        setDeviceId();
    }

    public static void setActivityContext(Context mActivityContext) {
        UILApplication.mActivityContext = mActivityContext;
    }

    public static Context getActivityContext() {

        return mActivityContext;
    }

    public void initImageLoader(Context context) {
        int corners = Math.round(8 * context.getResources().getDisplayMetrics().density);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_photo_black)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.ic_error)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .build();

        // Memory cache is 5 × 1048576 = 5,242,880 bytes and disk cache is 50 MiB with MD5 file
        // names. LIFO loads the most recently requested image first, and thread priority is
        // NORM_PRIORITY − 2 = 3.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(5 * 1048576)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1048576)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .imageDownloader(new AuthImageDownloader(context, 180, 180))
                .build();

        // The singleton must be initialised once before any view uses ImageLoader.getInstance() to
        // display images.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Only network fetches are overridden; other URI schemes still go through the base downloader.
     * The timeouts are kept so they can be passed on to NetworkUtils.
     */
    public static class AuthImageDownloader extends BaseImageDownloader {
        private final int connectTimeout;
        private final int readTimeout;

        public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
            super(context, connectTimeout, readTimeout);
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            ResponseBody responseBody = NetworkUtils.getResponseBodyPool(imageUri, connectTimeout, readTimeout);
            // Throwing instead of returning null makes the loader treat the request as failed and
            // show the ic_error drawable.
            if (responseBody == null) throw new IOException("Server Error");
            // The response stream is buffered in 32 KiB (32 × 1024 = 32,768 bytes) blocks before
            // the loader decodes it.
            return new FlushedInputStream(new BufferedInputStream(responseBody.byteStream(), 32 * 1024));
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Falls back to "0.0" when the package info lookup fails; needs onCreate to have set mContext.
     */
    public static String getVersion() {
        PackageManager manager = mContext.getPackageManager();
        String version;
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0.0";
        }
        return version;
    }

    public static String getModel() {
        // Produces text such as "brand model (device)" from the build constants.
        return Build.BRAND + " " + Build.MODEL + " (" + Build.DEVICE + ")";
    }


    /**
     * Asks Firebase for a token only when none is stored under FCM.push.token. This method stores
     * nothing itself; the stored value is written through setPushToken.
     */
    public static void checkPushToken() {
        if (PrefUtils.getString("FCM.push.token", "").isEmpty()) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // On failure the error is logged and no registration task starts.
                    if (!task.isSuccessful()) {
                        MLog.w(TAG, "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();
                    MLog.d(TAG, "UILApplication checkPushToken:" + token);

                    Bundle bundle = new Bundle();
                    // The token is handed to MainAsyncTask with the register command instead of
                    // being saved here.
                    bundle.putInt("command", MainAsyncTask.COMMAND_FCM_PUSH_TOKEN_REGISTER);
                    bundle.putString("push_token", token);
                    MainAsyncTask mainAsyncTask = new MainAsyncTask();
                    mainAsyncTask.start(bundle);
                }
            });
        }
    }

    public static String getPushToken() {
        return PrefUtils.getString("FCM.push.token", "");
    }

    public static void setPushToken(String token) {
        PrefUtils.putString("FCM.push.token", token);
    }

    public interface canLeaveCurrentFragment {
        boolean catLeave();
    }

    private static String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs only while no id is stored. The blocking advertising id lookup is moved to a one-thread
     * executor so it stays off the calling thread.
     */
    public void setDeviceId() {
        if (PrefUtils.getString("unique.device.id", "").isEmpty()) {
            ExecutorService mExSrv = Executors.newSingleThreadExecutor();

            mExSrv.execute(new Runnable() {
                @Override
                public void run() {

                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If the lookup threw, adInfo is still null and the NullPointerException catch
                    // ends the task without storing anything. Ids that are empty or equal to the
                    // zero constant are not stored either.
                    try {
                        String id = adInfo.getId();
                        if (!(id.isEmpty() || id.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))) {
                            MLog.d(TAG, "UILApplication setDeviceId: " + id);
                            PrefUtils.putString("unique.device.id", id);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
            // shutdown lets the queued task finish and then releases the thread, so no executor
            // stays alive after this call.
            mExSrv.shutdown();
        }
    }

    /**
     * Prefers the stored advertising id and otherwise uses the Android ID. A stored zero constant
     * is deleted, and the Android ID is returned for this call.
     */
    public static String getDeviceID() {
        String id = PrefUtils.getString("unique.device.id", "");
        if (id.isEmpty()) {
            return getAndroidId();
        }

        if (id.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
            PrefUtils.remove("unique.device.id");
            id = getAndroidId();
        }
        return id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A saved currency wins. Otherwise the language (saved code, else system) decides: "ru" gives
     * RUR; de, fr or it give EUR; es gives MXN when the country is mx and EUR otherwise; pt gives
     * BRL when the country is br and EUR otherwise; anything else gives USD. The derived code is
     * not saved, so it is recomputed on every call.
     */
    public static String getCurrency_code() {
        String code = PrefUtils.getString("select.currency", "");
        if (code.isEmpty()) {
            String mLanguage = PrefUtils.getString("language.code", "");
            if (mLanguage.isEmpty())
                mLanguage = getLanguage();

            String mCountry = getCountryCode();

            if (mLanguage.equalsIgnoreCase("ru")) {
                code = "RUR";
            } else if (mLanguage.equalsIgnoreCase("de") || mLanguage.equalsIgnoreCase("fr")
                    || mLanguage.equalsIgnoreCase("it")) {
                code = "EUR";
            } else if (mLanguage.equalsIgnoreCase("es")) {
                if (mCountry.equalsIgnoreCase("mx")) code = "MXN";
                else code = "EUR";
            } else if (mLanguage.equalsIgnoreCase("pt")) {
                if (mCountry.equalsIgnoreCase("br")) code = "BRL";
                else code = "EUR";
            } else {
                code = "USD";
            }
        }

        return code;
    }

    /**
     * A saved country selection wins; an empty one triggers detection.
     */
    public static String getCountryCode() {
        String code = PrefUtils.getString("select.country", "");
        return code.isEmpty() ? getDetectedCountryCode() : code;
    }

    /**
     * Tries the SIM country, then the network country (skipped on CDMA phones), then the country
     * of the first configured locale, and finally "ru". Each candidate must be exactly two
     * characters and is lowercased; for example, a SIM value "DE" returns "de".
     */
    public static String getDetectedCountryCode() {
        Context activityContext = getActivityContext();
        if (null == activityContext) {
            return "ru";
        }
        TelephonyManager telMngr = (TelephonyManager) activityContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telMngr) {
            String simCountry = telMngr.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase();
            } else if (telMngr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = telMngr.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase();
                }
            }
        }

        String country;
        // API 24 and above read the first entry of the locale list; older versions read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            country = activityContext.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            country = activityContext.getResources().getConfiguration().locale.getCountry();
        }
        if (null != country && country.length() == 2) {
            return country.toLowerCase();
        }

        return "ru";
    }

    /**
     * Firebase receives only the event name; params, where given, go only to AppMetrica.
     */
    public static void reportEvent(String action) {
        MLog.d(TAG, "UILApplication event: " + action);

        firebaseAnalytics.logEvent(action, null);
        YandexMetrica.reportEvent(action);
    }

    public static void reportEvent(String action, String params) {
        MLog.d(TAG, "UILApplication event: " + action + " :params: " + params);

        firebaseAnalytics.logEvent(action, null);
        YandexMetrica.reportEvent(action, params);
    }

    /**
     * When the name contains "Coin" and CollectionId is 2, every "Coin" becomes "Bon", so
     * "OpenCoins" turns into "OpenBons". A name without "Coin" gets a suffix, so "Search" with 1
     * becomes "Search/Coins" and with 2 becomes "Search/Bons".
     */
    public static void reportEvent(String action, long CollectionId) {
        if (action.contains("Coin")) {
            if (CollectionId == 2) {
                action = action.replace("Coin", "Bon");
            }
        } else if (action.contains("Coins")) {
            if (CollectionId == 2) {
                action = action.replace("Coins", "Bons");
            }
        } else {
            action += (CollectionId == 2
                    ? "/Bons" : "/Coins");
        }

        MLog.d(TAG, "UILApplication event: " + action);

        firebaseAnalytics.logEvent(action, null);
        YandexMetrica.reportEvent(action);
    }


    /**
     * Applies the same collection renaming as the overload above, then sends params only to
     * AppMetrica.
     */
    public static void reportEvent(String action, String params, long CollectionId) {
        if (action.contains("Coin")) {
            if (CollectionId == 2) {
                action = action.replace("Coin", "Bon");
            }
        } else if (action.contains("Coins")) {
            if (CollectionId == 2) {
                action = action.replace("Coins", "Bons");
            }
        } else {
            action += (CollectionId == 2
                    ? "/Bons" : "/Coins");
        }
        MLog.d(TAG, "UILApplication event: " + action + " :params: " + params);

        firebaseAnalytics.logEvent(action, null);
        YandexMetrica.reportEvent(action, params);
    }

    /**
     * Built on the first call and reused afterwards, with a 30 s connect timeout and a 60 s read
     * timeout. The pool keeps up to 10 idle connections for 5 minutes.
     */
    public static OkHttpClient getRestClient() {
        OkHttpClient mClient;
        if (mRestClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                    .build();
            mRestClient = mClient;
        } else
            mClient = mRestClient;

        return mClient;
    }

    /**
     * Kept separate from the REST client so long transfers get 180 s connect and read timeouts and
     * their own connection pool.
     */
    public static OkHttpClient getDownloadClient() {
        OkHttpClient mClient;
        if (mDownloadClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                    .build();
            mDownloadClient = mClient;
        } else
            mClient = mDownloadClient;

        return mClient;
    }
}
