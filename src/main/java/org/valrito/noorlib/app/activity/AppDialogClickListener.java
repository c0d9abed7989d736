/*
 * Handles the button clicks of two dialogs, picked by kind: for kind 0 the target is a
 * MainActivity, and for any other kind it is a SplashActivity. The values -1 and -2 that `which`
 * is matched against are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Any other button
 * does nothing.
 */
package org.valrito.noorlib.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;

public final class AppDialogClickListener implements DialogInterface.OnClickListener {
	public final int kind;

	public final Object target;

	public AppDialogClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cast below depends on kind matching the target passed to the constructor. A
		// mismatched pair throws ClassCastException on the first click.
		switch (this.kind) {
			case 0: {
				MainActivity mainActivity = (MainActivity) this.target;
				switch (which) {
					case -1: {
					    // The positive button goes on to the not-logged-in flow with a null
					    // argument, and the negative button closes the activity.
					    mainActivity.userNotLoggedIn(null);
						break;
					}
					case -2: {
						mainActivity.finish();
						break;
					}
				}
				break;
			}
			default: {
				SplashActivity activity = (SplashActivity) this.target;
				final int DEFAULT_CODE = org.valrito.noorlib.app.activity.SplashActivity.DEFAULT_CODE;

				switch (which) {
					case -1: {
						// The positive button opens the link in a Custom Tab with a white toolbar,
						// a share menu item and the page title shown. It then finishes the splash
						// activity, so going back does not return to it.
						CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setToolbarColor(
								ContextCompat.getColor(activity, R.color.white)).addDefaultShareMenuItem().setShowTitle(
								true).build();
						customTabsIntent.intent.setData(Uri.parse(Origins.of("https://www.appstore.example/fa/software/View/15379")));
						ContextCompat.startActivity(activity, customTabsIntent.intent, null);
						activity.finish();
                        break;
					}
					case -2: {
						activity.finish();
						break;
					}
				}
				break;
			}
		}

	}
}
