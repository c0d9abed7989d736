package org.valrito.noorlib.app.net;

/**
 * This event is emitted when the user is not authorized to do an action.
 * User must be logged in
 */
public class UserNotLoggedInEvent {
}
