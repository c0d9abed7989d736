/*
 * A Runnable with two jobs, chosen by kind. Kind 0 sends a UserStudyLog through the shared
 * Service's insertBookVisitLog web call. Any other kind works on a SplashActivity: it reads the
 * version code of a fixed installed package and shows an update dialog when that version is below
 * 17. Otherwise, or when the package is not installed, it opens MainActivity and finishes the
 * splash screen.
 */
package app.ui.listeners;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.AppDialogClickListener;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.SplashActivity;
import org.valrito.noorlib.app.net.model.request.UserStudyLog;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.util.DialogUtils;

public final class DeferredActionTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DeferredActionTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind){
            case 0:
                UserStudyLog userStudyLog = (UserStudyLog) this.payload;
                Service service = Service.getInstance();
                // The call built by the web API is handed to Service.execute, which runs it.
                service.execute(service.webApi.insertBookVisitLog(userStudyLog));
                return;
           default:
               SplashActivity activity = (SplashActivity) this.payload;
               int defaultRequestCode = SplashActivity.DEFAULT_CODE;
               activity.getClass(); 
               PackageManager manager = activity.getPackageManager();
               try {
                   PackageInfo info = manager.getPackageInfo("org.valrito.noormags", 0);
                   long version;
                   // API 28 and above use getLongVersionCode(), narrowed to int. Older releases
                   // read the int versionCode. Either way, the comparison below uses a 32-bit
                   // value.
                   if (Build.VERSION.SDK_INT >= 28) {
                       version = (int) info.getLongVersionCode();
                   } else {
                       version = info.versionCode;
                   }
                   // For example, an installed version 16 shows the dialog, while 17 or higher
                   // goes straight to MainActivity.
                   if (version < 17) {
                       // This branch does not finish the activity, so the splash screen stays
                       // behind the dialog. Listener kind 1 handles the dialog buttons.
                       AppDialogClickListener listener = new AppDialogClickListener(1, activity);
                       DialogUtils.b(activity, activity.getString(R.string.update_noormags), R.string.update, R.string.exit, listener);
                   } else {
                       activity.startActivity(new Intent(activity, MainActivity.class));
                       activity.finish();
                   }
               } catch (PackageManager.NameNotFoundException e) {
                   // A missing package is handled like an up-to-date one.
                   activity.startActivity(new Intent(activity, MainActivity.class));
                   activity.finish();
               }
               return;
        }
    }


}
