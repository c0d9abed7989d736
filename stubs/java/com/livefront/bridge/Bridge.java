package com.livefront.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Stand-in for Bridge: a target's state goes through the SavedStateHandler into a Bundle that is
 * kept in memory and on disk, and only its key goes into the system's saved state, so large state
 * cannot overflow it. The disk copy brings the state back after the process was killed.
 */
public final class Bridge {
    private static final String KEY_UUID = "uuid_bridge";
    private static final Map<String, Bundle> STATES = new HashMap<>();
    private static final Map<Object, String> UUIDS = new WeakHashMap<>();
    private static SavedStateHandler savedStateHandler;
    private static SharedPreferences prefs;

    private Bridge() {
    }

    public static void initialize(Context context, SavedStateHandler handler) {
        savedStateHandler = handler;
        prefs = context.getApplicationContext().getSharedPreferences("bridge", Context.MODE_PRIVATE);
    }

    public static void saveInstanceState(Object target, Bundle state) {
        String uuid = UUIDS.get(target);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            UUIDS.put(target, uuid);
        }
        Bundle bundle = new Bundle();
        savedStateHandler.saveInstanceState(target, bundle);
        STATES.put(uuid, bundle);
        state.putString(KEY_UUID, uuid);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            prefs.edit().putString(uuid, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
        } catch (RuntimeException e) {
            prefs.edit().remove(uuid).apply();
        } finally {
            parcel.recycle();
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        String uuid = state != null ? state.getString(KEY_UUID) : null;
        if (uuid == null) return;
        UUIDS.put(target, uuid);
        Bundle bundle = STATES.get(uuid);
        if (bundle == null) bundle = readFromDisk(uuid, target.getClass().getClassLoader());
        if (bundle == null) return;
        bundle.setClassLoader(target.getClass().getClassLoader());
        savedStateHandler.restoreInstanceState(target, bundle);
    }

    private static Bundle readFromDisk(String uuid, ClassLoader classLoader) {
        String encoded = prefs.getString(uuid, null);
        if (encoded == null) return null;
        byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readBundle(classLoader);
        } finally {
            parcel.recycle();
        }
    }

    /** Drops the target's disk copy; the copy in memory stays for a recreation after a configuration change. */
    public static void clear(Object target) {
        String uuid = UUIDS.get(target);
        if (uuid != null) prefs.edit().remove(uuid).apply();
    }

    public static void clearAll(Context context) {
        STATES.clear();
        context.getApplicationContext().getSharedPreferences("bridge", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
