package com.google.firebase.crashlytics.internal.model;

/** Stand-in for Crashlytics' CrashlyticsReport, a service that is not rebuilt here: no fields. */
public abstract class CrashlyticsReport {
}
