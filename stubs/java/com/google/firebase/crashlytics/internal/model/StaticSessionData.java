package com.google.firebase.crashlytics.internal.model;

/** Stand-in for Crashlytics' StaticSessionData, a service that is not rebuilt here: no data. */
public abstract class StaticSessionData {
}
