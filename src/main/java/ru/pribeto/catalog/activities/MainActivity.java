package ru.pribeto.catalog.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yandex.metrica.YandexMetrica;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pribeto.catalog.BackupRestore;
import ru.pribeto.catalog.Config;
import ru.pribeto.catalog.DB;
import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.fragments.AboutFragment;
import ru.pribeto.catalog.fragments.AuctionFragment;
import ru.pribeto.catalog.fragments.AuthFragment;
import ru.pribeto.catalog.fragments.BackupRestoreFragment;
import ru.pribeto.catalog.fragments.CameraSettingsFragment;
import ru.pribeto.catalog.fragments.CameraXFragment;
import ru.pribeto.catalog.fragments.ChannelCoinFragment;
import ru.pribeto.catalog.fragments.ChannelFragment;
import ru.pribeto.catalog.fragments.CoinEditFragment;
import ru.pribeto.catalog.fragments.CoinFragment;
import ru.pribeto.catalog.fragments.CoinTypesFragment;
import ru.pribeto.catalog.fragments.ContactsFragment;
import ru.pribeto.catalog.fragments.CorrectionsFragment;
import ru.pribeto.catalog.fragments.CountryFragment;
import ru.pribeto.catalog.fragments.CurrencyFragment;
import ru.pribeto.catalog.fragments.ForgotPassFragment;
import ru.pribeto.catalog.fragments.HistoryMenuFragment;
import ru.pribeto.catalog.fragments.HistoryReceivedFragment;
import ru.pribeto.catalog.fragments.HistoryRecognFragment;
import ru.pribeto.catalog.fragments.ImportFragment;
import ru.pribeto.catalog.fragments.LanguageFragment;
import ru.pribeto.catalog.fragments.MenuFragment;
import ru.pribeto.catalog.fragments.NominalFragment;
import ru.pribeto.catalog.fragments.PhotoFragment;
import ru.pribeto.catalog.fragments.PricelotsFragment;
import ru.pribeto.catalog.fragments.PrivacyFragment;
import ru.pribeto.catalog.fragments.ProfileFragment;
import ru.pribeto.catalog.fragments.PurchaseFragment;
import ru.pribeto.catalog.fragments.RegisterFragment;
import ru.pribeto.catalog.fragments.ResultFragment;
import ru.pribeto.catalog.fragments.SelectCountryFragment;
import ru.pribeto.catalog.fragments.StatCommonFragment;
import ru.pribeto.catalog.fragments.StatDetailFragment;
import ru.pribeto.catalog.fragments.StatisticFragment;
import ru.pribeto.catalog.fragments.TabsFragment;
import ru.pribeto.catalog.fragments.TermsDialog;
import ru.pribeto.catalog.fragments.TermsFragment;
import ru.pribeto.catalog.fragments.WhatsnewFragment;
import ru.pribeto.catalog.models.Auction;
import ru.pribeto.catalog.models.Backup_stat;
import ru.pribeto.catalog.models.Channel;
import ru.pribeto.catalog.models.Coin;
import ru.pribeto.catalog.models.Cointype;
import ru.pribeto.catalog.models.Collection;
import ru.pribeto.catalog.models.Country;
import ru.pribeto.catalog.models.History_received;
import ru.pribeto.catalog.models.Nominal;
import ru.pribeto.catalog.models.Phone_status;
import ru.pribeto.catalog.models.Recogn;
import ru.pribeto.catalog.models.Search_result;
import ru.pribeto.catalog.models.Series;
import ru.pribeto.catalog.models.Theme;
import ru.pribeto.catalog.models.Unrecognized;
import ru.pribeto.catalog.services.ImageService;
import ru.pribeto.catalog.services.MainAsyncTask;
import ru.pribeto.catalog.utils.FileUtils;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;
import ru.pribeto.catalog.views.BadgeView;
import ru.pribeto.catalog.views.TableDiffBackup;

