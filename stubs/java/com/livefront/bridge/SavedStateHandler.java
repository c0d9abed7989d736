package com.livefront.bridge;

import android.os.Bundle;

/** Stand-in for Bridge's SavedStateHandler: writes a target's state into a Bundle and reads it back. */
public interface SavedStateHandler {
    void saveInstanceState(Object target, Bundle state);

    void restoreInstanceState(Object target, Bundle state);
}
