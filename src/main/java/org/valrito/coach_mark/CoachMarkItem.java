/*
 * Holds an item id and key with a context; preferences is static, so all items share one
 * SharedPreferences reference.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.content.SharedPreferences;

public final class CoachMarkItem {

    public final Context context;
    public final int itemId;
    public final String key;

    public static SharedPreferences preferences;

    public CoachMarkItem(int id, Context context, String key) {
        this.context = context;
        this.itemId = id;
        this.key = key;
    }
}
