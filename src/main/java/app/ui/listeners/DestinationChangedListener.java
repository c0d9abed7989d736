package app.ui.listeners;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import org.valrito.noorlib.app.activity.MainActivity;

/**
 * No destination triggers any work here. A null destination still throws NullPointerException from
 * getClass().
 */
public final class DestinationChangedListener implements NavController.OnDestinationChangedListener {
    @Override
    public void a(NavDestination navDestination) {
        int defaultIndex = MainActivity.defaultIndex;
        navDestination.getClass();

    }
}
