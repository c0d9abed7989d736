/*
 * A navigation listener whose callback reads MainActivity.defaultIndex and calls getClass() on the
 * destination. It therefore throws NullPointerException only for a null destination, and it
 * changes no state in this method.
 */
package app.ui.listeners;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import org.valrito.noorlib.app.activity.MainActivity;

public final class DestinationChangedListener implements NavController.OnDestinationChangedListener {
    @Override
    public void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle arguments) {
        int defaultIndex = MainActivity.defaultIndex;
        navDestination.getClass();

    }
}
