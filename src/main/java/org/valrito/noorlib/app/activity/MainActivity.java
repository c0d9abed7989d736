/*
 * Main screen. It wires the bottom navigation to the NavHostFragment's NavController and
 * subscribes to EventBus for fragment-swap and not-logged-in events. On creation it fetches the
 * reading-log config, checks for updates, launches the intro on first run and may show a
 * rate-this-app dialog. Fragments opened on top of navigation go into R.id.container with a
 * back-stack entry, through replaceFragment, AddFragmentToCurrentEvent or a "similarImage" intent.
 * The EventBus registration made in onCreate is undone in onDestroy.
 */
package org.valrito.noorlib.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.ui.listeners.DestinationChangedListener;
import app.ui.listeners.SearchResultsListener;

import org.valrito.account.INoorAccount;
import org.valrito.android.net.NetworkUtils;
import org.valrito.android.text.Fonts;
import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.ConfigKey;
import org.valrito.noorlib.app.RateThisApp;
import org.valrito.noorlib.app.RateThisAppCancelListener;
import org.valrito.noorlib.app.RateThisAppClickListener;
import org.valrito.noorlib.app.RateThisAppDismissListener;
import org.valrito.noorlib.app.fragment.OcrSimilarityFragment;
import org.valrito.noorlib.app.fragment.RecentFragment;
import org.valrito.noorlib.app.fragment.SubjectsFragment;
import org.valrito.noorlib.app.intro.ActivityIntro;
import org.valrito.noorlib.app.net.AddFragmentToCurrentEvent;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.ReadingLogConfig;
import org.valrito.noorlib.app.net.UserNotLoggedInEvent;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.valrito.noorlib.util.DialogUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements Serializable, RecentFragment.OnFragmentInteractionListener {

    public static final int defaultIndex = 0;
    public BottomNavigationView bottomNavigation;
    /**
     * When non-null, this takes over back handling completely and the default behaviour does not
     * run.
     */
    public OnBackPressedCallback backPressedCallback;
    /**
     * True while a token request started by userNotLoggedIn is pending. Each callback of that
     * request resets it.
     */
    public boolean loginInProgress = false;

    public MainActivity() {
        new ArrayList<>();
    }

    /**
     * Converts English numbers (0-9) to Persian numbers (۰-۹) inside text.
     * It keeps non-digit characters intact (e.g., ":" remains ":").
     *
     * @param input The string containing English (Arabic number) digits.
     * @return Persian number-based string.
     */
    public static String toPersianDigits(String input) {
        // Null and empty input are returned unchanged.
        if (input == null || input.isEmpty()) return input;
        char[] inputChars = input.toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            char c = inputChars[i];
            // Only ASCII '0'..'9' (48..57) are shifted. Adding 1728 maps 48 to 1776 (U+06F0) and
            // 57 to 1785 (U+06F9), so "12:30" becomes "۱۲:۳۰".
            if (c <= 57 && c >= 48) {
                int cInt = c + 1728;
                inputChars[i] = (char) cInt;
            }
        }
        return new String(inputChars);
    }

    /**
     * Gives each direct TextView child of the toolbar the light font and centres its text.
     * TextViews nested inside other children are not reached.
     */
    public static void applyToolbarFont(Toolbar toolbar, Context context) {
        // Iterate through toolbar children to find TextView (Toolbar title)
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View toolbarChild = toolbar.getChildAt(i);
            if (toolbarChild instanceof TextView) {
                TextView toolbarTitle = (TextView) toolbarChild;
                toolbarTitle.setTypeface(Fonts.fontLight.getTypeface(context));

                toolbarTitle.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onLastVisitedPageSelected(LocalLastVisitedPage item) {
        // Reopens reading at the stored book, volume, section and page.
        PageActivity.openPage(this, item.bookId, item.volumeNumber, item.sectionId, item.pageNumber, false);
    }

    @Override
    public final void onBackPressed() {
        if (backPressedCallback == null) {
            super.onBackPressed();
        } else {
            backPressedCallback.handleBackPress();
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posts the new Configuration object itself as an EventBus event, so subscribers see the
        // configuration changes this activity receives.
        EventBus.getDefault().post(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RelativeLayout mainLayout = findViewById(R.id.main_root);

        SubjectsFragment subjectsFragment = new SubjectsFragment();
        subjectsFragment.setArguments(new Bundle());
        subjectsFragment.interactionListener = new SearchResultsListener(this);
        bottomNavigation = findViewById(R.id.bottom_nav);

        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assert navHostFragment != null;
        NavController navController = navHostFragment.getNavController();
        navController.addOnDestinationChangedListener(new DestinationChangedListener());
        // Selecting a bottom item navigates to its destination, and destination changes update the
        // selected item.
        NavigationUI.setupWithNavController(bottomNavigation,
                navController);
        // Registered here and unregistered in onDestroy. Both subscriber methods below run on the
        // main thread.
        EventBus.getDefault().register(MainActivity.this);
        CacheManagerNL.getInstance().startHistoryUpdate();

        // get reading log config
        Service service = Service.getInstance();
        // The config is saved only on success. Error and empty responses leave whatever the cache
        // already holds.
        service.enqueue(service.webApi.getReadingLogConfig(), new ServiceResultCallback<ReadingLogConfig>() {
            @Override
            public void onSuccess(ReadingLogConfig response) {
                CacheManagerNL cacheManagerNL = CacheManagerNL.getInstance();
                cacheManagerNL.saveReadingLogConfig(response);
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onEmpty() {

            }
        });

        ApplicationUpdate.getInstance().checkForUpdate(this, false);
        // The intro opens only on a fresh start, and only while IS_INTRO_VIEWED is not true in the
        // app Configuration preferences.
        if (savedInstanceState == null && !org.valrito.noorlib.app.Configuration.getInstance().preferences.getBoolean(ConfigKey.IS_INTRO_VIEWED.getKey(), false))
            startActivity(new Intent(this, ActivityIntro.class));
        // The launching intent is handled only on a fresh start. After recreation, the
        // FragmentManager restores any fragment this intent added, so handling it again would
        // stack a duplicate.
        if (savedInstanceState == null) onNewIntent(getIntent());

        if (NetworkUtils.isNetworkAvailable(this)) {
            // The dialog is wanted when the user has not opted out and one of two things holds.
            // Either the app has been launched at least 10 times, or both the install date and the
            // last ask-later date are at least 7 days old. For example, 3 launches, an install 10
            // days ago and an ask-later 2 days ago give no dialog.
            boolean shouldShowRateDialog = false;
            if (RateThisApp.optedOut) {
                shouldShowRateDialog = false;
            } else {
                if (RateThisApp.launchCount >= 10) {
                    shouldShowRateDialog = true;
                }
                long threshold = TimeUnit.DAYS.toMillis(7);
                if ((new Date().getTime() - RateThisApp.installDate.getTime()) >= threshold &&
                        (new Date().getTime() - RateThisApp.askLaterDate.getTime()) >= threshold) {
                    shouldShowRateDialog = true;
                }
            }
            if (shouldShowRateDialog) {
                // The weak reference stops a second dialog from being created while an earlier one
                // is still alive, without keeping that dialog from being collected.
                if (RateThisApp.dialogRef == null || RateThisApp.dialogRef.get() == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                    RateThisAppClickListener clickListener = new RateThisAppClickListener(this);
                    builder.setMessage(R.string.rta_dialog_message);
                    builder.setPositiveButton(R.string.rta_dialog_ok, clickListener);
                    builder.setNegativeButton(R.string.rta_dialog_no, clickListener);
                    builder.setNeutralButton(R.string.rta_dialog_cancel, clickListener);

                    AlertDialog dialog = builder.create();

                    dialog.show();

                    // Styling and button colours come after show(), because the dialog's buttons
                    // exist only once it is shown.
                    DialogUtils.styleDialog(dialog);
                    dialog.setOnCancelListener(new RateThisAppCancelListener(this));

                    if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red_900));
                    if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.green_700));
                    if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null)
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.black));

                    dialog.setOnDismissListener(new RateThisAppDismissListener());
                    RateThisApp.dialogRef = new WeakReference<>(dialog);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Paired with the register call in onCreate, so the bus stops delivering events to this
        // activity.
        EventBus.getDefault().unregister(MainActivity.this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddFragmentToCurrentEvent event) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        assert mFragmentTransaction != null;
        mFragmentTransaction.replace(R.id.container, event.fragment, "");
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type = intent.getStringExtra("TYPE");
        // A missing requestId reads as 0 and, like any non-positive id, opens nothing.
        long requestId = intent.getLongExtra("requestId", 0);
        // Only a "similarImage" TYPE with a positive id opens OcrSimilarityFragment, which
        // receives the id under "requestId".
        if ("similarImage".equals(type) && requestId > 0) {
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            Bundle b = new Bundle();
            b.putLong("requestId", requestId);
            OcrSimilarityFragment ocrSimilarityFragment = new OcrSimilarityFragment();
            ocrSimilarityFragment.setArguments(b);
            assert mFragmentTransaction != null;
            mFragmentTransaction.replace(R.id.container, ocrSimilarityFragment, null);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userNotLoggedIn(UserNotLoggedInEvent event) {
        // Repeated not-logged-in events are dropped while a request is pending.
        if (!loginInProgress) {
            loginInProgress = true;
            INoorAccount.getInstance().requestToken(MainActivity.this, INoorAccount.getInstance().currentAccount, new INoorAccount.AccountCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle token) {
                    loginInProgress = false;
                }

                @Override
                public void onFailure(@Nullable String message) {
                    loginInProgress = false;
                }

                @Override
                public void onCancel() {
                    loginInProgress = false;
                    // After a cancel, the login confirmation (OK or exit) appears only if the user
                    // is still signed out.
                    if (!INoorAccount.getInstance().isLoggedIn()) {
                        DialogUtils.showConfirmDialog(MainActivity.this, R.string.login_to_continue, R.string.ok, R.string.exit,
                                new AppDialogClickListener(0, MainActivity.this));
                    }
                }
            });
        }
    }

    /**
     * Performs the same transaction as onMessageEvent, for callers that hold the activity
     * directly.
     */
    public final void replaceFragment(final Fragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        assert mFragmentTransaction != null;
        mFragmentTransaction.replace(R.id.container, fragment, "");
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();
    }

    /**
     * Whatever is stored in backPressedCallback receives every back press on this screen.
     */
    public interface OnBackPressedCallback {
        void handleBackPress();
    }
}
