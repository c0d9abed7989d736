/*
 * Checks a web service for a newer release and decides whether to open UpdateActivity.
 * checkForUpdate reads the cached version from SharedPreferences, moves state to CHECKING,
 * optionally shows a progress dialog, and enqueues a Retrofit call. On success the callback caches
 * the result and hands it to handleVersion; otherwise it reports through showCheckError or falls
 * back to the cached version. state keeps checks from overlapping: a check is refused while
 * CHECKING or DOWNLOADING, and handleVersion or showCheckError later set WAITING or IDLE.
 * forceCheck marks a user-started check, which shows progress, errors and a no-update toast and
 * skips the postponement rules.
 */
package org.valrito.applicationupdate;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.valrito.android.text.Fonts;
import org.valrito.android.widget.ToastBuilder;
import org.valrito.noorlib.R;
import org.valrito.util.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplicationUpdate {
    public static ApplicationUpdate instance = null;

    public MaterialDialog dialog;

    /**
     * Set on the first checkForUpdate; handleVersion reads it through the updater, so it relies on
     * that call having happened.
     */
    public SharedPreferences preferences;
    /**
     * Atomic because the Retrofit callbacks and the dialog's cancel button write it outside the
     * synchronized method.
     */
    public AtomicReference<State> state = new AtomicReference<>(State.IDLE);

    public synchronized static ApplicationUpdate getInstance() {
        if (instance == null)
            instance = new ApplicationUpdate();

        return instance;
    }

    public final synchronized void checkForUpdate(final Activity activity, final boolean forceCheck) {
        if (preferences == null)
            preferences = activity.getSharedPreferences("application_update", Activity.MODE_PRIVATE);

        // Read before the state check. Gson yields null for the empty default, so with nothing
        // cached the failure fallback is skipped.
        final AppVersion version = WebService.getGson().fromJson(preferences.getString("latest_version", ""), AppVersion.class);

        // Only CHECKING and DOWNLOADING count as active; IDLE, WAITING and CANCELED all let a new
        // check start.
        if (state.get().isActive())
            return;

        state.set(State.CHECKING);

        // A user-started check shows a modal dialog. Cancel marks the state CANCELED and closes it;
        // handleVersion then drops the result when it arrives.
        if (forceCheck) {
            dialog = new MaterialDialog.Builder(activity)
                    .autoDismiss(false)
                    .cancelable(false)
                    .content(R.string.message_update_checking)
                    .progress(true, -2)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            state.set(State.CANCELED);
                            materialDialog.dismiss();
                        }
                    })
                    .typeface(Fonts.MEDIUM.getTypeface(activity), Fonts.REGULAR.getTypeface(activity))
                    .build();

            dialog.show();
        } else dialog = null;

        // Asynchronous request keyed by package name and SDK level; the callback owns resetting
        // state.
        WebService
                .getWebApi()
                .getVersion(activity.getPackageName(), Build.VERSION.SDK_INT)
                .enqueue(new Callback<WebService.ServiceResult<AppVersion>>() {
                    @Override
                    public void onResponse(@NonNull Call<WebService.ServiceResult<AppVersion>> call, @NonNull Response<WebService.ServiceResult<AppVersion>> response) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // A successful response is assumed to have a non-null body.
                        if (response.isSuccessful()) {
                            // The version is cached, so that the next call's fallback can read it.
                            preferences.edit().putString("latest_version", WebService.getGson().toJson(response.body().getData())).commit();

                            handleVersion(ApplicationUpdate.this, activity, response.body().getData(), forceCheck, null);
                        } else {
                            // The error body is parsed as a ServiceResult to get its message. If
                            // parsing fails, the raw body text is shown instead.
                            try {
                                String body = response.errorBody().string();
                                try {
                                    WebService.ServiceResult result = WebService.getGson().fromJson(body, WebService.ServiceResult.class);
                                    showCheckError(activity, result.getMessage(), forceCheck);
                                } catch (Exception e) {
                                    showCheckError(activity, body, forceCheck);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<WebService.ServiceResult<AppVersion>> call, @NonNull Throwable t) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // When offline, a cached forced version is still handled, so the update
                        // screen opens anyway. An unknown host shows the network message, and any
                        // other failure silently returns to IDLE.
                        if (version != null && version.isForce())
                            handleVersion(ApplicationUpdate.this, activity, version, forceCheck, null);
                        else if (t instanceof UnknownHostException) {
                            showCheckError(activity, activity.getString(R.string.message_network_unavailable), forceCheck);
                        } else state.set(State.IDLE);
                    }
                });
    }

    /**
     * Leaves state CANCELED and returns if the user canceled the dialog; otherwise sets WAITING,
     * even when the version or package info is missing. A newer forced version always opens
     * UpdateActivity. A newer optional version opens it only when the check is forced, no action
     * is stored, the stored action is for another version, the action was ACCEPT, or LATER was
     * chosen at least 3 days ago. Example: LATER two days ago stays quiet, and three days ago
     * opens. IGNORE for the same code stays quiet.
     */
    public static void handleVersion(ApplicationUpdate updater,
                                     Activity activity,
                                     AppVersion version,
                                     boolean forceCheck,
                                     Market market) {
        if (updater.state.get() == State.CANCELED)
            return;

        PackageInfo app;

        try {
            app = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            app = null;
        }

        updater.state.set(State.WAITING);
        if ((app == null) || (version == null))
            return;

        if (version.getCode() > app.versionCode) {

            if (version.isForce()) {
                UpdateActivity.start(activity, version, market);
            } else {

                try {
                    UserAction action = WebService.getGson().fromJson(
                            updater.preferences.getString("last_user_action", ""), UserAction.class);

                    if (forceCheck || (action == null) || (action.version != version.getCode()) ||
                            (action.action == UserAction.Action.ACCEPT) ||
                            ((action.action == UserAction.Action.LATER) &&
                                    (DateTime.daysBetween(action.date, Calendar.getInstance().getTime()) >= 3)))
                        UpdateActivity.start(activity, version, market);
                } catch (Exception e) {
                    // A stored action that cannot be parsed is dropped, so the next check treats
                    // it as absent.
                    updater.preferences
                            .edit()
                            .remove("last_user_action")
                            .commit();
                }
            }
        } else if (forceCheck)
            ToastBuilder.getInstance().makeToast(Toast.LENGTH_SHORT, activity, activity.getResources().getString(R.string.message_no_update)).show();
    }

    /**
     * An empty message shows no toast, and state always ends IDLE, so a new check may start.
     */
    public final void showCheckError(Activity activity, String message, boolean forceCheck) {
        if (forceCheck && !message.isEmpty())
            ToastBuilder.getInstance().makeToast(Toast.LENGTH_LONG, activity, message).show();

        state.set(State.IDLE);
    }


    /**
     * Serialized names match the constant names, for Gson.
     */
    public enum State {
        @SerializedName("IDLE")
        IDLE,

        @SerializedName("CHECKING")
        CHECKING,

        @SerializedName("WAITING")
        WAITING,

        @SerializedName("DOWNLOADING")
        DOWNLOADING,

        @SerializedName("CANCELED")
        CANCELED;

        private boolean isActive() {
            return this == CHECKING || this == DOWNLOADING;
        }
    }

    /**
     * Read as JSON from "last_user_action"; the actions serialize as "1", "2" and "3".
     */
    public static class UserAction {
        public Action action;
        public int version;
        public Date date;

        public UserAction(Action action, int version, Date date) {
            this.action = action;
            this.version = version;
            this.date = date;
        }

        public enum Action {
            @SerializedName("1")
            ACCEPT,

            @SerializedName("2")
            LATER,

            @SerializedName("3")
            IGNORE
        }
    }
}
