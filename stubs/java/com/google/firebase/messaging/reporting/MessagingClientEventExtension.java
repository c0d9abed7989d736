package com.google.firebase.messaging.reporting;

/** Stand-in for Firebase Messaging's client event report, a service that is not rebuilt here: no fields. */
public final class MessagingClientEventExtension {
}
