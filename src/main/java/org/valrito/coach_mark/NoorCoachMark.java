/*
 * Queues views to highlight, each with HTML text from a CoachMarkItem, and shows them one at a
 * time as round, rectangular or two-hole coach marks. addItem appends to three parallel lists that
 * share one index, and counter marks the next index to try. showNextItem walks forward from
 * counter, skipping items already recorded as shown in the "coachmark" shared preferences or whose
 * anchor is clipped or off screen. For the item it settles on, it records the item as shown and
 * posts the display to the decor view. In SHOW_ALL mode the OK button dismisses the mark and calls
 * showNextItem again, so the chain continues until the lists run out.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import org.valrito.noorlib.R;

/**
 * Shows a sequence of coach marks.
 * <p>
 * Add items with {@link #addItem(View, CoachMarkItem)} and display them with {@link #showWithDelay()}.
 * </p>
 */
public class NoorCoachMark {
    /**
     * Per item, the first and second anchor views plus the parsed HTML content; addItem always
     * stores null as the second anchor.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Pair<Pair<View, View>, CharSequence>> entries = new ArrayList<>();

    /**
     * Per item, the first and second hole click listeners and the outside click listener, kept at
     * the same index as entries; addItem stores nulls for all three.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Pair<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener>> listenerEntries =
            new ArrayList<>();
    /**
     * The source items, indexed like entries; showNextItem reads their itemId, context and key
     * from here.
     */
    public ArrayList<CoachMarkItem> items = new ArrayList<>();
    public Activity activity;
    public Type type;
    public View parentView;
    /**
     * Index of the next entry showNextItem will consider; it only moves forward, on a skip or an
     * OK tap in SHOW_ALL mode.
     */
    public int counter = 0;

