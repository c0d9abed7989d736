/*
 * Shows the splash layout and schedules a DeferredActionTask with code 1 to run 500 ms later on
 * the main thread. It also maintains the rating-prompt counters in the "RateThisApp" preferences.
 * The install date is stored once, and the launch count goes up on every create. The stored values
 * are then copied into RateThisApp's static fields, along with a fresh Config.
 */
package org.valrito.noorlib.app.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import app.ui.listeners.DeferredActionTask;

import java.util.Date;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.RateThisApp;

public class SplashActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new DeferredActionTask(1, this), 500);

        // Record install date and launch count for the rating prompt.
        SharedPreferences preferences = getSharedPreferences("RateThisApp", 0);
        SharedPreferences.Editor editor = preferences.edit();
        // A stored 0 means no install date has been recorded yet. The package's firstInstallTime
        // is used when available, and the current time if the package lookup fails.
        if (preferences.getLong("rta_install_date", 0L) == 0L) {
            Date installDate = new Date();
            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                installDate = new Date(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            editor.putLong("rta_install_date", installDate.getTime());
            installDate.toString();
        }
        editor.putInt("rta_launch_times", preferences.getInt("rta_launch_times", 0) + 1);
        // apply writes to disk in the background but updates the in-memory values at once. That is
        // why the reads below already see the incremented count, for example 1 on the very first
        // launch.
        editor.apply();

        RateThisApp.installDate = new Date(preferences.getLong("rta_install_date", 0L));
        RateThisApp.launchCount = preferences.getInt("rta_launch_times", 0);
        RateThisApp.optedOut = preferences.getBoolean("rta_opt_out", false);
        // With no ask-later date stored, this becomes Date(0), the epoch.
        RateThisApp.askLaterDate = new Date(preferences.getLong("rta_ask_later_date", 0L));

        SharedPreferences statusPreferences = getSharedPreferences("RateThisApp", 0);
        new Date(statusPreferences.getLong("rta_install_date", 0L)).toString();
        statusPreferences.getInt("rta_launch_times", 0);
        statusPreferences.getBoolean("rta_opt_out", false);

        RateThisApp.config = new RateThisApp.Config();
    }

}