/**
 * The fragment listener interfaces are met by the empty methods at the end; drawer clicks arrive
 * through onNavigationItemSelected, and the activity's own back handling is registered in
 * onCreate.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        CoinTypesFragment.OnCoinTypesFragmentInteractionListener,
        CountryFragment.OnCountryFragmentInteractionListener,
        NominalFragment.OnNominalFragmentInteractionListener,
        CoinFragment.OnCoinFragmentInteractionListener,
        RegisterFragment.OnRegisterFragmentInteractionListener,
        AuthFragment.OnAuthFragmentInteractionListener, ContactsFragment.OnContactsFragmentInteractionListener,
        MenuFragment.OnMenuFragmentInteractionListener, HistoryMenuFragment.OnHistoryMenuFragmentInteractionListener {

    public static final String LOG_TAG = "Catalog:MainActivity:";

    /**
     * Static one-shot flag: the next onResume sees it, clears it and skips everything after
     * registering the broadcast receiver.
     */
    public static boolean mReturnFromActivity;

    /**
     * Opened in onCreate and closed in onDestroy, but only by the instance still registered as the
     * activity context; the photo, history and backup code here reads and writes through it.
     */
    private DB mDB;

    /**
     * Made anew each time the drawer opens and cancelled when it closes or the activity is
     * destroyed; it ticks once a second to refresh the auction countdown.
     */
    private Timer mTimer;

    public NavigationView navigationView;
    public ActionBar actionBar;
    /**
     * Number of the drawer item last chosen, set by the selection handler: 0 recognition, 1
     * catalog, 2 search, 3 to 7 the personal lists, 9 to 14 auction through about.
     * onNavigationItemSelected(int) uses its argument both as a menu position and as this value.
     */
    public int currentMenuItem;
    /**
     * Back-stack depth stored by saveFragmentIndex; -1 until it is first stored.
     */
    public int indexFragmentBeforeFind=-1;
    /**
     * Read once in onCreate from use.camerax; it picks CameraXFragment over PhotoFragment wherever
     * a camera screen is built.
     */
    public boolean isCameraX;
    /**
     * Last phone status from the server: restored from prefs in onResume and replaced by each
     * successful status or set-master reply. Null means unknown, which set_tariff,
     * checkSubscription and isSubscription all treat as no paid tariff.
     */
    public Phone_status ServerPhoneStatus;
    private RelativeLayout layoutSingIn;
    private RelativeLayout layoutHelloUser;
    /**
     * True while a set_master request waits for the status reply; phone_status_received settles it
     * and clears it together with mSetMasterCallback, so a second request can start only after
     * that.
     */
    private boolean mSetMaster=false;
    /**
     * The caller of set_master waiting for an answer; it gets answerYes or answerNo exactly where
     * mSetMaster is cleared.
     */
    private ConfirmDialogCallback mSetMasterCallback;

    /**
     * Built in updateNav over the channel item's action view and shown or hidden by the
     * channel-count reply.
     */
    public BadgeView mChannelsBadge;

    public OnUpdateData mUpdateCallback;

    /**
     * Countdown row inside the auction drawer item's action view; null when the menu has no such
     * item or view, and the timer tick then does nothing.
     */
    private LinearLayout mLayoutTimer;
    VersionBroadcastReceiver mVersionBroadcastReceiver;
    /**
     * Null until an auction-info reply succeeds; every visibility check for the auction item
     * treats null as hidden.
     */
    private Auction mAuction;
    /**
     * Only the latest share request's callback is kept, so any share reply is reported to
     * whichever callback was set last.
     */
    private CreateLinkCallback mCreateShareLinkCallback;
    /**
     * Text of the countdown, read together with mLayoutTimer from the same action view.
     */
    private TextView m_tvTimer;

    /**
     * Remembers which coin and view a full-screen personal photo was opened for, so the viewer's
     * result can clear the cropped side's source and redraw that view.
     */
    private static class ForCropImage {
        public View view = null;
        public Coin coin = null;
        public int side = 0;
    }

    /**
     * Non-null only between a tap on a coin's personal photo and the viewer's result.
     */
    private ForCropImage forCropImage = null;
    /**
     * Registered in a field initializer, which runs before onCreate, since the result API requires
     * registration before the activity starts.
     */
    private final ActivityResultLauncher<Intent> viewImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        result -> {
            // Only a RESULT_OK for a remembered coin clears the source path of each side cropped
            // in the viewer, saves the coin and redraws its photos. Side 1 and side 2 map to
            // side1_src and side2_src.
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (forCropImage != null) {
                    // Each entry is a zero-based page from the viewer: page 0 becomes side 1 and
                    // page 1 side 2, any other page changes nothing. For pages [0, 1] both sources
                    // are cleared and the coin is saved twice.
                    for (int page : result.getData().getIntegerArrayListExtra(ViewImageActivity.TAG_CROPPED)) {
                        forCropImage.side = page + 1;
                        if(forCropImage.side == 1) {
                            forCropImage.coin.side1_src = null;
                            forCropImage.coin.save(mDB);
                        } else if(forCropImage.side == 2) {
                            forCropImage.coin.side2_src = null;
                            forCropImage.coin.save(mDB);
                        }
                    }
                    // Redrawn once after all pages, into the view remembered at tap time.
                    showPersonalPhoto(forCropImage.view, forCropImage.coin);
                }
            }
            // Cleared on every result, cancel included, so a later result can't act on an old tap.
            forCropImage = null;
        });

    /**
     * Fragments reach the database opened in onCreate through this.
     */
    public DB getDB() { return mDB; }

    /**
     * Sets the locale before inflating, wires the drawer, opens the database, shows the camera
     * screen, then routes a launch from a notification or a deep link. Server requests wait for
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A token saved as one fixed literal is dropped here, so is_signed then reports the user
        // as signed out.
        String savedApi_TokenV2 = PrefUtils.getString("api.token","");
        if(savedApi_TokenV2.equals("YOUR_API_TOKEN")) PrefUtils.remove("api.token");

        // Registers this instance as the app's activity context; onDestroy only tears shared state
        // down while this is still the registered instance.
        UILApplication.setActivityContext(this);
        // Reports an app open only on a fresh start, not when recreated from saved state;
        // onNewIntent reports reopenings.
        if (savedInstanceState == null) {
            YandexMetrica.reportAppOpen(this);
        }

        // получаем язык из preferences
        String language = PrefUtils.getString("language.code","");
        // Must run before setContentView: it updates the base context's resources, so the inflated
        // layout takes its strings in that language. An empty code only clears the pref and keeps
        // the current locale.
        set_Language(language);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle runs the auction countdown only while the drawer is open.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                MLog.d(LOG_TAG,"onDrawerClosed");
                super.onDrawerClosed(drawerView);
                // Stops the per-second countdown started in onDrawerOpened.
                mTimer.cancel();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                MLog.d(LOG_TAG,"onDrawerOpened");
                super.onDrawerOpened(drawerView);
                MenuItem itemAuction = navigationView.getMenu().findItem(R.id.nav_auction);
                // Re-evaluated on each open, since an auction-info reply may arrive after
                // updateNav built the menu.
                if(itemAuction!=null) itemAuction.setVisible(mAuction!=null && mAuction.canShow());
                // A new Timer each time, because a cancelled java.util.Timer cannot be scheduled
                // again.
                mTimer=new Timer();
                mTimer.scheduleAtFixedRate(new TimerTask(){
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so view changes are posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the remaining time while the auction allows a timer and
                                // hides the row otherwise, so the row goes away by itself once
                                // canShowTimer turns false.
                                if(mLayoutTimer!=null) {
                                    if(mAuction!=null && mAuction.canShowTimer()) {
                                        mLayoutTimer.setVisibility(View.VISIBLE);
                                        m_tvTimer.setText(mAuction.getRestEndTime());
                                    }
                                    else
                                        mLayoutTimer.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }, 0, 1000);
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's present open or closed
        // state.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        actionBar = getSupportActionBar();
        // Header view 0 holds both the sign-in prompt and the greeting; check_auth shows one and
        // hides the other.
        layoutSingIn = (RelativeLayout) navigationView.getHeaderView(0).findViewById(R.id.layoutSignIn);
        layoutHelloUser = (RelativeLayout) navigationView.getHeaderView(0).findViewById(R.id.layoutHelloUser);
        // по умолчанию включаем CameraX на Android 8+ и на телефонах из списка
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || Config.PHONES_USE_CAMERAX.containsKey(Build.DEVICE)) {
            // The default is written only when the key is absent, so a user who turned CameraX off
            // keeps that choice; devices below Android 8 and outside the list default to false.
            if(!PrefUtils.isExists("use.camerax")) {
                PrefUtils.putBoolean("use.camerax", true);
            }
        }
        isCameraX= PrefUtils.getBoolean("use.camerax",false);
        // The database is open before updateNav and before any deep link writes received history.
        mDB = new DB();
        mDB.open();
        // updateNav replaces the container with the camera screen without a back-stack entry, so
        // whatever the intent opens below is pushed on top of it.
        updateNav();
        Intent receivedIntent = getIntent();

        // by notification
        if (receivedIntent.getBooleanExtra("from_channel_notification", false)) {
            // Channels open only if the drawer's channel item is visible.
            if(navigationView.getMenu().findItem(R.id.nav_channel).isVisible()) {
                UILApplication.reportEvent("ChannelTapOnPush");
                showChannels();
            }
        }

        // by notification news
        else if (receivedIntent.getBooleanExtra("from_news_notification", false)) {
            String strBody = receivedIntent.getStringExtra("body");
            String strTitle = receivedIntent.getStringExtra("title");
            String strText = receivedIntent.getStringExtra("text");
            // show_news returns at once when the body is empty.
            show_news(strTitle,strText,strBody);
        }

        // by deep-link
        else {
            String appLinkAction = receivedIntent.getAction();
            Uri appLinkData = receivedIntent.getData();
            if (appLinkData != null) {
                MLog.d(LOG_TAG, "appLinkAction:" + appLinkAction);
                MLog.d(LOG_TAG, "appLinkAction:" + appLinkData.getLastPathSegment());
                MLog.d(LOG_TAG, "appLinkAction:" + appLinkData.getPathSegments());
                // For a path /coin/123 the segments are [coin, 123]: the first picks the page and
                // the last gives the id.
                List<String> segments = appLinkData.getPathSegments();
                if (segments.size() > 0) {
                    String name_page = segments.get(0);
                    MLog.d(LOG_TAG, "appLinkAction1:" + name_page);
                    if (name_page.compareToIgnoreCase("coin") == 0) {
                        // A last segment that is not numeric leaves the id at 0.
                        long coin_id = 0;
                        try {
                            coin_id = Long.parseLong(appLinkData.getLastPathSegment());
                        } catch (NumberFormatException e) {
                            MLog.d(LOG_TAG, "appLinkAction: wrong coin id");
                        }
                        // Reported even when the id is 0 and nothing gets stored.
                        UILApplication.reportEvent("ReceiveOpenCoin");
                        // A coin received this way is stored with subject 1 and an empty detail
                        // type.
                        long deep_link_subject_id = 1;
                        String deep_link_doc_type = "";
                        int flags = receivedIntent.getFlags();
                        // Exact equality, so this only logs when NO_HISTORY is the sole flag on
                        // the intent.
                        if (flags == Intent.FLAG_ACTIVITY_NO_HISTORY) {
                            MLog.d(LOG_TAG, "appLinkAction: NO HISTORY");
                        }
                        String query_doc_type = appLinkData.getQueryParameter("detail");
                        if (query_doc_type != null) {
                            if (query_doc_type.isEmpty())
                                query_doc_type = "";
                        }
                        // For /coin/123 a history entry for coin 123 with the full link is added
                        // and the received-history list is pushed over the camera screen.
                        if (coin_id > 0) {
                            History_received.add(mDB, coin_id, deep_link_subject_id, appLinkData.toString(), deep_link_doc_type);
                            showHistoryReceived();
                        }
                    }
                    // A share link only asks the server for the shared data; the
                    // COMMAND_GET_SHARELINK reply is what stores it and opens the received
                    // history.
                    if (name_page.compareToIgnoreCase("share") == 0) {
                        MLog.d(LOG_TAG, "appLinkAction:share");
                        Bundle outputBundle = new Bundle();
                        outputBundle.putInt("command", MainAsyncTask.COMMAND_GET_SHARELINK);
                        outputBundle.putString("id", appLinkData.getLastPathSegment());
                        new MainAsyncTask().start(outputBundle);
                    }
                }
            }
        }

        // Обрабатываем нажатие системной кнопки "Назад"
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentManager fm = getSupportFragmentManager();
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                // Back order: an open drawer closes first, then the top back-stack entry pops, and
                // only with an empty stack does the screen change.
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    } else {
                        Fragment fragmentMenu = fm.findFragmentById(R.id.fragment_container);
                        // From the menu, back finishes the activity; from any other root screen it
                        // returns to the menu and locks the drawer closed, which
                        // onNavigationItemSelected(int) unlocks again.
                        if(fragmentMenu instanceof MenuFragment) {
                            finish();
                        } else {
                            showMenuFragment();
                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        }
                    }
                }
            }
        });

        MLog.d(LOG_TAG,"onCreate ID="+UILApplication.getDeviceID());
    }

    /**
     * Both setTitle overrides write to the support action bar, which is assigned in onCreate, so
     * they work only from then on.
     */
    @Override
    public void setTitle(int titleId){
        actionBar.setTitle("");
        actionBar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title){
        actionBar.setTitle("");
        actionBar.setTitle(title);
    }

    /**
     * Only the reopen is reported; the new intent's extras and data are not routed, so
     * notification and deep-link handling happen in onCreate alone.
     */
    @Override
    protected void onNewIntent (Intent intent)   {
        super.onNewIntent(intent);
        YandexMetrica.reportAppOpen(this);
    }

    @Override
    protected void onDestroy() {
        MLog.d(LOG_TAG,"onDestroy");
        super.onDestroy();
        // The countdown timer belongs to this instance and is cancelled whichever instance is
        // current.
        if(mTimer!=null) mTimer.cancel();
        // надо проверить иначе после переоткрытия Активность уже уничтожаеться а DB закрываеться
        if(UILApplication.getActivityContext()==this) {
            MLog.d(LOG_TAG,"onDestroy App.ActivityContext == this");
            // The database close, the frame.scale removal, the temp-file cleanup and the context
            // reset all belong to the registered instance; a newer instance that registered itself
            // in its own onCreate is left undisturbed.
            mDB.close();
            PrefUtils.remove("frame.scale");
            FileUtils.clearTempFiles();
            UILApplication.setActivityContext(null);
        } else {
            MLog.d(LOG_TAG,"onDestroy App.ActivityContext != this");
        }
    }

    /**
     * Registers the receiver for background replies; then, unless returning from another activity,
     * refreshes counters, the what's-new alert and the wizard, and starts the version, auction,
     * status and channel-count requests whose replies come back through that receiver.
     */
    @Override
    protected void onResume() {
        MLog.d(LOG_TAG,"onResume");
        super.onResume();
        // Restores the subject saved in onPause, defaulting to 1.
        UILApplication.mSubjectId=PrefUtils.getLong("last.subject.id", 1 /* нумизматика */);
        int count_photo_only_first_side=PrefUtils.getInt("count_photo_only_first_side", 0);
        // A positive counter is reported and reset to 0 on this resume, so each batch is reported
        // once.
        if(count_photo_only_first_side > 0) {
            MLog.d(LOG_TAG,"only_first send event: "+count_photo_only_first_side);
            UILApplication.reportEvent("OnlyFirstSide", UILApplication.mSubjectId);
            PrefUtils.putInt("count_photo_only_first_side", 0);
            // Sent only the first time a positive counter is seen; the flag then stays set.
            if(!PrefUtils.getBoolean("SENDED_EVENT_ONLY_FIRST_SIDE",false)) {
                PrefUtils.putBoolean("SENDED_EVENT_ONLY_FIRST_SIDE",true);
                UILApplication.reportEvent("OnlyFirstSideByClient", UILApplication.mSubjectId);
            }
            // Daily event: a stored time of 0 means never sent, otherwise DateUtils.isToday
            // decides. A time from yesterday evening fails isToday, so the event is sent again and
            // now is stored.
            long date_sended_event_only_first_side=PrefUtils.getLong("DATE_SENDED_EVENT_ONLY_FIRST_SIDE_TODAY",0);
            if(date_sended_event_only_first_side==0) {
                UILApplication.reportEvent("OnlyFirstSideByClientDay", UILApplication.mSubjectId);
                PrefUtils.putLong("DATE_SENDED_EVENT_ONLY_FIRST_SIDE_TODAY", System.currentTimeMillis());
            } else {
                // The formatted date is used only for the log line.
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
                Date dt;
                TimeZone tz = TimeZone.getDefault();
                formatter.setTimeZone(tz);
                dt = new Date(date_sended_event_only_first_side);
                String s_date=formatter.format(dt);
                MLog.d(LOG_TAG,"only_first OnlyFirstSideByClientToday:"+s_date);
                if(!DateUtils.isToday(date_sended_event_only_first_side)) {
                    UILApplication.reportEvent("OnlyFirstSideByClientDay", UILApplication.mSubjectId);
                    PrefUtils.putLong("DATE_SENDED_EVENT_ONLY_FIRST_SIDE_TODAY", System.currentTimeMillis());
                    MLog.d(LOG_TAG,"only_first OnlyFirstSideByClientToday sended");
                }
            }
        }
        // A new receiver on each resume, paired with unregisterReceiver in onPause; it is
        // registered before the early return below so that onPause always finds one to remove.
        mVersionBroadcastReceiver = new VersionBroadcastReceiver(this);
        IntentFilter versionIntentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        versionIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        ContextCompat.registerReceiver(this,mVersionBroadcastReceiver,versionIntentFilter , ContextCompat.RECEIVER_NOT_EXPORTED);
        // продолжение не делаем
        MLog.d(LOG_TAG,"onResume mReturnFromActivity="+mReturnFromActivity);
        // One-shot: cleared here, so only the first resume after it was set skips the refresh.
        if(mReturnFromActivity) {
            mReturnFromActivity=false;
            return;
        }

        Coin.calculateImagesCounter(getDB(),false);

        // Clears a spinner or error banner left from before the pause.
        hideProgressBar();
        hideError();

        String sversionName = PrefUtils.getString("whatsnew.version", "");
        MLog.d(LOG_TAG, "whatsnew=" + sversionName);
        MLog.d(LOG_TAG, "whatsnew=" + UILApplication.getVersion());
        String version = UILApplication.getVersion();
        // The running version is stored before the comparison, so the alert shows once per
        // version; on a first install the stored value is empty and the alert shows as well.
        PrefUtils.putString("whatsnew.version", version);
        if (!version.equals(sversionName)) {
            // Если это новая версия, то показываем описание того что нового в версии
            showWhatsnewAlert();
        }

        MLog.d(LOG_TAG, "showed_wizard=" + PrefUtils.getBoolean("showed.wizard", false));
        // Если это первый вход, то выводим WizardActivity. Флаг показываем активити записываем, показ происходит 1 раз
        if (!PrefUtils.getBoolean("showed.wizard", false)) {
            Intent intentWizard = new Intent(this, WizardActivity.class);
            startActivity(intentWizard);
            // Set right after starting the wizard, so the flag holds even if the wizard is left
            // early.
            PrefUtils.putBoolean("showed.wizard", true);
        }

        // The version reply goes to check_version, or to the force-update dialog when the check
        // fails with version_expired set.
        Bundle outputBundle = new Bundle();
        outputBundle.putInt("command", MainAsyncTask.COMMAND_VERSION);
        MLog.d(LOG_TAG,"startService=COMMAND_VERSION");
        new MainAsyncTask().start(outputBundle);
        getAuctionInfo();

        // Cached status from the last successful reply, so tariff and subscription checks have a
        // value before the new reply comes in.
        ServerPhoneStatus = (Phone_status) PrefUtils.getObject("server.phone_status", Phone_status.class);
        // When signed in, check_auth also requests a fresh status.
        check_auth();

        MLog.d(LOG_TAG,"ImageService is running: "+ImageService.checkServiceIsRunning());
        // The download service is restarted only when it is not running and a positive started
        // counter is stored; a failure to start is logged and ignored.
        if(!ImageService.checkServiceIsRunning()) {
            int image_service_started = PrefUtils.getInt("image_service.started", 0);
            MLog.d(LOG_TAG, "PrefUtils.IMAGE_SERVICE_STARTED: " + image_service_started);
            if (image_service_started>0) {
                MLog.d(LOG_TAG,"start ImageService");
                try {
                    startService(new Intent(this, ImageService.class).setAction("ru.pribeto.catalog.image.download"));
                } catch (Exception e) {
                    MLog.d(LOG_TAG,"Can't start ImageService: "+e.getLocalizedMessage());
                }
            }
        }

        // The reply sets or hides the channels badge.
        outputBundle = new Bundle();
        outputBundle.putInt("command", MainAsyncTask.COMMAND_CHANNELS_COUNT_COINS);
        MLog.d(LOG_TAG, "startService=COMMAND_CHANNELS_COUNT_COINS");
        new MainAsyncTask().start(outputBundle);

        UILApplication.checkPushToken();
    }

    /**
     * Saves the subject for the next onResume and drops the receiver, so replies that arrive while
     * paused are not handled.
     */
    @Override
    protected void onPause() {
        MLog.d(LOG_TAG,"onPause");
        PrefUtils.putLong("last.subject.id", UILApplication.mSubjectId);
        super.onPause();
        unregisterReceiver(mVersionBroadcastReceiver);
    }

    /**
     * Resets the screen to the camera fragment without a back-stack entry, checks the first drawer
     * item and rebuilds the auction countdown views and the channel badge from the menu's action
     * views.
     */
    public void updateNav() {
        Menu sideMenu = navigationView.getMenu();
        View headerView = navigationView.getHeaderView(0);

        Fragment fragment;
        String fragmentTag = "recognition";
        FragmentManager fm = getSupportFragmentManager();
        // Tagged recognition, the tag the drawer's recognition item looks up, so choosing that
        // item later reuses this instance.
        if (isCameraX) {
            fragment = CameraXFragment.newInstance();
        } else {
            fragment = PhotoFragment.newInstance();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, fragmentTag);
        ft.commit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        currentMenuItem = 0;
        sideMenu.getItem(0).setChecked(true);

        MenuItem itemAuction = sideMenu.findItem(R.id.nav_auction);
        if(itemAuction!=null) {
            // The action view is cast to LinearLayout, so the auction item's action layout has to
            // be one.
            LinearLayout layoutActionView = (LinearLayout)itemAuction.getActionView();
            if(layoutActionView!=null) {
                mLayoutTimer = (LinearLayout) layoutActionView.findViewById(R.id.layoutTimer);
                if (mLayoutTimer != null) {
                    mLayoutTimer.setVisibility(View.GONE);
                    m_tvTimer = (TextView) layoutActionView.findViewById(R.id.tvTimer);
                }
            }
            // Hidden until an auction reply says it may be shown.
            itemAuction.setVisible((mAuction != null && mAuction.canShow()));
        }

        MenuItem itemChannel = sideMenu.findItem(R.id.nav_channel);
        if(itemChannel!=null) {
            // getActionView is used without a null check, so the channel item needs an action
            // layout containing badgeChannel.
            FrameLayout layoutChannel = (FrameLayout) itemChannel.getActionView().findViewById(R.id.badgeChannel);
            // A fresh badge on each call, hidden until a channel-count reply gives a positive
            // value.
            mChannelsBadge = new BadgeView(this,layoutChannel);
            mChannelsBadge.setBadgePosition(5);
            mChannelsBadge.setBadgeBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorButtonPrimary));
            mChannelsBadge.setTextColor(ContextCompat.getColor(MainActivity.this, android.R.color.black));
            mChannelsBadge.hide();
        }
    }

    /**
     * Replaces the container with the menu without a back-stack entry, which is what lets back
     * from the menu finish the activity; the auction views are re-read first.
     */
    public void showMenuFragment() {
        MLog.d(LOG_TAG,"showMenuFragment");
        Menu sideMenu = navigationView.getMenu();
        View headerView = navigationView.getHeaderView(0);

        MenuItem itemAuction = sideMenu.findItem(R.id.nav_auction);
        if(itemAuction!=null) {
            LinearLayout layoutActionView = (LinearLayout)itemAuction.getActionView();
            if(layoutActionView!=null) {
                mLayoutTimer = (LinearLayout) layoutActionView.findViewById(R.id.layoutTimer);
                if (mLayoutTimer != null) {
                    mLayoutTimer.setVisibility(View.GONE);
                    m_tvTimer = (TextView) layoutActionView.findViewById(R.id.tvTimer);
                }
            }
            itemAuction.setVisible((mAuction != null && mAuction.canShow()));
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, MenuFragment.newInstance(), "menu");
        ft.commit();

        setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // MenuBuilder is the support library's menu class; enabling optional icons makes the
        // overflow items show their icons.
        final MenuBuilder m = (MenuBuilder) menu;
        //noinspection RestrictedApi
        m.setOptionalIconsVisible(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Selects by menu position, not resource id: checks the item, records the position, unlocks
     * the drawer that back-to-menu locked, then runs the normal handler.
     */
    public void onNavigationItemSelected(int id) {
        Menu sideMenu = navigationView.getMenu();
        MenuItem item=sideMenu.getItem(id);
        item.setChecked(true);
        currentMenuItem=id;
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        onNavigationItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each item first empties the back stack, then shows its root screen, reusing a fragment
        // found under its fixed tag and replacing the container only when that fragment isn't
        // already visible.
        MLog.d(LOG_TAG,"onNavigationItemSelected");
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        int flag = 0; // recognition
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // popBackStack only queues one pop, so calling it once per entry empties the whole stack;
        // at depth 3 it runs three times.
        for(int i = 0; i < count; ++i) {
            MLog.d(LOG_TAG,"popBackStack i="+i+" tag="+fm.getBackStackEntryAt(i).getName());
            fm.popBackStack();
        }
        if (id == R.id.nav_recognition) {
            UILApplication.reportEvent("MenuRecognition", UILApplication.mSubjectId);
            currentMenuItem=0;
            String fragmentTag = "recognition";
            Fragment fragment = null;
            Fragment fragmentTag2 = fm.findFragmentByTag(fragmentTag);

            // Which camera class is made depends on isCameraX, but an existing instance under the
            // recognition tag is reused whatever its class.
            if (fragmentTag2 == null) {
                if (isCameraX) {
                    fragment = CameraXFragment.newInstance();
                } else {
                    fragment = PhotoFragment.newInstance();
                }
            } else {
                fragment = fragmentTag2;
            }
            // A fragment already on screen isn't replaced with itself.
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
        } else if (id == R.id.nav_search) {
            UILApplication.reportEvent("MenuSearch");
            currentMenuItem=2;
            // Fixed tags and modes: search uses tab_search102 with TabsFragment mode 102, personal
            // collections 103 and export 104.
            String fragmentTag = "tab_search"+102;
            TabsFragment fragment = null;
            TabsFragment fragmentTag2 = (TabsFragment) fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = TabsFragment.newInstance(102);
            } else {
                fragment = fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
            setTitle(R.string.menu_search);
        } else if (id == R.id.nav_personal_collections) {
            // This branch leaves currentMenuItem unchanged.
            UILApplication.reportEvent("MenuPersonalCollections");
            String fragmentTag = "tab_personal"+103;
            TabsFragment fragment = null;
            TabsFragment fragmentTag2 = (TabsFragment) fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = TabsFragment.newInstance(103);
            } else {
                fragment = fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }

            setTitle(R.string.menu_personal_collections);
        } else if (id == R.id.nav_auction) {
            UILApplication.reportEvent("MenuAuction");
            currentMenuItem=9;
            AuctionFragment fragment = null;
            String fragmentTag = "auction";
            Fragment fragmentTag2 = fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = AuctionFragment.newInstance();
            } else {
                fragment = (AuctionFragment) fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
            setTitle(R.string.menu_auction);
        } else if (id == R.id.nav_statistic) {
            UILApplication.reportEvent("MenuStatistic");
            currentMenuItem=10;
            StatisticFragment fragment = null;
            String fragmentTag = "statistic";
            Fragment fragmentTag2 = fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = StatisticFragment.newInstance();
            } else {
                fragment = (StatisticFragment) fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
            setTitle(R.string.menu_statistic);
        } else if (id == R.id.nav_export) {
            UILApplication.reportEvent("MenuExport");
            currentMenuItem=11;
            String fragmentTag = "tab_export"+104;
            TabsFragment fragment = null;
            TabsFragment fragmentTag2 = (TabsFragment) fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = TabsFragment.newInstance(104);
            } else {
                fragment = fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }

            setTitle(R.string.menu_profile_export);
        } else if (id == R.id.nav_channel) {
            UILApplication.reportEvent("MenuChannel");
            currentMenuItem=12;
            ChannelFragment fragment = null;
            String fragmentTag = "channel";
            Fragment fragmentTag2 = fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = ChannelFragment.newInstance();
            } else {
                fragment = (ChannelFragment) fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
            setTitle(R.string.menu_channel);
        } else if (id == R.id.nav_profile) {
            UILApplication.reportEvent("MenuProfile");
            currentMenuItem=13;
            ProfileFragment fragment = null;
            String fragmentTag = "profile";
            Fragment fragmentTag2 = fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = ProfileFragment.newInstance();
            } else {
                fragment = (ProfileFragment) fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
            setTitle(R.string.menu_profile);
        } else if (id == R.id.nav_about) {
            UILApplication.reportEvent("MenuAbout");
            currentMenuItem=14;
            AboutFragment fragment = null;
            String fragmentTag = "about";
            Fragment fragmentTag2 = fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = AboutFragment.newInstance();
            } else {
                fragment = (AboutFragment) fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
            setTitle(R.string.menu_about);
        } else {
            // The personal lists and the catalog share one TabsFragment per flag: catalog 0,
            // collection 1, want 2, sell 3, exchange 4, need-not 5. Choosing Want gives flag 2 and
            // tag tab_country2.
            if (id == R.id.nav_collection) {
                flag = 1; // collection
                currentMenuItem=3;
                UILApplication.reportEvent("MenuMyCollection",UILApplication.mSubjectId);
                setTitle(R.string.menu_collection);
            } else if (id == R.id.nav_want) {
                flag = 2; // want
                currentMenuItem=4;
                UILApplication.reportEvent("MenuWant",UILApplication.mSubjectId);
                setTitle(R.string.menu_want);
            } else if (id == R.id.nav_sell) {
                flag = 3; // sell
                currentMenuItem=5;
                UILApplication.reportEvent("MenuSell",UILApplication.mSubjectId);
                setTitle(R.string.menu_sell);
            } else if (id == R.id.nav_exchange) {
                flag = 4; // exchange
                currentMenuItem=6;
                UILApplication.reportEvent("MenuChange",UILApplication.mSubjectId);
                setTitle(R.string.menu_exchange);
            } else if (id == R.id.nav_neednot) {
                flag = 5; // need not
                currentMenuItem=7;
                UILApplication.reportEvent("MenuNeednot",UILApplication.mSubjectId);
                setTitle(R.string.menu_neednot);
            } else if (id == R.id.nav_catalog) {
                // catalog: flag остается 0
                currentMenuItem=1;
                UILApplication.reportEvent("MenuCatalog",UILApplication.mSubjectId);
                setTitle(R.string.menu_catalog);
            }
            // An id matching no branch arrives here with flag 0 and opens the catalog tabs without
            // touching the title or currentMenuItem.
            MLog.d(LOG_TAG,"onNavigationItemSelected flag" + flag);

            TabsFragment fragment = null;
            String fragmentTag = "tab_country" + flag;
            TabsFragment fragmentTag2 = (TabsFragment) fm.findFragmentByTag(fragmentTag);

            if (fragmentTag2 == null) {
                fragment = TabsFragment.newInstance(flag);
            } else {
                fragment = fragmentTag2;
            }
            if(!fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_container, fragment, fragmentTag);
                ft.commit();
            }
        }

        // Closed whichever item was chosen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Pushes a fresh camera screen onto the back stack, unlike the drawer item, which replaces the
     * root.
     */
    public void showTakePhoto() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;
        if (isCameraX){
            fragment = CameraXFragment.newInstance();
        } else {
            fragment = PhotoFragment.newInstance();
        }

        FragmentTransaction ft = fm.beginTransaction();
        // Each pushed screen uses one string as both back-stack name and fragment tag, starting
        // with the depth at push time; at depth 2 this is 2_take_photo. getFindInCatalog relies on
        // name and tag being equal.
        String tag=""+fm.getBackStackEntryCount()+"_take_photo";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }

    /**
     * Returns the new fragment so the caller can keep talking to it.
     */
    public ResultFragment showResult(Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ResultFragment fragment = ResultFragment.newInstance(bundle);
        // Slide in from the right and out to the left on push, the reverse on pop.
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag=""+fm.getBackStackEntryCount()+"_result";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        return fragment;
    }

    /**
     * Same lookup as the drawer's personal-collections item, but the back stack is left as it is.
     */
    public void showTabsCollections() {
        FragmentManager fm = getSupportFragmentManager();
        TabsFragment fragment = null;
        String fragmentTag = "tab_personal"+103;
        TabsFragment fragmentTag2 = (TabsFragment) fm.findFragmentByTag(fragmentTag);

        if (fragmentTag2 == null) {
            fragment = TabsFragment.newInstance(103);
        } else {
            fragment = fragmentTag2;
        }
        if(!fragment.isVisible()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, fragment, fragmentTag);
            ft.commit();
        }

        setTitle(R.string.menu_personal_collections);
    }

    /**
     * The tag grows with each filter: at depth 2 with series 7 and no theme it is
     * 2_country0_series7. Series and theme are both applied when both are given, each with its own
     * analytics event.
     */
    public CountryFragment showCountries(long subject_id, Series series, Theme theme) {
        FragmentManager fm = getSupportFragmentManager();
        CountryFragment fragment = CountryFragment.newInstance();
        fragment.setFlag(0);
        fragment.setSubject(subject_id);
        String tag=""+fm.getBackStackEntryCount()+"_country0";
        if(series != null) {
            UILApplication.reportEvent("SeriesOpen", subject_id);
            fragment.setSeries(series);
            tag+="_series"+series.id;
        }
        if(theme != null) {
            UILApplication.reportEvent("TagsOpen", subject_id);
            fragment.setTheme(theme);
            tag+="_theme"+theme.id;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(tag);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        return fragment;
    }

    /**
     * The flag goes into both the fragment and the tag, so different flags at one depth get
     * different tags.
     */
    public void showCountries(long subject_id, int flag) {
        FragmentManager fm = getSupportFragmentManager();
        CountryFragment fragment = CountryFragment.newInstance();
        fragment.setFlag(flag);
        fragment.setSubject(subject_id);
        String tag=""+fm.getBackStackEntryCount()+"_country"+flag;
        MLog.d(LOG_TAG, "tag=" + tag);
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(tag);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }

    /**
     * Flag 103, the code of the personal-collections tabs, plus the collection's subject; this
     * push has no animation.
     */
    public void showCountries(Collection collection) {
        FragmentManager fm = getSupportFragmentManager();
        CountryFragment fragment = CountryFragment.newInstance();
        fragment.setFlag(103);
        fragment.setSubject(collection.subject_id);
        fragment.setCollection(collection);
        String tag=""+fm.getBackStackEntryCount()+"_country"+103+"_collection"+collection.id;
        MLog.d(LOG_TAG, "tag=" + tag);
        UILApplication.reportEvent("PersonalCollectionsOpen", collection.subject_id);
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }

    /**
     * The filter is handed to the fragment before commit.
     */
    public void showNominals(int flag, long subject_id, Collection collection, Country country) {
        FragmentManager fm = getSupportFragmentManager();
        NominalFragment fragment = NominalFragment.newInstance();
        fragment.setFilter(flag, subject_id, collection, country);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag=""+fm.getBackStackEntryCount()+"_nominals"+flag;
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }

    /**
     * The tag names the most specific filter in the order collection, series, theme: with both a
     * collection and a series only the collection id goes in. At depth 1 with theme 4 and flag 0
     * the tag is 1_cointypes0_theme4.
     */
    public void showCoinTypes(int flag, long subject_id, Collection collection, Country country, Nominal nominal, String order, String page, Series series, Theme theme, Channel channel) {
        MLog.d(LOG_TAG, "showCoinTypes");
        FragmentManager fm = getSupportFragmentManager();
        String tag=""+fm.getBackStackEntryCount();
        if(collection != null) {
            tag+="_cointypes"+flag+"_collection"+collection.id;
        } else {
            if(series != null) {
                tag+="_cointypes"+flag+"_series"+series.id;
            } else {
                if (theme != null) {
                    tag+= "_cointypes" + flag + "_theme" + theme.id;
                } else {
                    tag+= "_cointypes" + flag;
                }
            }
        }

        CoinTypesFragment fragment = CoinTypesFragment.newInstance(true);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        // The filter is set after commit; commit only schedules the transaction, so the fragment
        // has its filter before it is attached.
        fragment.setFilter(flag, subject_id, collection, country, nominal, order, page, series, theme, channel);
    }

    public void showCoinTypes(History_received history_received) {
        MLog.d(LOG_TAG, "showCoinTypes");
        FragmentManager fm = getSupportFragmentManager();
        CoinTypesFragment fragment = CoinTypesFragment.newInstance(true);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_cointypes_received";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        fragment.setFilter(history_received);
    }

    public void showCoinTypes(Search_result result) {
        MLog.d(LOG_TAG, "showCoinTypes");
        FragmentManager fm = getSupportFragmentManager();
        CoinTypesFragment fragment = CoinTypesFragment.newInstance(true);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_cointypes_search";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        fragment.setFilter(result);
    }

    /**
     * The catalog card for one coin type, with the order and page it was reached from.
     */
    public void showCoinCatalog(Cointype cointype, String order, String page, boolean catalog_linked, Search_result search_result) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CoinFragment fragment = CoinFragment.newInstance(cointype, order, page, catalog_linked, search_result, false);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag=""+fm.getBackStackEntryCount()+"_coin_catalog";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }

    /**
     * Shown as a dialog fragment, so it stays off the back stack and the container keeps its
     * screen.
     */
    public void showCoinEdit(Coin coin, int from, CoinEditFragment.OnCoinEditListener callback) {
        CoinEditFragment.newInstance(coin, from, callback).show(getSupportFragmentManager(), "dialogCoinEdit");
    }

    /**
     * The event named by the caller is sent after the push, with the subject.
     */
    public void showPricelots(long cointype_id, long subject_id, String event) {
        FragmentManager fm = getSupportFragmentManager();
        PricelotsFragment fragment = PricelotsFragment.newInstance(cointype_id, subject_id);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag=""+fm.getBackStackEntryCount()+"_pricelots"+cointype_id;
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        UILApplication.reportEvent(event,subject_id);
    }

    /**
     * Builds and pushes a new channel screen on each call, unlike the drawer item, which reuses
     * the tagged one.
     */
    public void showChannels() {
        FragmentManager fm = getSupportFragmentManager();
        ChannelFragment fragment = ChannelFragment.newInstance();
        if(!fragment.isVisible()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            String tag = "" + fm.getBackStackEntryCount() + "_channels";
            ft.addToBackStack(tag);
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.commit();
        }
        setTitle(R.string.menu_channel);
    }

    public void showChannelCoins(Channel channel) {
        FragmentManager fm = getSupportFragmentManager();
        ChannelCoinFragment fragment = ChannelCoinFragment.newInstance(channel);
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // Channel id in the tag keeps screens for different channels apart.
        String tag=""+fm.getBackStackEntryCount()+"_channel"+channel.id;
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }

    public void showMenuHistory() {
        FragmentManager fm = getSupportFragmentManager();
        HistoryMenuFragment fragment = HistoryMenuFragment.newInstance();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_history";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
    }

    public void showHistoryRecognized() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        HistoryRecognFragment fragment = HistoryRecognFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag=""+fm.getBackStackEntryCount()+"_history_recognized";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_history);
    }

    public void showHistoryReceived() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        HistoryReceivedFragment fragment = HistoryReceivedFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag=""+fm.getBackStackEntryCount()+"_history_received";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_history);
    }

    public void showProfile() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ProfileFragment fragment = ProfileFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_profile";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.lbl_prifile);
    }

    /**
     * With run_backup true the fragment is asked to start a backup; check_backup_restore passes
     * true.
     */
    public void showBackup(boolean run_backup) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BackupRestoreFragment fragment = BackupRestoreFragment.newInstance();
        fragment.setRunBackup(run_backup);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_backup_restore";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.label_backup);
    }

    public void showRestore(boolean run_restore) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        BackupRestoreFragment fragment = BackupRestoreFragment.newInstance();
        // With run_restore true the fragment is asked to start a restore; both this and showBackup
        // use the _backup_restore tag suffix.
        fragment.setRunRestore(run_restore);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_backup_restore";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.label_backup_restore);
    }

    public void showImport() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ImportFragment fragment = ImportFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_import";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.label_import);
    }

    public void showExport() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new export tab set in mode 104 pushed on the stack, while the drawer item reuses its
        // tagged root.
        TabsFragment fragment = TabsFragment.newInstance(104);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_export";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_profile_export);
    }

    public void showCommonStatistic() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Mode 105 of TabsFragment for the overall statistics.
        TabsFragment fragment = TabsFragment.newInstance(105);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_common_statistic";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_statistic);
    }

    public void showCommonStatistic(History_received history) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        StatCommonFragment fragment = StatCommonFragment.newInstance();
        // Statistics for one received history entry.
        fragment.setHistory(history);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_history_common_statistic";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_statistic);
    }

    public void showDetailStatistic(int type) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        TabsFragment fragment = TabsFragment.newInstance(106);
        // The type travels through a static field on StatDetailFragment, not fragment arguments,
        // so whatever detail screen reads it sees the latest call's value.
        StatDetailFragment.typeStat = type;
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_detail_statistic";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_statistic);
    }

    public void showDetailStatistic(History_received history) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        StatDetailFragment fragment = StatDetailFragment.newInstance();
        fragment.setHistory(history);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_history_detail_statistic";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_statistic);
    }

    public void showPurchase(boolean is_tablet) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // is_tablet is passed through to the purchase screen.
        PurchaseFragment fragment = PurchaseFragment.newInstance(is_tablet);
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_purchase";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.title_purchase_subscription);
    }

    // Действия в ответ на выбор пункта меню: Выбор языка
    public void showSelectLanguage() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        LanguageFragment fragment = LanguageFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_language";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.language_label);
    }

    public void showSelectCountry() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SelectCountryFragment fragment = SelectCountryFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_select_country";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.country_label);

    }

    public void showSelectCurrency() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CurrencyFragment fragment = CurrencyFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_currency";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.currency);
    }

    public void showAbout() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AboutFragment fragment = AboutFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_about";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.lbl_about);
    }

    public void showWhatsnew() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        WhatsnewFragment fragment = WhatsnewFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_whatsnew";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.label_whatsnew);
    }

    public void showTerms() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        TermsFragment fragment = TermsFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_terms";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.lbl_terms);
    }

    public void showPrivacy() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        PrivacyFragment fragment = PrivacyFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_privacy";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.lbl_privacy);
    }

    public void showContacts() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ContactsFragment fragment = ContactsFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_contacts";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_contacts);
    }

    public void showSwitchCamera() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CameraSettingsFragment fragment = CameraSettingsFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_camera_settings";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        // The title reuses the contacts string.
        setTitle(R.string.menu_contacts);
    }

    public void showAuction() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        AuctionFragment fragment = AuctionFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        String tag = "" + fm.getBackStackEntryCount() + "_auction";
        ft.addToBackStack(tag);
        ft.replace(R.id.fragment_container, fragment, tag);
        ft.commit();
        setTitle(R.string.menu_auction);
    }

    /**
     * Stores the version again, so any caller also stops the alert repeating; the dialog can't be
     * cancelled and its only button opens the what's-new screen.
     */
    public void showWhatsnewAlert() {
        PrefUtils.putString("whatsnew.version", UILApplication.getVersion());
        String title = getString(R.string.newversion_updated)+": " + UILApplication.getVersion();
        // use AlertDialog.Builder to construct it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_template, null);
        TextView tvMessage = (TextView)dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(title);
        // set the custom view
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(R.string.newversion_updated_button,
                (dialog, id) -> {
                    dialog.dismiss();
                    showWhatsnew();
                }
        );
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();
    }

    /**
     * The reply builds mAuction and updates the auction item's visibility.
     */
    public void getAuctionInfo() {
        Bundle outputBundle = new Bundle();
        outputBundle.putInt("command", MainAsyncTask.COMMAND_GET_AUCTION_INFO);
        new MainAsyncTask().start(outputBundle);
    }

    public void showDialogSelectCountry() {
        MLog.d(LOG_TAG,"showDialogSelectCountry: "+UILApplication.getDetectedCountryCode());
        // Shown at most once: the flag is stored right after show, whichever button is pressed
        // later.
        boolean showed_dialog_country_select = PrefUtils.getBoolean("country.select.showed", false);
        if(showed_dialog_country_select) return;

        String ccode=UILApplication.getDetectedCountryCode();
        // The detected code becomes a country name in the app's language, e.g. language en with
        // code DE gives Germany.
        String sdbgcountry = new Locale(UILApplication.getLanguage(), ccode).getDisplayCountry();

        MLog.d(LOG_TAG,"showDialogSelectCountry: "+sdbgcountry);

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_country, null);

        FrameLayout layoutSelectCountry = (FrameLayout) dialogView.findViewById(R.id.layoutSelectCountry);
        Button btnSkip=(Button) layoutSelectCountry.findViewById(R.id.btnSkip);
        Button btnYes=(Button) layoutSelectCountry.findViewById(R.id.btnYes);
        Button btnChange=(Button) layoutSelectCountry.findViewById(R.id.btnChange);

        TextView tvCountry=(TextView)layoutSelectCountry.findViewById(R.id.tvCountry);
        tvCountry.setText(sdbgcountry);
        // set the custom view
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        final android.app.AlertDialog dialogSelectCountry = alertDialogBuilder.create();

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.d(LOG_TAG,"btnYes");
                // Yes stores the detected code as the chosen country; Skip stores nothing and
                // Change opens the full list.
                PrefUtils.putString("select.country", ccode);
                dialogSelectCountry.dismiss();
            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.d(LOG_TAG,"btnChange");
                dialogSelectCountry.dismiss();
                showSelectCountry();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MLog.d(LOG_TAG,"btnSkip");
                dialogSelectCountry.dismiss();
            }
        });
        // create alert dialog
        dialogSelectCountry.show();
        PrefUtils.putBoolean("country.select.showed", true);
    }

    /**
     * Side images are added only when the list has exactly two entries; each non-null, non-empty
     * entry becomes image1 or image2. For [a.jpg, ""] only image1 is sent.
     */
    public void shareCoin(Cointype cointype, ArrayList<String> photo, String event, CreateLinkCallback callback) {
        MLog.d(LOG_TAG,"shareCoin");
        mCreateShareLinkCallback=callback;
        Bundle outputBundle = new Bundle();
        outputBundle.putInt("command", MainAsyncTask.COMMAND_CREATE_SHARELINK);
        outputBundle.putString("type", "tsl_ct2photo");
        outputBundle.putLong("subject_id", cointype.subject_id);
        outputBundle.putLong("cointype_id", cointype.id);
        if(photo != null) {
            if (photo.size() == 2) {
                String imageSide1=photo.get(0);
                String imageSide2=photo.get(1);
                if(imageSide1!=null) {
                    if (!imageSide1.isEmpty())
                        outputBundle.putString("image1", imageSide1);
                }
                if(imageSide2!=null) {
                    if (!imageSide2.isEmpty())
                        outputBundle.putString("image2", imageSide2);
                }
            }
        }
        UILApplication.reportEvent(event,cointype.subject_id);
        new MainAsyncTask().start(outputBundle);
    }

    /**
     * Subject and coin type come from the first coin, so the list must not be empty.
     */
    public void shareCoins(ArrayList<Coin> coins, String event, CreateLinkCallback callback) {
        MLog.d(LOG_TAG,"shareCoins");
        mCreateShareLinkCallback=callback;
        Bundle outputBundle = new Bundle();
        outputBundle.putInt("command", MainAsyncTask.COMMAND_CREATE_SHARELINK);
        outputBundle.putString("type", "tsl_coins");
        outputBundle.putLong("subject_id", coins.get(0).subject_id);
        outputBundle.putLong("cointype_id", coins.get(0).cointype_id);
        outputBundle.putParcelableArrayList("coins",coins);
        UILApplication.reportEvent(event,coins.get(0).subject_id);
        new MainAsyncTask().start(outputBundle);
    }

    /**
     * Collection, country and nominal go into the bundle as they are, null included.
     */
    public void shareCollection(long flag_id, long subject_id, Collection collection, Country country, Nominal nominal,
                                boolean showPhoto, boolean includeUnrecognized, String event, CreateLinkCallback callback) {
        MLog.d(LOG_TAG,"shareCollection");
        mCreateShareLinkCallback=callback;
        Bundle outputBundle = new Bundle();
        outputBundle.putInt("command", MainAsyncTask.COMMAND_CREATE_SHARELINK);
        outputBundle.putString("type", "tsl_collection");
        outputBundle.putLong("subject_id",subject_id);
        outputBundle.putLong("flag_id",flag_id);
        outputBundle.putParcelable("collection",collection);
        outputBundle.putParcelable("country",country);
        outputBundle.putParcelable("nominal",nominal);
        outputBundle.putBoolean("show_photo",showPhoto);
        outputBundle.putBoolean("include_unrecognized",includeUnrecognized);
        UILApplication.reportEvent(event,subject_id);
        new MainAsyncTask().start(outputBundle);
    }

    public void shareStatistic(long subject_id, Bundle outputBundle, CreateLinkCallback callback) {
        MLog.d(LOG_TAG,"shareCollection");
        mCreateShareLinkCallback=callback;
        // Works on a clone so the command and type keys don't land in the caller's bundle;
        // Bundle.clone is shallow, so nested values are shared.
        Bundle outputBundleTmp = (Bundle)outputBundle.clone();
        outputBundleTmp.putInt("command", MainAsyncTask.COMMAND_CREATE_SHARELINK);
        outputBundleTmp.putString("type", "tsl_statistic");
        outputBundleTmp.putLong("subject_id",subject_id);
        UILApplication.reportEvent("ShareStatistic",subject_id);
        new MainAsyncTask().start(outputBundleTmp);
    }

    /**
     * Builds a link from the server's share id and the current language, copies it to the
     * clipboard and opens the system share chooser. A reply without id does nothing.
     */
    public void shareLink(Bundle resultBundle) {
        MLog.d(LOG_TAG,"shareLink");
        if(resultBundle.containsKey("id")) {
            String id = resultBundle.getString("id");
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            MLog.d(LOG_TAG,"shareLink:"+id);
            intentShareFile.setType("text/plain");
            String text="https://catalog.example/share/"+id+"?lang="+UILApplication.getLanguage();
            MLog.d(LOG_TAG,"shareLink text="+text);
            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text",text);
            if (clipboard!=null) clipboard.setPrimaryClip(clip);
            intentShareFile.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intentShareFile, getString(R.string.shareWithTitle)));
        }
    }

    /**
     * Done runs before the share sheet opens. Error gets an empty string for an unsuccessful reply
     * and the server's error text, possibly null, for a failed request.
     */
    public interface CreateLinkCallback {
        void Done();
        void Error(String msg);
    }

    /**
     * ratio is the loaded image's width over height, or 1 when nothing was loaded.
     */
    public interface LoadImageCallback {
        void OnFinished(View v, float ratio);
    }

    /**
     * Hides the image and shows the progress view named by viewProgress in the image's parent
     * while loading, then reverses that on any outcome and reports the aspect ratio. The parent
     * must be a FrameLayout, as it is cast to one.
     */
    public static void displayImageLoader(String url, ImageView imageView, int viewProgress, LoadImageCallback loadImageCallback) {
        ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (view != null) {
                    ImageView view2 = (ImageView) view;
                    view2.setVisibility(View.GONE);
                    view2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Bounds follow the image during loading; doFinished turns this off again.
                    view2.setAdjustViewBounds(true);
                    FrameLayout layoutImageCoin = (FrameLayout) view.getParent();
                    if (layoutImageCoin != null) {
                        View viewProgressBar = layoutImageCoin.findViewById(viewProgress);
                        if (viewProgressBar != null) {
                            viewProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                float ratio = 1;
                if (loadedImage != null) {
                    // An 800 by 400 image gives 2.0.
                    ratio = (float) loadedImage.getWidth() / (float) loadedImage.getHeight();
                }
                doFinished(view, ratio);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // Cancel and failure report 1, as if the image were square.
                doFinished(view, 1);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                doFinished(view, 1);
            }

            // Shared end step for complete, cancel and fail: progress hidden, image shown, and the
            // callback called even when the view is null.
            private void doFinished(View view, float ratio) {
                if (view != null) {
                    FrameLayout layoutImageCoin = (FrameLayout) view.getParent();
                    if (layoutImageCoin != null) {
                        View viewProgressBar = layoutImageCoin.findViewById(viewProgress);
                        if (viewProgressBar != null) {
                            viewProgressBar.setVisibility(View.GONE);
                        }
                    }
                    ImageView view2 = (ImageView) view;
                    view2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    view2.setAdjustViewBounds(false);
                    view.setVisibility(View.VISIBLE);
                }
                if (loadImageCallback != null) {
                    loadImageCallback.OnFinished(view, ratio);
                }
            }
        });
    }

    /**
     * Paints an opaque rounded rectangle, then draws the bitmap with SRC_IN so only the pixels
     * over that rectangle survive; the corners stay transparent in the ARGB_8888 output. pixels is
     * the corner radius in pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // Only this color's alpha matters: SRC_IN keeps the bitmap's own colors wherever the
        // destination is opaque.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Uses the platform OK label for the button.
     */
    public void showAlert(String msg, dialogCallback callback) {
        showAlert(msg,android.R.string.ok, callback);
    }

    /**
     * Cancelable, but the callback runs only from the button; closing by back or an outside tap
     * calls nothing.
     */
    public void showAlert(String msg, int textbutton, dialogCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_NoActionBar);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_template, null);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(textbutton, (dialog, id) -> {
            dialog.dismiss();
            if(callback!=null) callback.dialogClose();
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.create().show();
    }

    /**
     * The update button opens the app's store page; Close does nothing more.
     */
    public void show_dialog_backup_version(String msg) {
        // use AlertDialog.Builder to construct it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_NoActionBar);
        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_template, null);

        TextView tvMessage=(TextView)dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);

        // set the custom view
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(R.string.btnUpdate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=ru.pribeto.catalog"));
                        startActivity(updateIntent);
                    }
                }
        );
        alertDialogBuilder.setNegativeButton(R.string.button_close,null);
        alertDialogBuilder.create().show();
    }

    /**
     * Keeps the latest server version with its message and link in prefs and decides whether the
     * update dialog shows; a new version resets the don't-show choice.
     */
    public void check_version(Bundle resultBundle) {
        boolean success = resultBundle.getBoolean("success", false);
        String cur_version=UILApplication.getVersion();
        // A failed check changes nothing.
        if(!success) return;
        boolean need_update = resultBundle.getBoolean("need_update", false);
        // No update needed: all stored update data goes and the running version is recorded as the
        // known one.
        if(!need_update) {
            PrefUtils.remove("update.need");
            PrefUtils.remove("update.time");
            PrefUtils.remove("update.no_show_dialog");
            PrefUtils.remove("update.message");
            PrefUtils.remove("update.apk_url");

            PrefUtils.putString("update.new_version", cur_version);
            return;
        }
        // Defaults for a reply lacking fields: version 0.0, the built-in message and an empty
        // link.
        String new_version = resultBundle.getString("version", "0.0");
        String update_message = resultBundle.getString("message",
                getString(R.string.dialog_update_application_message));
        String apk_url = resultBundle.getString("apk_url", "");

        boolean update_no_show_dialog = PrefUtils.getBoolean("update.no_show_dialog", false);
        // запомненная версия
        String prefs_new_version = PrefUtils.getString("update.new_version", cur_version);
        // Remembered 2.1 against server 2.2: store 2.2 with its message and link, clear don't-show
        // and show the dialog even if it was muted for 2.1. Same version: show only while not
        // muted.
        if (!new_version.equals(prefs_new_version)) {
            PrefUtils.putString("update.new_version", new_version);
            PrefUtils.putString("update.message", update_message);
            PrefUtils.putString("update.apk_url", apk_url);
            PrefUtils.remove("update.no_show_dialog");
            show_dialog_version();
        }
        else {
            if (!update_no_show_dialog) {
                PrefUtils.putString("update.message", update_message);
                PrefUtils.putString("update.apk_url", apk_url);
                show_dialog_version();
            }
        }
    }

    public void show_dialog_version() {
        // Reads what check_version stored; with nothing stored the message and link are empty.
        String update_message = PrefUtils.getString("update.message", "");
        String apk_url = PrefUtils.getString("update.apk_url", "");
        // use AlertDialog.Builder to construct it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        alertDialogBuilder.setTitle(R.string.dialog_update_application_title);
        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_version, null);

        TextView tvVersion=(TextView)dialogView.findViewById(R.id.tvVersion);
        // The message is HTML, and LinkMovementMethod makes its links tappable.
        tvVersion.setText(Html.fromHtml(update_message));
        tvVersion.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());

        CheckBox cbNoShow=(CheckBox)dialogView.findViewById(R.id.cbNoShow);
        cbNoShow.setChecked(PrefUtils.getBoolean("update.no_show_dialog", false));
        // Ticking the box mutes this version until the server reports another one.
        cbNoShow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefUtils.putBoolean("update.no_show_dialog", b);
            }
        });

        // set the custom view
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(R.string.button_download,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(apk_url));
                        startActivity(updateIntent);
                    }
                }
        );
        alertDialogBuilder.setNegativeButton(R.string.button_close,null);
        alertDialogBuilder.create().show();
    }

    /**
     * Has no Close button and hides the don't-show box; back and outside taps don't close it.
     */
    public void show_dialog_force_update(String update_message, String apk_url) {
        // use AlertDialog.Builder to construct it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        alertDialogBuilder.setTitle(R.string.dialog_update_application_title);
        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_version, null);

        TextView tvVersion=(TextView)dialogView.findViewById(R.id.tvVersion);
        tvVersion.setText(Html.fromHtml(update_message));
        tvVersion.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());

        CheckBox cbNoShow=(CheckBox)dialogView.findViewById(R.id.cbNoShow);
        cbNoShow.setVisibility(View.GONE);
        // set the custom view
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(R.string.button_download,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(apk_url));
                        startActivity(updateIntent);
                    }
                }
        );
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    // Load photo example
    static class ImgViewHolder {
        /**
         * The two catalog image views; their tags later hold each image's ratio.
         */
        private final ImageView iv1;
        private final ImageView iv2;

        ImgViewHolder(View view) {
            iv1 = view.findViewById(R.id.ivCatalogPhoto1);
            iv2 = view.findViewById(R.id.ivCatalogPhoto2);
        }
    }

    // Load personal photo
    static class PersonalImgViewHolder {
        /**
         * The two personal image views, used the same way as the catalog pair.
         */
        private final ImageView iv1;
        private final ImageView iv2;

        PersonalImgViewHolder(View view) {
            iv1 = view.findViewById(R.id.ivPersonalPhoto1);
            iv2 = view.findViewById(R.id.ivPersonalPhoto2);
        }
    }

    /**
     * Loads the two catalog example images; with a null cointype it returns right after the layout
     * lookup. Once both have loaded, both frames get one height from the smaller ratio, and a tap
     * opens the viewer on that side.
     */
    public void showCatalogPhoto(Cointype cointype, View v) {
        FrameLayout layoutCatalogPhoto = v.findViewById(R.id.layoutCatalogPhoto);
        if(cointype==null) return;

        ArrayList<String> urls = new ArrayList<>();
        urls.add(cointype.example1_url);
        urls.add(cointype.example2_url);

        ImgViewHolder holder = new ImgViewHolder(layoutCatalogPhoto);
        // The holder sits on the layout's tag so the load callback can reach both views after
        // either finishes.
        layoutCatalogPhoto.setTag(holder);
        LoadImageCallback loadImageCallback = new LoadImageCallback() {
            @Override
            public void OnFinished(View v, float ratio) {
                // The ratio is kept in the image's tag; a non-null tag on both views marks both
                // loads as done.
                v.setTag(ratio);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // тут уже photo со стороной
                        final int index;
                        // Side from the view id: the second image is index 1, any other view index
                        // 0.
                        if (view.getId() == R.id.ivCatalogPhoto2) {
                            index = 1;
                        } else {
                            index = 0;
                        }

                        final String url = urls.get(index);
                        // A null or empty URL makes the tap do nothing.
                        if (url != null) {
                            if (!url.isEmpty()) {
                                Intent intent = new Intent(getBaseContext(), ViewImageActivity.class);
                                intent.putStringArrayListExtra("urls_images", urls);
                                intent.putExtra("url_index", index);
                                intent.putExtra("title_id", R.string.show_catalog_photo);
                                startActivity(intent);
                            }
                        }
                    }
                });
                ImgViewHolder holder = (ImgViewHolder) layoutCatalogPhoto.getTag();
                if (holder.iv1.getTag() != null && holder.iv2.getTag() != null) {
                    // With a frame width of 300, ratios 1.5 and 2.0 give 300 / 1.5 = 200. A tall
                    // image with ratio 0.5 would give 600, capped to 300, so a frame is never
                    // taller than wide.
                    float minRatio = Math.min((float) holder.iv1.getTag(), (float) holder.iv2.getTag());

                    FrameLayout layoutPhoto1 = (FrameLayout) holder.iv1.getParent();
                    FrameLayout layoutPhoto2 = (FrameLayout) holder.iv2.getParent();
                    ViewGroup.LayoutParams params = layoutPhoto1.getLayoutParams();
                    int heightCalc = Math.round((params.width / minRatio));
                    params.height = heightCalc;
                    if (params.height > params.width) {
                        params.height = params.width;
                    }
                    // Both frames take the same params object, so they end up the same size.
                    layoutPhoto1.setLayoutParams(params);
                    layoutPhoto2.setLayoutParams(params);
                    layoutPhoto1.requestLayout();
                    layoutPhoto2.requestLayout();
                }
            }
        };
        displayImageLoader(cointype.example1_url, holder.iv1, R.id.pbCatalogPhoto1, loadImageCallback);
        displayImageLoader(cointype.example2_url, holder.iv2, R.id.pbCatalogPhoto2, loadImageCallback);
    }

    public void showPersonalPhoto(final View v, final Coin coin) {
        // No extra sources and no tap listener: only a coin with images shows anything.
        showPersonalPhoto(v,coin,null,null);
    }

    public void showPersonalPhoto(final View v, final Coin coin, final ArrayList<String> srcImages) {
        showPersonalPhoto(v,coin,srcImages,null);
    }

    /**
     * When given, a tap reports side 1 or 2 to it instead of opening the viewer.
     */
    public interface OnClickPhotoListener {
        void onClick(int side);
    }

    /**
     * Uses the coin's own images when it has any, else the given sources; with neither, or an
     * empty list, the layout is hidden. Taps open the viewer through viewImageLauncher, with
     * cropping only when a coin is given.
     */
    public void showPersonalPhoto(final View v, final Coin coin, final ArrayList<String> srcImages, final OnClickPhotoListener callback) {
        FrameLayout layoutPersonalPhoto = v.findViewById(R.id.layoutPersonalPhoto);
        // Subject 2 picks the banknote title for the viewer.
        long subject_id = coin!=null ? coin.subject_id : UILApplication.mSubjectId;

        final ArrayList<String> urls = new ArrayList<>();
        if(coin!=null && coin.isImages()) {
            urls.add(coin.side1_as_uri());
            urls.add(coin.side2_as_uri());
        } else {
            if(srcImages != null) {
                // Two sources are expected, since both sides are loaded below.
                if (srcImages.size() > 0) {
                    urls.addAll(srcImages);
                } else {
                    layoutPersonalPhoto.setVisibility(View.GONE);
                    return;
                }
            } else {
                layoutPersonalPhoto.setVisibility(View.GONE);
                return;
            }
        }

        PersonalImgViewHolder holder = new PersonalImgViewHolder(layoutPersonalPhoto);
        layoutPersonalPhoto.setTag(holder);

        LoadImageCallback loadImageCallback = new LoadImageCallback() {
            @Override
            public void OnFinished(View imageView, float ratio) {
                imageView.setTag(ratio);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v2) {

                        // The second image is side 2; any other view counts as side 1.
                        if(v2.getId() == R.id.ivPersonalPhoto2) {
                            // side
                            int side = 2;
                            if(callback != null) {
                                callback.onClick(side);
                                return;
                            }
                            if(coin != null) {
                                // If the sources were saved as the coin's images, the URL list is
                                // rebuilt from the coin so the viewer shows the saved files.
                                if(coin.saveImagesFromSrc(mDB)) {
                                    urls.clear();
                                    urls.add(coin.side1_as_uri());
                                    urls.add(coin.side2_as_uri());
                                }
                                // Remembered for the viewer's result, which clears the cropped
                                // side's source and redraws this view.
                                forCropImage = new ForCropImage();
                                forCropImage.coin = coin;
                                forCropImage.view = v;
                                forCropImage.side = side;
                            }

                            // Side 2 maps to index 1 of urls.
                            final String url = urls.get(side - 1);
                            if (url != null) {
                                if (!url.isEmpty()) {
                                    Intent intent = new Intent(getBaseContext(), ViewImageActivity.class);
                                    intent.putStringArrayListExtra("urls_images", urls);
                                    intent.putExtra("url_index", side - 1);
                                    intent.putExtra("title_id", subject_id == 2 ? R.string.show_your_photo_banknote : R.string.show_your_photo);
                                    // Cropping is offered only with a coin, which the result
                                    // handler needs in order to save.
                                    intent.putExtra("enable_crop", coin != null);
                                    viewImageLauncher.launch(intent);
                                }
                            }
                        }
                        else {
                            // side
                            int side = 1;
                            if(callback != null) {
                                callback.onClick(side);
                                return;
                            }
                            // Same steps as side 2, with index 0.
                            if (coin != null) {
                                if(coin.saveImagesFromSrc(mDB)) {
                                    urls.clear();
                                    urls.add(coin.side1_as_uri());
                                    urls.add(coin.side2_as_uri());
                                }
                                forCropImage = new ForCropImage();
                                forCropImage.coin = coin;
                                forCropImage.view = v;
                                forCropImage.side = side;
                            }


                            final String url = urls.get(side - 1);
                            if (url != null) {
                                if (!url.isEmpty()) {
                                    Intent intent = new Intent(getBaseContext(), ViewImageActivity.class);
                                    intent.putStringArrayListExtra("urls_images", urls);
                                    intent.putExtra("url_index", side - 1);
                                    intent.putExtra("title_id", subject_id == 2 ? R.string.show_your_photo_banknote : R.string.show_your_photo);
                                    intent.putExtra("enable_crop", coin != null);
                                    viewImageLauncher.launch(intent);
                                }
                            }
                        }
                    }
                });
                PersonalImgViewHolder holder = (PersonalImgViewHolder) layoutPersonalPhoto.getTag();
                if (holder.iv1.getTag() != null && holder.iv2.getTag() != null) {
                    float minRatio = Math.min((float) holder.iv1.getTag(), (float) holder.iv2.getTag());

                    FrameLayout layoutPhoto1 = (FrameLayout) holder.iv1.getParent();
                    FrameLayout layoutPhoto2 = (FrameLayout) holder.iv2.getParent();
                    ViewGroup.LayoutParams params = layoutPhoto1.getLayoutParams();
                    int heightCalc = Math.round((params.width / minRatio));
                    params.height = heightCalc;
                    if (params.height > params.width) {
                        params.height = params.width;
                    }
                    layoutPhoto1.setLayoutParams(params);
                    layoutPhoto2.setLayoutParams(params);
                    layoutPhoto1.requestLayout();
                    layoutPhoto2.requestLayout();
                }
            }
        };
        // Both sides load at once; the layout becomes visible right away with the progress views
        // showing.
        displayImageLoader(urls.get(0), holder.iv1, R.id.pbPersonalPhoto1, loadImageCallback);
        displayImageLoader(urls.get(1), holder.iv2, R.id.pbPersonalPhoto2, loadImageCallback);
        layoutPersonalPhoto.setVisibility(View.VISIBLE);
    }


    public void showProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    public void showButtonShareCollection(View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.btnShareCollection);
        // The listener and visibility set here stay until hideButtonShareCollection clears both.
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void hideButtonShareCollection() {
        Button button = (Button) findViewById(R.id.btnShareCollection);
        if(button!=null) {
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        }
    }

    public void showButtonReOrderCollections(View.OnClickListener listener) {
        Button button = (Button) findViewById(R.id.btnReOrderDone);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void hideButtonReOrderCollections() {
        Button button = (Button) findViewById(R.id.btnReOrderDone);
        if(button!=null) {
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        }
    }

    public interface OnUpdateData {
        void onUpdate();
    }

    /**
     * Red message with a retry button; the callback is called without a null check, so it must be
     * given.
     */
    public void showError(String msg, OnUpdateData callback) {
        LinearLayout layoutMainError = (LinearLayout) findViewById(R.id.layoutMainError);
        if (layoutMainError != null) {
            TextView tvErrorMsg = (TextView)layoutMainError.findViewById(R.id.tvErrorMsg);
            tvErrorMsg.setText(msg);
            tvErrorMsg.setTextColor(Color.RED);
            Button btnTryAgain = (Button) layoutMainError.findViewById(R.id.btnTryAgain);
            btnTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MLog.d(LOG_TAG,"try again");
                    callback.onUpdate();
                }
            });
            btnTryAgain.setVisibility(View.VISIBLE);
            layoutMainError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No retry: the button is hidden and the theme's error color used.
     */
    public void showError(String msg) {
        LinearLayout layoutMainError = (LinearLayout) findViewById(R.id.layoutMainError);
        if (layoutMainError != null) {
            TextView tvErrorMsg = (TextView)layoutMainError.findViewById(R.id.tvErrorMsg);
            tvErrorMsg.setText(msg);
            tvErrorMsg.setTextColor(ContextCompat.getColor(this, R.color.colorError));
            Button btnTryAgain = (Button) layoutMainError.findViewById(R.id.btnTryAgain);
            btnTryAgain.setVisibility(View.GONE);
            layoutMainError.setVisibility(View.VISIBLE);
        }
    }

    public void hideError() {
        LinearLayout layoutMainError = (LinearLayout) findViewById(R.id.layoutMainError);
        if(layoutMainError != null)
            layoutMainError.setVisibility(View.GONE);
    }

    /**
     * While PhotoFragment or CameraXFragment fills the container, volume keys go to it: acted on
     * at key up, with both down and up consumed so the system volume doesn't change. Other screens
     * pass the keys on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.fragment_container);
                if (fragment instanceof PhotoFragment) {
                    PhotoFragment photoFragment = (PhotoFragment) fragment;
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (action == KeyEvent.ACTION_UP) {
                            photoFragment.keyValueUp();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        if (action == KeyEvent.ACTION_UP) {
                            photoFragment.keyValueDown();
                        }
                    }
                    return true;
                } else if (fragment instanceof CameraXFragment) {
                    CameraXFragment cameraXFragment = (CameraXFragment) fragment;
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (action == KeyEvent.ACTION_UP) {
                            cameraXFragment.keyValueUp();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        if (action == KeyEvent.ACTION_UP) {
                            cameraXFragment.keyValueDown();
                        }
                    }
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Signed in means a non-empty api.token.
     */
    public boolean is_signed() {
        String savedApi_Token = PrefUtils.getString("api.token","");
        return !savedApi_Token.isEmpty();
    }

    /**
     * Removes the token and user data, forgets the cached phone status in memory and prefs, then
     * refreshes the header.
     */
    public void auth_exit(){
        PrefUtils.remove("api.token");
        PrefUtils.remove("user_name");
        PrefUtils.remove("auth.type");
        PrefUtils.remove("user.email");
        PrefUtils.remove("user.id");
        // очистили и в памяти статус телефона
        ServerPhoneStatus=null;
        // очистили в базе статус телефона
        PrefUtils.remove("server.phone_status");
        check_auth();
    }

    public void check_auth() {
        TextView linkSignIn=(TextView)layoutSingIn.findViewById(R.id.linkSignIn);
        linkSignIn.setPaintFlags(linkSignIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView labelUserName=(TextView)layoutHelloUser.findViewById(R.id.labelUserName);
        if(is_signed()) {
            // A Firebase sign-in without a current Firebase user counts as signed out; auth_exit
            // calls check_auth again, which takes the signed-out branch, so this call just
            // returns.
            if(PrefUtils.getString("auth.type","").equals("firebase")) {
                if(FirebaseAuth.getInstance().getCurrentUser()==null) {
                    auth_exit();
                    return;
                }
            }
            layoutSingIn.setVisibility(View.GONE);
            layoutHelloUser.setVisibility(View.VISIBLE);
            linkSignIn.setOnClickListener(null);
            labelUserName.setText(PrefUtils.getString("user_name",""));
            // Each signed-in refresh, every onResume included, asks the server for a fresh phone
            // status.
            get_phone_status();
        } else {
            layoutSingIn.setVisibility(View.VISIBLE);
            layoutHelloUser.setVisibility(View.GONE);
            linkSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Здесь будем показывать диалоговое окно с полями для ввода логина и пароля
                    UILApplication.reportEvent("AuthTapOnMenuSignIn");
                    show_dialog_auth(null);
                }
            });
        }

        //сейчас установим фрагменту что сменили аккаунт
        Fragment fragment;
        FragmentManager fm = getSupportFragmentManager();
        fragment = fm.findFragmentById(R.id.fragment_container);
        // Screens that depend on the account are told to refresh.
        if (fragment instanceof BackupRestoreFragment) {
            ((BackupRestoreFragment)fragment).check_auth();
        } else if (fragment instanceof ProfileFragment) {
            ((ProfileFragment)fragment).check_auth();
        } else if (fragment instanceof ImportFragment) {
            ((ImportFragment)fragment).check_auth();
        }
    }

    /**
     * The reply, success or error, ends in phone_status_received through the receiver.
     */
    public void get_phone_status () {
        Bundle outputBundle = new Bundle();
        outputBundle.putInt("command", MainAsyncTask.COMMAND_GET_STATUS);
        new MainAsyncTask().start(outputBundle);
    }

    /**
     * The steps run in a fixed order. First, a fragment that refuses to be left blocks everything,
     * including the tariff label. Next, a backup fragment takes the reply for itself. Then a
     * pending set_master request is settled. Only after that does an empty message, meaning
     * success, start the backup/restore check, and only when a status is known.
     */
    private void phone_status_received(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment instanceof UILApplication.canLeaveCurrentFragment) {
            if(! ((UILApplication.canLeaveCurrentFragment) fragment).catLeave() ) return;
        }

        // показываем тариф
        set_tariff();

        if (fragment instanceof BackupRestoreFragment) {
            // если это бекап то возвращаем без команды
            ((BackupRestoreFragment) fragment).phone_status_received(msg);
            return;
        }

        if (mSetMaster) {
            // With no server status the locally stored phone.status decides, defaulting to master.
            if (ServerPhoneStatus == null) {
                String sPhoneStatus = PrefUtils.getString("phone.status", "master");
                if (sPhoneStatus.equals("master")) {
                    if (mSetMasterCallback != null) mSetMasterCallback.answerYes();
                    mSetMaster = false;
                    mSetMasterCallback = null;
                    return;
                }
            } else {
                if (ServerPhoneStatus.is_master()) {
                    if (mSetMasterCallback != null) mSetMasterCallback.answerYes();
                    mSetMaster = false;
                    mSetMasterCallback = null;
                    return;
                }
            }

            // телефон не мастер: спрашиваем подтверждение и восстанавливаем данные с проверкой
            BackupRestore restore = new BackupRestore(MainActivity.this);
            confirmDialog(R.string.dialog_set_master_message,
                    new ConfirmDialogCallback() {
                        @Override
                        public void answerYes() {
                            MLog.d(LOG_TAG, "run_restore_with_check");
                            restore.run_restore_with_check(new BackupRestore.OnBackupRestoreCallback() {
                                @Override
                                public void onCancel() {
                                    if (mSetMasterCallback != null) mSetMasterCallback.answerNo();
                                    mSetMaster = false;
                                    mSetMasterCallback = null;
                                }

                                @Override
                                public void onError(String msg) {
                                    if (msg != null) {
                                        if (msg.compareToIgnoreCase("backup_version_wrong") == 0) {
                                            show_dialog_backup_version(getString(R.string.msg_wrong_backup));
                                        } else {
                                            showAlert(getString(R.string.defaultErrorMsg), null);
                                        }
                                    } else {
                                        showAlert(getString(R.string.defaultErrorMsg), null);
                                    }
                                    if (mSetMasterCallback != null) mSetMasterCallback.answerNo();
                                    mSetMaster = false;
                                    mSetMasterCallback = null;
                                }

                                @Override
                                public void onFinished() {
                                    MLog.d(LOG_TAG, "callback finished");
                                    // After a finished restore the phone is marked master locally
                                    // first, then the server is told with COMMAND_SET_MASTER.
                                    PrefUtils.putString("phone.status", "master");
                                    if (mSetMasterCallback != null) mSetMasterCallback.answerYes();
                                    mSetMaster = false;
                                    mSetMasterCallback = null;
                                    Bundle outputBundle = new Bundle();
                                    outputBundle.putInt("command", MainAsyncTask.COMMAND_SET_MASTER);
                                    new MainAsyncTask().start(outputBundle);
                                }
                            });
                        }

                        @Override
                        public void answerNo() {
                            if (mSetMasterCallback != null) mSetMasterCallback.answerNo();
                            mSetMaster = false;
                            mSetMasterCallback = null;
                        }
                    });
            return;
        }

        // пустой msg - статус телефона получен без ошибки
        if (msg.isEmpty() && ServerPhoneStatus != null) {
            check_backup_restore();
        }
    }

    /**
     * Tariffs 3 and 2 count only while tariff_expired, compared with System.currentTimeMillis, is
     * still ahead; an expired Pro shows Standard. A null status hides the label.
     */
    public void set_tariff() {
        TextView lableTariff=(TextView)layoutHelloUser.findViewById(R.id.lableTariff);
        if(ServerPhoneStatus!=null) {
            // 1 бесплатный
            // 2 про
            // 3 про+
            if((ServerPhoneStatus.tariff_id==3)&&(ServerPhoneStatus.tariff_expired > System.currentTimeMillis())) {
                lableTariff.setText("Pro+");
            }
            else {
                if((ServerPhoneStatus.tariff_id==2)&&(ServerPhoneStatus.tariff_expired > System.currentTimeMillis())) {
                    lableTariff.setText("Pro");
                } else {
                    lableTariff.setText("Standard");
                }
            }
            lableTariff.setVisibility(View.VISIBLE);
        } else {
            lableTariff.setVisibility(View.GONE);
        }
    }

    public void show_dialog_auth(AuthFragment.OnChangeStat callback){
        // The callback is handed to the sign-in dialog, which is tagged dialogAuth.
        AuthFragment.newInstance(callback).show(getSupportFragmentManager(), "dialogAuth");
    }

    public void show_dialog_register(AuthFragment.OnChangeStat callback){
        RegisterFragment.newInstance(callback).show(getSupportFragmentManager(), "dialogRegister");
    }

    public void show_dialog_forgot_password(){
        ForgotPassFragment.newInstance().show(getSupportFragmentManager(), "dialogFP");
    }

    public void show_dialog_terms(){
        TermsDialog.newInstance().show(getSupportFragmentManager(), "dialogTerms");
    }

    public void show_dialog_corrections(Cointype cointype){
        CorrectionsFragment.newInstance(cointype).show(getSupportFragmentManager(), "dialogCorrections");
    }

    /**
     * Saves the code and switches both the JVM default locale and the given context's resources;
     * an empty code only removes the pref and leaves the locale as it is.
     */
    public static void set_Language(Context baseContext, String language_code) {
        if(language_code.isEmpty()) {
            PrefUtils.remove("language.code");
            return;
        }
        PrefUtils.putString("language.code", language_code);
        Locale locale = new Locale(language_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        baseContext.getResources().updateConfiguration(config,
                baseContext.getResources().getDisplayMetrics());
    }

    // меняем язык активности
    public void set_Language(String language_code) {
        // Same steps as the static version, applied to this activity's base context.
        if(language_code.isEmpty()) {
            PrefUtils.remove("language.code");
            return;
        }
        PrefUtils.putString("language.code", language_code);
        Locale locale = new Locale(language_code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Answers from confirmDialog and from set_master; set_master answers Yes at once for a
     * signed-out user.
     */
    public interface ConfirmDialogCallback {
        void answerYes();
        void answerNo();
    }

    public void confirmDialog(int iDialogMessage, ConfirmDialogCallback confirmDialogCallback) {
        confirmDialog(getString(iDialogMessage),confirmDialogCallback);
    }

    /**
     * Not cancelable, so the caller hears back only through Yes or No, each dismissing the dialog
     * first.
     */
    public void confirmDialog(String alertMessage, final ConfirmDialogCallback confirmDialogCallback)
    {
        // use AlertDialog.Builder to construct it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_NoActionBar);

        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_template, null);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(alertMessage);
        // set the custom view
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setPositiveButton(R.string.button_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                        if(confirmDialogCallback!=null)
                            confirmDialogCallback.answerYes();
                    }
                }
        );
        alertDialogBuilder.setNegativeButton(R.string.button_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                        if(confirmDialogCallback!=null)
                            confirmDialogCallback.answerNo();
                    }
                }
        );
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();
    }

    // запрашиваем статус телефона на сервере, чтобы сделать телефон мастером
    public void set_master (ConfirmDialogCallback callback) {
        // если пользователь авторизован то только тогда с ним можно рабоать
        if(is_signed()) {
            // если запрос еще не идет, то шлем запрос на сервер
            if (!mSetMaster) {
                // The callback waits here until phone_status_received settles the request.
                mSetMaster=true;
                MLog.d(LOG_TAG,"mSetMasterCallback = callback: "+callback);
                mSetMasterCallback=callback;
                // шлем команду на получение статуса телефона на сервере
                get_phone_status();
                return;
            }
            // A request already in flight: the second caller gets No at once and the first keeps
            // waiting.
            if (callback != null) callback.answerNo();
        } else {
            // для неавторизованых делаем вид что все разрешено (мастер)
            if (callback != null) callback.answerYes();
        }
    }

    /**
     * Needs a non-null ServerPhoneStatus. Chooses by whether the server has a backup, whether this
     * phone is master, whether local data exists and whether it was edited, then offers, starts or
     * skips a backup or restore.
     */
    public void check_backup_restore(){
        MLog.d(LOG_TAG,"// ==== check_backup_restore ====");
        // is_edited marks local changes: for a master it decides between nothing and a weekly
        // backup, for a slave between a silent restore and the choice dialog.
        boolean is_edited=PrefUtils.getBoolean("is_edited",false);
        // флаг отключения еженедельного бэкапа
        boolean weekly_backup_disabled = PrefUtils.getBoolean("weekly.backup.disabled", false);
        // Id of the server backup last restored here; 0 means none.
        long last_restored_backup_id=PrefUtils.getLong("restored.backup_id",0);
        // Local counts; backup_stat.isEmpty decides whether this phone has data.
        Backup_stat backup_stat = Coin.getStat(mDB);
        if(ServerPhoneStatus.backupIsEmpty()) {
            // на сервере нет бэкапа
            MLog.d(LOG_TAG,"// на сервере нет бэкапа");
            if(ServerPhoneStatus.is_master()) {
                // мастер
                MLog.d(LOG_TAG,"// я мастер");
                if(backup_stat.isEmpty()) {
                    // и у меня нет данных
                    MLog.d(LOG_TAG,"// у меня нет данных");
                    MLog.d(LOG_TAG,"// ничего не делаем");
                } else {
                    // у меня есть данные
                    MLog.d(LOG_TAG,"// у меня есть данные");
                    MLog.d(LOG_TAG,"// предлагаем бэкап");
                    // Declining turns the weekly backup offer off for good.
                    confirmDialog(R.string.dialog_need_first_backup, new ConfirmDialogCallback() {
                        @Override
                        public void answerYes() { showBackup(true); }
                        @Override
                        public void answerNo() {
                            // если отказываеться то ставим флаг и не предлагаем бэкап
                            PrefUtils.putBoolean("weekly.backup.disabled",true);
                        }
                    });
                }
            }
            else {
                // слейв
                MLog.d(LOG_TAG,"// я слейв");
                if (backup_stat.isEmpty()) {
                    // у меня нет данных
                    MLog.d(LOG_TAG,"// у меня нет данных");
                    MLog.d(LOG_TAG,"// ничего не делаем");
                } else {
                    // у меня есть данные
                    MLog.d(LOG_TAG,"// у меня есть данные");
                    MLog.d(LOG_TAG,"// предлагаем бэкап с переключением на мастера");
                    // Slave with data and no server backup: a backup is offered, and declining
                    // changes nothing, unlike the master case.
                    confirmDialog(R.string.dialog_need_backup_set_master, new ConfirmDialogCallback() {
                        @Override
                        public void answerYes() { showBackup(true); }
                        @Override
                        public void answerNo() { }
                    });
                }
            }
        }
        else {
            // на сервере есть бэкап
            MLog.d(LOG_TAG,"// на сервере есть бэкап");
            if(ServerPhoneStatus.is_master()) {
                // мастер
                MLog.d(LOG_TAG,"// я мастер");
                if(backup_stat.isEmpty()) {
                    // у меня нет данных
                    MLog.d(LOG_TAG,"// у меня нет данных");
                    MLog.d(LOG_TAG,"// предлагаем восстановление");
                    // Master with no local data and a server backup: a restore is offered.
                    confirmDialog(R.string.dialog_need_first_restore, new ConfirmDialogCallback() {
                        @Override
                        public void answerYes() { showRestore(true); }
                        @Override
                        public void answerNo() { }
                    });
                } else {
                    // у меня есть данные
                    MLog.d(LOG_TAG,"// у меня есть данные");
                    // Master with data and no local edits: only the forced-backup rule below can
                    // act.
                    if (!is_edited) {
                        // не было локальных изменений
                        MLog.d(LOG_TAG,"// не было локальных изменений");
                        MLog.d(LOG_TAG,"// ничего не делеаем");
                        if (!weekly_backup_disabled) {
                            boolean forced_backup_complete = PrefUtils.getBoolean("forced_backup_complete", false);
                            long forced_backup_time_started = PrefUtils.getLong("forced_backup_time_started", 0);
                            // A forced backup runs at most once per 86,400,000 ms, one day, until
                            // forced_backup_complete is set; started at time T, it starts again
                            // only after T plus one day.
                            if (!forced_backup_complete && (forced_backup_time_started == 0 || System.currentTimeMillis() - forced_backup_time_started > 86400*1000)) {
                                MLog.d(LOG_TAG, "// запускаем “принудительный бэкап”");
                                PrefUtils.putLong("forced_backup_time_started", System.currentTimeMillis());
                                showBackup(true);
                            }
                        }
                    } else {
                        // были локальные изменения
                        MLog.d(LOG_TAG,"// были локальные изменения");
                        // With local edits a backup runs only if weekly backups aren't disabled
                        // and the server reports the backup as expired.
                        if(!weekly_backup_disabled && ServerPhoneStatus.backup_expired()) {
                            // недельный бекап
                            MLog.d(LOG_TAG,"// “еженедельный бэкап” не выключен и прошла неделя");
                            MLog.d(LOG_TAG,"// запускаем “еженедельный бэкап”");
                            showBackup(true);
                        } else {
                            // недельный бекап
                            MLog.d(LOG_TAG,"// “еженедельный бэкап” выключен или не прошла неделя");
                            MLog.d(LOG_TAG,"// ничего не делаем");
                        }
                    }

                }
            }
            else {
                // слейв
                MLog.d(LOG_TAG,"// я слейв");
                // A slave with no local data restores without asking.
                if(backup_stat.isEmpty()) {
                    MLog.d(LOG_TAG,"// у меня нет данных");
                    MLog.d(LOG_TAG,"// запускаем восстановление");
                    showRestore(true);
                }
                else {
                    MLog.d(LOG_TAG,"// у меня есть данные");
                    if (!is_edited) {
                        MLog.d(LOG_TAG,"// не было локальных изменений");
                        // The same backup already restored means nothing to do; any other id
                        // starts a restore.
                        if (last_restored_backup_id==ServerPhoneStatus.backup.id) {
                            MLog.d(LOG_TAG,"// мои данные восстановлены из этого же бэкапа");
                            MLog.d(LOG_TAG,"// ничего не делаем");
                        }
                        else {
                            MLog.d(LOG_TAG,"// мои данные восстановлены из другого бэкапа");
                            MLog.d(LOG_TAG,"// запускаем восстанавление");
                            showRestore(true);
                        }

                    } else {
                        MLog.d(LOG_TAG,"// были локальные изменения");
                        MLog.d(LOG_TAG,"// предлагаем выбор бекап или восстановление");

                        // Not cancelable; the table sets local counts against the server backup's
                        // counts.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_NoActionBar);
                        // use LayoutInflater to inflate custom view
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_restore_or_backup, null);
                        FrameLayout layoutInclude = (FrameLayout) dialogView.findViewById(R.id.layoutInclude);
                        Button btnRestore=(Button) dialogView.findViewById(R.id.btnRestore);
                        Button btnBackup=(Button) dialogView.findViewById(R.id.btnBackup);
                        Button btnCancel=(Button) dialogView.findViewById(R.id.btnCancel);
                        TableDiffBackup table = new TableDiffBackup(MainActivity.this);
                        table.setMessageTop(getString(R.string.dialog_restore_or_backup_message));
                        table.buildTable(backup_stat,ServerPhoneStatus.backup.stat);
                        layoutInclude.addView(table);
                        UILApplication.reportEvent("BackupOpen");
                        alertDialogBuilder.setView(dialogView);
                        alertDialogBuilder.setCancelable(false);
                        final AlertDialog dialog = alertDialogBuilder.create();
                        // Cancel leads to contacts, restore replaces local data, backup replaces
                        // the server's copy; each sends its own event.
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                UILApplication.reportEvent("BackupContact");
                                showContacts();
                            }
                        });

                        btnRestore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                UILApplication.reportEvent("BackupDeleteDevice");
                                showRestore(true);
                            }
                        });
                        btnBackup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                UILApplication.reportEvent("BackupDeleteServer");
                                showBackup(true);
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    }
    // ======================================================================
    public void reportAnalyticsAfterPersonalUpdate(Cointype cointype, long flag, String event, String name) {
        // Both short forms fill the missing argument with null.
        reportAnalyticsAfterPersonalUpdate(cointype, null, flag, event, name);
    }

    public void reportAnalyticsAfterPersonalUpdate(Unrecognized unrecognized, long flag, String event, String name) {
        reportAnalyticsAfterPersonalUpdate(null, unrecognized, flag, event, name);
    }

    /**
     * Nothing is sent for an empty name. The event joins name, event and a list suffix for flags 1
     * to 5; flag 0 adds none and other flags send nothing. Cointype 42, flag 2, name Coin and
     * event Add give CoinAddWant with {"42":""}.
     */
    public void reportAnalyticsAfterPersonalUpdate(Cointype cointype, Unrecognized unrecognized, long flag, String event, String name) {
        if(name.isEmpty()) return;
        String substr1 = "";
        long subject_id = 0;
        if(cointype!=null) {
            substr1="{\""+cointype.id+"\":\"\"}";
            subject_id = cointype.subject_id;
        } else {
            // Without a cointype the id is 0 and the subject comes from unrecognized, which must
            // then be non-null.
            substr1="{\"0\":\"\"}";
            subject_id = unrecognized.subject_id;
        }

        switch ((int) flag) {
            case 0:
                UILApplication.reportEvent(name + event, substr1, subject_id);
                break;
            case 1:
                UILApplication.reportEvent(name + event + "MyCollection", substr1, subject_id);
                break;
            case 2:
                UILApplication.reportEvent(name + event + "Want", substr1, subject_id);
                break;
            case 3:
                UILApplication.reportEvent(name + event + "Sell", substr1, subject_id);
                break;
            case 4:
                UILApplication.reportEvent(name + event + "Change", substr1, subject_id);
                break;
            case 5:
                UILApplication.reportEvent(name + event + "Neednot", substr1, subject_id);
                break;
        }
    }

    // ===========================================================

    public class VersionBroadcastReceiver extends BroadcastReceiver {
        /**
         * Set by the constructor; the handlers call the outer activity's methods directly.
         */
        MainActivity mActivity;

        public VersionBroadcastReceiver(MainActivity activity) {
            mActivity=activity;
        }

        /**
         * status 0 and 3 are only logged, 1 carries a result and 2 an error; command from the
         * output bundle picks the handler, and 0 when there is no bundle matches none.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            String error = intent.getStringExtra("message");
            Bundle resultBundle = intent.getBundleExtra("output");
            int command=0;
            if(resultBundle!=null) command=resultBundle.getInt("command", 0);
            MLog.d(LOG_TAG,"receive BROADCAST="+status+" command="+command);
            switch (status) {
                case 0:
                    MLog.d(LOG_TAG,"receive BROADCAST ignore");
                    break;
                case 3:
                    MLog.d(LOG_TAG,"receive BROADCAST start");
                    break;
                case 1:
                    MLog.d(LOG_TAG,"receive BROADCAST ok");
                    if(command==MainAsyncTask.COMMAND_VERSION) {
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        if(success) {
                            check_version(resultBundle);
                        } else {
                            int version_expired = resultBundle.getInt("version_expired", 0);
                            if(version_expired > 0) {
                                String apk_url = resultBundle.getString("apk_url", "");
                                show_dialog_force_update(getString(R.string.version_expired),apk_url);
                            }
                        }
                    } else if(command==MainAsyncTask.COMMAND_GET_STATUS) {
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        if(success) {
                            // делаем слепок статуса телефона на сервере
                            ServerPhoneStatus=(Phone_status)resultBundle.getParcelable("phone_status");
                            // сохранили в базу
                            if (ServerPhoneStatus == null) PrefUtils.remove("server.phone_status");
                            else PrefUtils.putObject("server.phone_status", ServerPhoneStatus);
                            // перезапишем phone_status если что
                            if (ServerPhoneStatus != null) PrefUtils.putString("phone.status", ServerPhoneStatus.status);
                            MLog.d(LOG_TAG, "get_status ServerPhoneStatus set");
                            // An empty message tells phone_status_received the status arrived
                            // without error.
                            phone_status_received("");
                        } else {
                            MLog.d(LOG_TAG, "get_status ServerPhoneStatus clear");
                            // Any error message sends it down the failure path, which skips the
                            // backup check.
                            phone_status_received(getString(R.string.defaultErrorMsg));
                        }
                    } else if(command==MainAsyncTask.COMMAND_SET_MASTER) {
                        // этот BROADCAST здесь устанавливает в базе PrefUtil состояние телефона
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        // Success replaces the cached status and mirrors it to prefs like a status
                        // reply, but phone_status_received isn't called.
                        if(success) {
                            // делаем слепок статуса телефона на сервере
                            ServerPhoneStatus=(Phone_status)resultBundle.getParcelable("phone_status");
                            // сохранили в базу
                            if (ServerPhoneStatus == null) PrefUtils.remove("server.phone_status");
                            else PrefUtils.putObject("server.phone_status", ServerPhoneStatus);
                            // перезапишем phone_status если что
                            if (ServerPhoneStatus != null) PrefUtils.putString("phone.status", ServerPhoneStatus.status);
                            MLog.d(LOG_TAG, "set_master ServerPhoneStatus set");
                        } else {
                            MLog.d(LOG_TAG, "set_master ServerPhoneStatus set");
                        }
                    } else if(command==MainAsyncTask.COMMAND_CREATE_SHARELINK) {
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        // Done first, then the share sheet.
                        if(success) {
                            if(mCreateShareLinkCallback!=null)
                                mCreateShareLinkCallback.Done();
                            shareLink(resultBundle);
                        } else {
                            if(mCreateShareLinkCallback!=null)
                                mCreateShareLinkCallback.Error("");
                        }
                    } else if(command==MainAsyncTask.COMMAND_GET_SHARELINK) {
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        if(success) {
                            String type_id = resultBundle.getString("type", "");
                            String json = resultBundle.getString("json", "");
                            String id = resultBundle.getString("id");
                            long cointype_id = resultBundle.getLong("cointype_id");
                            long subject_id = resultBundle.getLong("subject_id",1);
                            MLog.d(LOG_TAG,"cointype_id="+cointype_id+" id="+id);
                            UILApplication.reportEvent("ReceiveOpenShare",subject_id);
                            // A cointype of 0 or less is stored as 0.
                            if(cointype_id>0) {
                                History_received.add(mDB,cointype_id,subject_id,id,json);
                            } else {
                                History_received.add(mDB,0,subject_id,id,json);
                            }
                            showHistoryReceived();
                        } else {
                            String strerror=resultBundle.getString("error");
                            MLog.e(LOG_TAG,"COMMAND_GET_SHARELINK error:"+strerror);
                            if(strerror!=null) {
                                if(strerror.compareToIgnoreCase("Link version is wrong.")==0) {
                                    show_dialog_backup_version(getString(R.string.msg_wrong_sharelink_version));
                                } else {
                                    showAlert(getString(R.string.defaultErrorMsg),null);
                                }
                            } else {
                                showAlert(getString(R.string.defaultErrorMsg),null);
                            }
                        }
                    } else if(command==MainAsyncTask.COMMAND_CREATE_AUCTION_TOKEN) {
                        String token = "";
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        if(success) {
                            token = resultBundle.getString("maktun_auth_token","");
                        }
                        // The auction opens in a browser even when no token came back.
                        gotoAuction(token);
                    } else if(command==MainAsyncTask.COMMAND_GET_AUCTION_INFO) {
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        if(success) {
                            String auction=resultBundle.getString("name");
                            String url=resultBundle.getString("url");
                            int id=resultBundle.getInt("id");
                            int time_finish=resultBundle.getInt("time_finish");
                            int time_start=resultBundle.getInt("time_start");
                            int can_show=resultBundle.getInt("can_show");
                            MLog.d(LOG_TAG,"auction="+auction+" id: "+id);
                            mAuction = new Auction(id, auction, time_start, time_finish);
                            mAuction.setCan_show(can_show == 1);
                            // The item's visibility changes right away; the drawer checks again on
                            // each open.
                            navigationView.getMenu().findItem(R.id.nav_auction).setVisible(mAuction.canShow());
                        }
                    } else if(command==MainAsyncTask.COMMAND_CHANNELS_COUNT_COINS) {
                        boolean success = resultBundle.getBoolean("success", false);
                        MLog.d(LOG_TAG,"command="+command+" success="+success);
                        if(success) {
                            int count_new_coins=resultBundle.getInt("count_new_coins",0);
                            // setValue's result decides: positive shows the badge, anything else
                            // hides it.
                            if(mChannelsBadge.setValue(count_new_coins)>0) {
                                mChannelsBadge.show();
                            } else {
                                mChannelsBadge.hide();
                            }
                        }
                    }
                    // сервер сообщил, что токен недействителен - выходим из аккаунта
                    if(is_signed())
                        if(resultBundle.containsKey("authenticated"))
                            if(!resultBundle.getBoolean("authenticated",false)) {
                                // Only an explicit authenticated=false signs the user out; a reply
                                // without the key leaves the session.
                                auth_exit();
                            }

                    break;
                // Errors: a status error still settles phone_status_received with a message, a
                // share error goes to the callback with the server text, and an auction token
                // error opens the auction without a token.
                case 2:
                    MLog.e(LOG_TAG,"receive BROADCAST error:"+error);
                    if(command==MainAsyncTask.COMMAND_GET_STATUS) {
                        MLog.d(LOG_TAG, "get_status ServerPhoneStatus clear");
                        phone_status_received(getString(R.string.defaultErrorMsg));
                    } else if(command==MainAsyncTask.COMMAND_SET_MASTER) {
                        MLog.d(LOG_TAG, "set_master ServerPhoneStatus set");
                    } else if(command==MainAsyncTask.COMMAND_CREATE_SHARELINK) {
                        String strerror=resultBundle.getString("error");
                        MLog.e(LOG_TAG,"COMMAND_CREATE_SHARELINK error:"+strerror);
                        if(mCreateShareLinkCallback!=null) mCreateShareLinkCallback.Error(strerror);
                    } else if(command==MainAsyncTask.COMMAND_GET_SHARELINK) {
                        String strerror=resultBundle.getString("error");
                        MLog.e(LOG_TAG,"COMMAND_GET_SHARELINK error:"+strerror);
                        if(strerror!=null) {
                            if(strerror.compareToIgnoreCase("Link version is wrong.")==0) {
                                show_dialog_backup_version(getString(R.string.msg_wrong_sharelink_version));
                            } else {
                                showAlert(getString(R.string.defaultErrorMsg),null);
                            }
                        } else {
                            showAlert(getString(R.string.defaultErrorMsg),null);
                        }
                    } else if(command==MainAsyncTask.COMMAND_CREATE_AUCTION_TOKEN) {
                        String strerror=resultBundle.getString("error");
                        MLog.e(LOG_TAG,"COMMAND_CREATE_AUCTION_TOKEN error:"+strerror);
                        gotoAuction("");
                    }
            }
        }
    }

    /**
     * Opens the auction login link in a browser with the token appended, empty after a failure.
     */
    private void gotoAuction(String token) {
        Intent updateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://auction.example/login_by_catalog_url/?token="+token));
        startActivity(updateIntent);
    }

    public Auction getAuction() {
        return mAuction;
    }

    public interface dialogCallback {
        void dialogClose();
    }

    /**
     * The text comes from the string for switching to the other camera. Each marker pair is cut
     * out and its offsets kept for clickable italic spans: settings closes this dialog and opens
     * camera settings, feedback opens the feedback form.
     */
    public void showDialogSwitchCamera() {
        String text="";
        if (PrefUtils.getBoolean("use.camerax", false)) {
            text=getString(R.string.dialog_switch_camera_old);
        } else {
            text=getString(R.string.dialog_switch_camera_new);
        }
        // вырезаем метки [settings] и [feedback], запоминая их позиции
        int settings_start = text.indexOf("[settings]");
        // For "Open [settings]camera settings[settings] now" the start is 5; after the first cut
        // the second marker sits at 20, so the span 5 to 20 covers "camera settings".
        text = text.replaceFirst("\\[settings\\]","");
        MLog.d(LOG_TAG, "text=" + text);
        int settings_end = text.indexOf("[settings]");
        text = text.replace("[settings]","");
        MLog.d(LOG_TAG, "text=" + text);
        MLog.d(LOG_TAG, "settings_start=" + settings_start+", settings_end=" + settings_end);
        MLog.d(LOG_TAG, "text=" + text);
        // Feedback offsets are taken after the settings markers are gone, while settings offsets
        // were taken before the feedback markers were cut, so they match the final text only when
        // the settings pair comes first. Both pairs must be present, since a missing marker gives
        // -1 and setSpan rejects it.
        int feedback_start = text.indexOf("[feedback]");
        text = text.replaceFirst("\\[feedback\\]","");
        MLog.d(LOG_TAG, "text=" + text);
        int feedback_end = text.indexOf("[feedback]");
        text = text.replace("[feedback]","");
        MLog.d(LOG_TAG, "text=" + text);
        MLog.d(LOG_TAG, "feedback_start=" + feedback_start+", feedback_end=" + feedback_end);
        // use AlertDialog.Builder to construct it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);

        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_template_switchcamera, null);

        TextView tvMessage=(TextView)dialogView.findViewById(R.id.tvMessage);

        // set the custom view
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setPositiveButton(R.string.button_close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        dialog.dismiss();
                    }
                }
        );
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();

        ClickableSpan clickableSpanSettings = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dialog.dismiss();
                showSwitchCamera();
            }
        };
        ClickableSpan clickableSpanFeedback = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showDialogFeedback();
            }
        };
        SpannableStringBuilder spanBuilder= new SpannableStringBuilder(text);
        spanBuilder.setSpan(clickableSpanFeedback, feedback_start, feedback_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(clickableSpanSettings, settings_start, settings_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), feedback_start, feedback_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), settings_start, settings_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMessage.setText(spanBuilder);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox cbNoShow=(CheckBox)dialogView.findViewById(R.id.cbNoShow);
        // The box state is stored under showed.dialog_switch_camera as soon as it changes.
        cbNoShow.setChecked(PrefUtils.getBoolean("showed.dialog_switch_camera", false));
        cbNoShow.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefUtils.putBoolean("showed.dialog_switch_camera", b);
            }
        });

        dialog.show();
    }

    /**
     * A feedback form that checks its fields and sends them with COMMAND_SEND_FEEDBACK.
     */
    public void showDialogFeedback() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        // use LayoutInflater to inflate custom view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_feedback, null);

        FrameLayout layoutFeedback = (FrameLayout) dialogView.findViewById(R.id.layoutFeedback);

        alertDialogBuilder.setTitle(R.string.textFeedbackTitle);

        final EditText editComment=(EditText)layoutFeedback.findViewById(R.id.editMessage);
        final EditText editEmail=(EditText)layoutFeedback.findViewById(R.id.editEmail);
        final EditText editName=(EditText)layoutFeedback.findViewById(R.id.editName);
        final TextView textError=(TextView)layoutFeedback.findViewById(R.id.textError);

        // set the custom view
        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setPositiveButton(R.string.btnSendDevelopers,null);
        alertDialogBuilder.setCancelable(true);
        // create alert dialog
        final android.app.AlertDialog dialogFeedback = alertDialogBuilder.create();
        // show alert dialog
        dialogFeedback.show();

        // Set after show so a click doesn't dismiss the dialog by default; it closes only when
        // every field passes.
        dialogFeedback.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Resources resources = getResources();
                String need_field = resources.getString(R.string.need_field);
                // Checked in the order email, name, message; the first empty one is named in the
                // error line.
                if (editEmail.getText().toString().isEmpty()) {
                    String textFeedbackEmail = resources.getString(R.string.textFeedbackEmail);
                    textError.setText(need_field + " " + textFeedbackEmail);
                    return;
                }
                if (editName.getText().toString().isEmpty()) {
                    String textFeedbackName = resources.getString(R.string.textFeedbackName);
                    textError.setText(need_field + " " + textFeedbackName);
                    return;
                }
                if (editComment.getText().toString().isEmpty()) {
                    String textFeedbackText = resources.getString(R.string.textFeedbackText);
                    textError.setText(need_field + " " + textFeedbackText);
                    return;
                }
                Bundle outputBundle = new Bundle();
                // user.id is read as an int with default 0.
                int user_id_int = PrefUtils.getInt("user.id", 0);

                // The sent text is phone_id and the device id, then user_id on its own line when
                // signed in, then a blank line and the comment.
                String strText = "phone_id:" + UILApplication.getDeviceID();
                if(is_signed()) {
                    strText+="\nuser_id:"+user_id_int;
                }
                strText += "\n\n" + editComment.getText().toString();
                outputBundle.putString("email", editEmail.getText().toString());
                outputBundle.putString("name", editName.getText().toString());
                outputBundle.putString("message", strText);

                outputBundle.putInt("command", MainAsyncTask.COMMAND_SEND_FEEDBACK);
                new MainAsyncTask().start(outputBundle);

                UILApplication.reportEvent("FeedbackMotivationSend");

                dialogFeedback.dismiss();
            }
        });
    }

    /**
     * An empty body shows nothing. The body is HTML with tappable links; Close just dismisses.
     */
    public void show_news(String title, String message, String body) {
        if (body.isEmpty()) return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        alertDialogBuilder.setTitle(title);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_news, null);

        TextView tvNews = (TextView) dialogView.findViewById(R.id.tvNews);
        tvNews.setText(Html.fromHtml(body));
        tvNews.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialogBuilder.create().show();
    }

    /**
     * Depth before a search pushes its screens; popBackStackAtIndex later pops back to it.
     */
    public int saveFragmentIndex() {
        FragmentManager fm = getSupportFragmentManager();
        indexFragmentBeforeFind = fm.getBackStackEntryCount();
        MLog.d(LOG_TAG, "indexFragmentBeforeFind=" + indexFragmentBeforeFind);
        return indexFragmentBeforeFind;
    }

    public void popBackStackAtIndex(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Index 0 or an empty stack does nothing; otherwise the entry at the index and every entry
        // above it pop at once, and the index must be below the current depth. With 3 saved and 5
        // entries now, entries 3 and 4 go, leaving depth 3.
        if(index>0 && fragmentManager.getBackStackEntryCount()>0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(index);
            MLog.d(LOG_TAG, "popBackStackAtIndex entry=" + backStackEntry.getName());
            fragmentManager.popBackStackImmediate(backStackEntry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * State held by CountryFragment and ResultFragment; isFind marks one as the active search.
     */
    public static class FindInCatalog {
        public boolean isFind=false;
        public long unrecognizedId=0;
        public Recogn recogn=null;
        public boolean backAfterFind=false;
    }

    public FindInCatalog getFindInCatalog() {
        FragmentManager fm = getSupportFragmentManager();
        // Searched from the top, so the most recent fragment with isFind wins; entry names double
        // as fragment tags. None found gives a new default object with isFind false.
        for(int i=fm.getBackStackEntryCount()-1;i>=0;i--) {
            String name=fm.getBackStackEntryAt(i).getName();
            Fragment fragment=fm.findFragmentByTag(name);
            if(fragment instanceof CountryFragment) {
                CountryFragment countryFragment = (CountryFragment)fragment;
                if(countryFragment.mFindInCatalog.isFind) return countryFragment.mFindInCatalog;
            }
            if(fragment instanceof ResultFragment) {
                ResultFragment resultFragment = (ResultFragment)fragment;
                if(resultFragment.mFindInCatalog.isFind) return resultFragment.mFindInCatalog;
            }
        }
        return new FindInCatalog();
    }

    public void resetFindInCatalog() {
        FragmentManager fm = getSupportFragmentManager();
        // Clears every CountryFragment and ResultFragment on the stack, not only the top one;
        // ResultFragments also get backAfterFind set.
        for(int i=fm.getBackStackEntryCount()-1;i>=0;i--) {
            String name=fm.getBackStackEntryAt(i).getName();
            Fragment fragment=fm.findFragmentByTag(name);
            if(fragment instanceof CountryFragment) {
                CountryFragment countryFragment = (CountryFragment)fragment;
                countryFragment.mFindInCatalog.isFind=false;
                countryFragment.mFindInCatalog.unrecognizedId=0;
                countryFragment.mFindInCatalog.recogn=null;
            }
            if(fragment instanceof ResultFragment) {
                ResultFragment resultFragment = (ResultFragment)fragment;
                resultFragment.mFindInCatalog.isFind=false;
                resultFragment.mFindInCatalog.unrecognizedId=0;
                resultFragment.mFindInCatalog.recogn=null;
                resultFragment.mFindInCatalog.backAfterFind=true;
            }
        }
    }

    /**
     * Highlights each token in the message with a background color, in white text that reads on
     * it. A null or empty message gives an empty builder. Tokens must be non-empty.
     */
    public SpannableStringBuilder highlightTokens(String message, String[] tokens) {
        if(message==null || message.isEmpty())
            return (new SpannableStringBuilder(""));
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(message);
        String msg=message.toLowerCase();
        int startOf, endOf;
        int colorHighlited = ContextCompat.getColor(this, R.color.colorHighlight);
        int colorHighlitedText = ContextCompat.getColor(this, R.color.colorWhite);

        for(String token : tokens) {
            MLog.d(LOG_TAG,"token="+token);
            // A numeric token is found by regex in the original message and may sit inside a
            // longer number: in "No. 1923" the token 23 highlights the last two digits.
            if(token.matches("^[0-9]+$")) {
                String num = "[^\\d]*(" + token + ")[^\\d]*";
                Pattern pattern = Pattern.compile(num);
                Matcher matcher = pattern.matcher(message);
                while (matcher.find()) {
                    startOf = matcher.start(1); // don't include extra match data
                    endOf = matcher.end(1);
                    MLog.d(LOG_TAG, "startOf=" + startOf + " endOf=" + endOf);
                    spanBuilder.setSpan(new BackgroundColorSpan(colorHighlited), startOf, endOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanBuilder.setSpan(new ForegroundColorSpan(colorHighlitedText), startOf, endOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Other tokens are searched in the lowercased message, so only lowercase tokens
                // match. In "Ten Kopeks" the token ko is found at 4 and highlights "Ko"; the next
                // search starts at 6 and finds nothing.
                startOf = msg.indexOf(token);
                while(startOf >= 0) {
                    endOf = startOf + token.length();// Including last character...
                    MLog.d(LOG_TAG, "startOf=" + startOf + " endOf=" + endOf);
                    spanBuilder.setSpan(new BackgroundColorSpan(colorHighlited), startOf, endOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanBuilder.setSpan(new ForegroundColorSpan(colorHighlitedText), startOf, endOf, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    startOf = msg.indexOf(token, startOf + token.length()); // Find the next occurrence..
                }
            }
        }
        return spanBuilder;
    }

    public interface SubscriptionBackendListener {
        void subscription(boolean success);
    }

    public void checkSubscription(SubscriptionBackendListener subscriptionBackendListener) {
        // An active paid tariff in the cache answers true with no request; a null status or a free
        // tariff answers false with no request.
        if(ServerPhoneStatus!=null) {
            if(ServerPhoneStatus.tariff_id==2 || ServerPhoneStatus.tariff_id==3) {
                if (ServerPhoneStatus.tariff_expired > System.currentTimeMillis()) {
                    subscriptionBackendListener.subscription(true);
                    return;
                } else {
                    // Only an expired paid tariff triggers a refresh.
                    Bundle outputBundle = new Bundle();
                    outputBundle.putInt("command", MainAsyncTask.COMMAND_GET_STATUS);
                    MainAsyncTask mainAsyncTask = new MainAsyncTask();
                    // This request answers through the callback, with broadcast_status 1 for a
                    // delivered result, not through the receiver; a successful refresh replaces
                    // and stores the cached status.
                    mainAsyncTask.start(outputBundle, resultBundle -> {
                        int status = resultBundle.getInt("broadcast_status", 0);
                        if (status == 1) {
                            boolean success = resultBundle.getBoolean("success", false);
                            if (success) {
                                ServerPhoneStatus = (Phone_status) resultBundle.getParcelable("phone_status");
                                if (ServerPhoneStatus == null) {
                                    PrefUtils.remove("server.phone_status");
                                    subscriptionBackendListener.subscription(false);
                                } else {
                                    PrefUtils.putObject("server.phone_status", ServerPhoneStatus);
                                    if ((ServerPhoneStatus.tariff_id == 2 || ServerPhoneStatus.tariff_id == 3)) {
                                        if (ServerPhoneStatus.tariff_expired > System.currentTimeMillis()) {
                                            subscriptionBackendListener.subscription(true);
                                            return;
                                        } else {
                                            subscriptionBackendListener.subscription(false);
                                        }
                                    } else {
                                        subscriptionBackendListener.subscription(false);
                                    }
                                }
                            } else {
                                subscriptionBackendListener.subscription(false);
                            }
                        } else {
                            subscriptionBackendListener.subscription(false);
                        }
                    });
                }
            } else {
                subscriptionBackendListener.subscription(false);
            }
        } else {
            subscriptionBackendListener.subscription(false);
        }
    }

    /**
     * Same test as checkSubscription without a refresh: tariff 2 or 3 still before its expiry.
     */
    public boolean isSubscription() {
        if(ServerPhoneStatus!=null) {
            if (ServerPhoneStatus.tariff_id == 2 || ServerPhoneStatus.tariff_id == 3) {
                if (ServerPhoneStatus.tariff_expired > System.currentTimeMillis()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Each paywall has two steps: Yes on the first opens the shared more-paywall, and the callback
     * runs only on Yes there.
     */
    public void showCollectionsPaywall(dialogCallback callback) {
        showPaywall(R.layout.dialog_paywall_collections, "PaywallCollections", callback);
    }

    public void showStatisticPaywall(dialogCallback callback) {
        showPaywall(R.layout.dialog_paywall_statistic, "PaywallStatistic", callback);
    }

    public void showExportPaywall(dialogCallback callback) {
        showPaywall(R.layout.dialog_paywall_export, "PaywallExport", callback);
    }

    public void showCloudPaywall(dialogCallback callback) {
        showPaywall(R.layout.dialog_paywall_cloud, "PaywallCloud", callback);
    }

    /**
     * Events are the given name plus Yes or No, e.g. PaywallCollectionsYes.
     */
    private void showPaywall(int layoutId, String event, dialogCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_NoActionBar);
        final View dialogView = getLayoutInflater().inflate(layoutId, null);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(dialogView);
        final Dialog catalogDialog = alertDialogBuilder.create();

        Button btnPaywall=(Button) dialogView.findViewById(R.id.btnPaywall);
        btnPaywall.setOnClickListener(view -> {
            UILApplication.reportEvent(event + "Yes");
            catalogDialog.dismiss();
            showMorePaywall(callback);
        });

        Button btnCancel=(Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> {
            UILApplication.reportEvent(event + "No");
            catalogDialog.dismiss();
        });

        catalogDialog.show();
    }

    /**
     * Cancelable; the callback runs only from its Yes button, after the PaywallMoreYes event.
     */
    public void showMorePaywall(dialogCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_NoActionBar);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_paywall_more, null);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(dialogView);
        final Dialog catalogDialog = alertDialogBuilder.create();

        Button btnPaywall=(Button) dialogView.findViewById(R.id.btnPaywall);
        btnPaywall.setOnClickListener(view -> {
            UILApplication.reportEvent("PaywallMoreYes");
            catalogDialog.dismiss();
            if(callback!=null)
                callback.dialogClose();
        });
        Button btnCancel=(Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> {
            UILApplication.reportEvent("PaywallMoreNo");
            catalogDialog.dismiss();
        });
        catalogDialog.show();
    }

    @Override
    public void onAuthFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onCoinFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onCoinTypesFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onContactsFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onCountryFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onHistoryMenuFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onMenuFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onNominalFragmentInteraction(Uri uri) {
        // Заглушка
    }

    @Override
    public void onRegisterFragmentInteraction(Uri uri) {
        // Заглушка
    }
}
