package org.valrito.noorlib.app.net;

/**
 * This class has no fields, so any meaning lies in the type itself.
 */
public class AddFragmentToCurrentEvent {
}