    /**
     * Creates a {@link NoorCoachMark}
     *
     * @param activity   The activity
     * @param parentView The view which this coach mark will displayed within.
     * @param type       Toggles below behaviour:
     *                   <ul>
     *                   <li>
     *                   {@link Type#SHOW_ALL}: Shows the coach marks one after another,
     *                   the button moves on to the next one.
     *                   </li>
     *                   <li>
     *                   {@link Type#SHOW_ONE}: Shows a single coach mark.
     *                   </li>
     *                   </ul>
     */
    public NoorCoachMark(Activity activity, View parentView, Type type) {
        this.activity = activity;
        this.parentView = parentView;
        this.type = type;
        final Handler handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Defines orientation of two-sided coach mark
     */
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * Coach Mark's type
     */
    public enum Type {
        /**
         * Shows a single coach mark
         */
        SHOW_ONE,
        /**
         * Shows coach marks one-by-one
         */
        SHOW_ALL
    }

    /**
     * Checks whether the view lies inside the group and each of its ancestors
     * and is not clipped vertically.
     */
    public static boolean isFullyVisible(ViewGroup r, View v) {
        // Checks the outermost ancestor first by recursing up the parent chain, so the view must
        // fit inside every enclosing group, not just the nearest one.
        boolean b = false;
        if (r.getParent() instanceof ViewGroup)
            b = isFullyVisible((ViewGroup) r.getParent(), v);
        else
            b = true;
        if (b) {
            int[] location = new int[2];
            r.getLocationOnScreen(location);
            // The group's on-screen bounds; the child's global visible rect is in the same screen
            // coordinates, so the two can be compared directly.
            Rect parent = new Rect(location[0], location[1], location[0] + r.getWidth(), location[1] + r.getHeight());
            Rect childRect = new Rect();
            v.getGlobalVisibleRect(childRect);
            b = parent.contains(childRect);
            Log.e("A", "b:" + b + " rectChild:" + childRect.height()+" child:"+v.getHeight());
            // A visible rect inside the group can still be clipped; requiring its height to equal
            // the view's full height rejects that case, e.g. a 48 px view with only 30 px visible
            // returns false.
            if (b && childRect.height() == v.getHeight())
                return true;

        }
        return false;
    }

    /**
     * Add a coach mark
     *
     * @param item view to mark.
     * @param key  Content of the coach mark.
     */
    public void addItem(View item, CoachMarkItem key) {
        // A null view is dropped, and nothing is added to any of the three lists, so their indices
        // stay aligned.
        if (item == null) return;
        // The HTML in key.key is parsed here and again in showNextItem from item.key.
        entries.add(Pair.create(Pair.<View, View>create(item, null), (CharSequence) Html.fromHtml(key.key)));
        listenerEntries.add(Pair.<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener>create(Pair.<View.OnClickListener, View.OnClickListener>create(null, null), null));
        items.add(key);
    }


    /**
     * Shows the coach marks after a short delay (500 ms).
     */
    public void showWithDelay() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextItem();
            }
        }, 500);
    }

    /**
     * Returns the item it displays, or null once counter reaches the end of the list; skipped
     * items advance counter and recurse, so one call may pass over several entries.
     */
    public CoachMarkItem showNextItem() {
        Log.e("coach mark", entries.size() + "");
        Log.e("coach mark", "counter" + counter);
        if (counter < entries.size()) {
            CoachMarkItem item = items.get(counter);
            final boolean hasBeenShown;
            synchronized (item) {
                // The preferences instance is a static shared by all items and is created on first
                // use from the current item's context.
                if (CoachMarkItem.preferences == null) {
                    CoachMarkItem.preferences = item.context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
                }
                hasBeenShown = CoachMarkItem.preferences.getBoolean(String.valueOf(item.itemId), false);
            }
            // An item already marked as shown is skipped permanently, because the flag is stored
            // under its itemId and never cleared here.
            if (hasBeenShown) {
                counter++;
                return showNextItem();
            }
            boolean visibility = false;
            View firstView = entries.get(counter).first.first;
            View secondView = entries.get(counter).first.second;
            if (firstView != null) {
                // Only single-anchor entries get the clipping and screen checks; an entry with a
                // second anchor is treated as visible without checks.
                if (secondView == null) {
                    boolean firstVisible = isFullyVisible((ViewGroup) firstView.getParent(), firstView);
                    boolean secondVisible;
                    if (secondView == null)
                        secondVisible = true;
                    else
                        secondVisible = isFullyVisible((ViewGroup) secondView.getParent(), secondView);
                    if (firstVisible && secondVisible) {
                        // the anchors must also lie inside the screen
                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        Rect screen = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
                        int[] firstLocation = new int[2];
                        firstView.getLocationOnScreen(firstLocation);
                        int[] secondLocation = new int[2];
                        if (secondView != null)
                            secondView.getLocationOnScreen(secondLocation);
                        Rect firstRect = new Rect(firstLocation[0], firstLocation[1],
                                firstLocation[0] + firstView.getWidth(), firstLocation[1] + firstView.getHeight());
                        Rect secondRect = null;
                        if (secondView != null)
                            secondRect = new Rect(secondLocation[0], secondLocation[1],
                                    secondLocation[0] + secondView.getWidth(), secondLocation[1] + secondView.getHeight());
                        // In this branch the second view is null, so the result comes down to the
                        // first anchor's rectangle lying within the display bounds.
                        visibility = (secondView != null && screen.contains(firstRect) && screen.contains(secondRect))
                                || screen.contains(firstRect);
                    }
                } else {
                    visibility = true;
                }
                if (visibility) {

                    final Pair<Pair<View, View>, CharSequence> entry = entries.get(counter);
                    final Pair<Pair<View.OnClickListener, View.OnClickListener>, View.OnClickListener> listeners = listenerEntries.get(counter);

                    final InternallyAnchoredCoachMark coachMark;
                    if (entry.first.second == null) {
                        View anchor = entry.first.first;
                        final View.OnClickListener onHoleClick = listeners.first.first;
                        final View.OnClickListener onOutsideClick = listeners.second;
                        final int width = anchor.getWidth();
                        final int height = anchor.getHeight();
                        // The aspect ratio chooses the hole shape: 48x48 gives 1.0 and a round
                        // hole, while 200x48 gives about 4.17 and a rectangle. A zero height makes
                        // the ratio infinite or NaN, which fails the range test and selects the
                        // rectangle.
                        final float ratio = (float) width / (float) height;
                        if (ratio > 0.5f && ratio < 1.5f) {
                            PunchHoleCoachMark.CoachMarkBuilder builder =
                                    new PunchHoleCoachMark.CoachMarkBuilder(activity, parentView, Html.fromHtml(item.key));
                            builder.anchor = anchor;
                            builder.onHoleClick = onHoleClick;
                            builder.onOutsideClick = onOutsideClick;
                            // The display duration is set to 0 on every coach mark built here.
                            builder.displayDuration = 0L;
                            coachMark = new PunchHoleCoachMark(builder);
                        } else {
                            RectanglePunchHoleCoachMark.CoachMarkBuilder builder =
                                    new RectanglePunchHoleCoachMark.CoachMarkBuilder(activity, parentView, Html.fromHtml(item.key));
                            builder.anchor = anchor;
                            builder.onHoleClick = onHoleClick;
                            builder.onOutsideClick = onOutsideClick;
                            builder.displayDuration = 0L;
                            coachMark = new RectanglePunchHoleCoachMark(builder);
                        }
                        synchronized (item) {
                            if (CoachMarkItem.preferences == null) {
                                CoachMarkItem.preferences = item.context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
                            }
                            // The item is flagged as shown before the mark is actually displayed,
                            // so later calls skip it even if the posted show never runs.
                            CoachMarkItem.preferences.edit().putBoolean(String.valueOf(item.itemId), true).apply();
                        }
                        // Showing is posted to the decor view's queue rather than run now, so the
                        // popup appears after the current pass of the UI thread.
                        activity.getWindow().getDecorView().getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                coachMark.show();
                            }
                        });
                    } else {
                        final View anchor = entry.first.first;
                        final View secondAnchor = entry.first.second;
                        final View.OnClickListener onFirstHoleClick = listeners.first.first;
                        final View.OnClickListener onSecondHoleClick = listeners.first.second;
                        final View.OnClickListener onOutsideClick = listeners.second;
                        DoublePunchHoleCoachMark.CoachMarkBuilder builder =
                                new DoublePunchHoleCoachMark.CoachMarkBuilder(activity, parentView, Html.fromHtml(item.key));
                        builder.firstAnchor = anchor;
                        builder.secondAnchor = secondAnchor;
                        // The orientation is left null for the double-hole mark.
                        builder.orientation = null;
                        builder.firstHoleClickListener = onFirstHoleClick;
                        builder.secondHoleClickListener = onSecondHoleClick;
                        builder.outsideClickListener = onOutsideClick;
                        builder.displayDuration = 0L;
                        coachMark = new DoublePunchHoleCoachMark(builder);
                        synchronized (item) {
                            if (CoachMarkItem.preferences == null) {
                                CoachMarkItem.preferences = item.context.getSharedPreferences("coachmark", Context.MODE_PRIVATE);
                            }
                            CoachMarkItem.preferences.edit().putBoolean(String.valueOf(item.itemId), true).apply();
                        }
                        activity.getWindow().getDecorView().getRootView().post(new Runnable() {
                            @Override
                            public void run() {
                                coachMark.show();
                            }
                        });
                    }

                    if (type == Type.SHOW_ONE) {
                        // In SHOW_ONE mode only the label changes; the button keeps the click
                        // listener the coach mark set up when it built its content.
                        final Button okButton = (Button) coachMark.popupWindow.getContentView().findViewById(R.id.ok);
                        okButton.setText(activity.getString(R.string.ok));


                    } else if (type == Type.SHOW_ALL) {
                        final Button okButton = (Button) coachMark.popupWindow.getContentView().findViewById(R.id.ok);
                        // Only the non-last items get the "next" label; the last one keeps
                        // whatever text the layout gives it.
                        if (counter < entries.size() - 1) {
                            okButton.setText(activity.getString(counter < entries.size() - 1 ? R.string.next : R.string.ok));
                        }
                        // Replaces the button's listener so that a tap closes this mark and
                        // advances to the next entry through the same skip rules.
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                coachMark.dismiss();
                                counter++;
                                showNextItem();
                            }
                        });

                    }
                    return item;
                } else {
                    counter++;
                    return showNextItem();
                }
            } else {
                counter++;
                return showNextItem();
            }

        } else {
            return null;
        }
    }
}
