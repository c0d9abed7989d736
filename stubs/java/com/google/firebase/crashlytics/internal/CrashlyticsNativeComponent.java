package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

/** Stand-in for Crashlytics' native crash component, a service that is not rebuilt here. */
public interface CrashlyticsNativeComponent {
    void prepareNativeSession(String sessionId, String generator, long startedAtSeconds, StaticSessionData sessionData);
}
