/*
 * Holds a SavedStateRegistry and receives a lifecycle owner's events, with onStateChanged
 * branching on ON_START and ON_STOP.
 */
package lifecycle.bridge

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

class SavedStateLifecycleObserver(val savedStateRegistry: SavedStateRegistry) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
        } else if (event == Lifecycle.Event.ON_STOP) {
        }
    }
}
