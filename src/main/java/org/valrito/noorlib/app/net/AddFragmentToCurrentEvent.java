package org.valrito.noorlib.app.net;

import androidx.fragment.app.Fragment;

/**
 * Asks the main screen to push fragment into its container.
 */
public class AddFragmentToCurrentEvent {
    public Fragment fragment;
}
