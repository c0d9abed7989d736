package org.valrito.applicationupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.R;

public enum Market {
    @SerializedName("google_play")
    GOOGLE_PLAY,

    @SerializedName("bazaar")
    BAZAAR,

    @SerializedName("myket")
    MYKET;

    /**
     * The final return is reached only if a constant lacks a case; each current constant has one.
     */
    public String getPackage() {
        switch (this) {
            case GOOGLE_PLAY:
                return "com.android.vending";
            case BAZAAR:
                return "com.farsitel.bazaar";
            case MYKET:
                return "ir.mservices.market";
        }

        return "";
    }

    /**
     * Case-insensitive match; an unknown or null name gives null.
     */
    public static Market fromPackage(String pakageName) {
        for (Market market : Market.values())
            if (market.getPackage().equalsIgnoreCase(pakageName))
                return market;

        return null;
    }

    /**
     * GOOGLE_PLAY scans every installed package for "com.google.market"; the other stores are
     * looked up directly by getPackage.
     */
    public boolean isAvailable(Context context) {
        switch (this) {
            case GOOGLE_PLAY:
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                for (int i = 0; i < packs.size(); i++) {
                    PackageInfo p = packs.get(i);
                    if (p.packageName.equals("com.google.market")) {
                        return true;
                    }
                }

                return false;
            default:
                return isPackageInstalled(context, getPackage());
        }
    }

    /**
     * Any failure to start the store intent, such as a missing store app, falls back to the
     * store's web page. That second start is not guarded.
     */
    public void openApplicationPage(Context context) {
        try {
            context.startActivity(getApplicationIntent(context));
        } catch (Exception e1) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            switch (this) {
                case GOOGLE_PLAY:
                    intent.setData(Uri.parse(Origins.of("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    break;
                case BAZAAR:
                    intent.setData(Uri.parse(Origins.of("https://cafebazaar.ir/app/" + context.getPackageName())));
                    break;
                case MYKET:
                    intent.setData(Uri.parse(Origins.of("https://myket.ir/app/" + context.getPackageName())));
                    break;
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns false instead of throwing when the comment intent cannot be started.
     */
    public boolean openCommentPage(Context context) {
        try {
            context.startActivity(getCommentIntent(context));
        } catch (Exception e1) {
            return false;
        }

        return true;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    /**
     * Builds one LabeledIntent per handler other than this app. The first becomes the chooser's
     * target and the rest its initial extras. Example: three handlers, one of them this app, give
     * one target plus one extra. With no other handler, or if the chooser fails, the plain intent
     * is started.
     */
    public static void openWebPage(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);

        if (!resInfos.isEmpty()) {
            List<LabeledIntent> intents = new ArrayList<>();

            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;

                // offer every handler except this application itself
                if (!packageName.equals(context.getPackageName())) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(url))
                            .setPackage(packageName)
                            .setClassName(packageName, resInfo.activityInfo.name);
                    intents.add(new LabeledIntent(viewIntent, packageName, resInfo.loadLabel(packageManager), resInfo.icon));
                }
            }

            if (intents.size() > 0) {
                try {
                    // Removing the first intent keeps it from appearing twice: as the target and
                    // again among the extras.
                    Intent chooser = Intent.createChooser(intents.remove(0), "Open with");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                    context.startActivity(chooser);
                    return;
                } catch (Exception e) {
                }
            }
        }

        context.startActivity(intent);
    }

    /**
     * Returns true only when a chooser of listed-market comment intents was started. Each one is
     * pinned to the resolving activity.
     */
    private static boolean openCommentPage(Context context, List<Market> markets) {
        if (markets.size() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
            List<LabeledIntent> intents = new ArrayList<>();

            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    String pakage = resInfo.activityInfo.packageName;
                    Market market = Market.fromPackage(pakage);

                    // Handlers whose package maps to no Market, or to a market not in the list,
                    // are skipped.
                    if ((market != null) && markets.contains(market)) {
                        intent = market.getCommentIntent(context);

                        if (intent != null) {
                            intent.setClassName(pakage, resInfo.activityInfo.name);
                            intents.add(new LabeledIntent(intent, pakage, resInfo.loadLabel(packageManager), resInfo.icon));
                        }
                    }
                }
            }

            if (intents.size() > 0) {
                try {
                    Intent chooser = Intent.createChooser(intents.remove(0), context.getString(R.string.market_chooser_title));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                    context.startActivity(chooser);
                } catch (Exception e) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * A null or empty list does nothing. If no listed store resolves or the chooser fails, it
     * falls back to GOOGLE_PLAY when listed, else to the first market. Example: [BAZAAR, MYKET]
     * with neither installed opens the BAZAAR web page.
     */
    public static void openApplicationPage(Context context, List<Market> markets) {
        if (markets != null && markets.size() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
            List<LabeledIntent> intents = new ArrayList<>();

            if (!resInfos.isEmpty()) {
                for (ResolveInfo resInfo : resInfos) {
                    String pakage = resInfo.activityInfo.packageName;
                    Market market = Market.fromPackage(pakage);

                    if ((market != null) && markets.contains(market)) {
                        intent = market.getApplicationIntent(context);

                        if (intent != null) {
                            intent.setClassName(pakage, resInfo.activityInfo.name);
                            intents.add(new LabeledIntent(intent, pakage, resInfo.loadLabel(packageManager), resInfo.icon));
                        }
                    }
                }
            }

            if (intents.size() > 0) {
                try {
                    Intent chooser = Intent.createChooser(intents.remove(0), context.getString(R.string.market_chooser_title));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                    context.startActivity(chooser);
                    return;
                } catch (Exception e1) {
                }
            }

            if (markets.contains(GOOGLE_PLAY))
                GOOGLE_PLAY.openApplicationPage(context);
            else markets.get(0).openApplicationPage(context);
        }
    }

    /**
     * Each store uses its own scheme and action for the comment screen, pinned to that store's
     * package. The null return is reached only by a constant without a case.
     */
    private Intent getCommentIntent(Context context) {
        switch (this) {
            case GOOGLE_PLAY:
                return new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + context.getPackageName()))
                        .setPackage(getPackage());
            case BAZAAR:
                return new Intent(Intent.ACTION_EDIT)
                        .setData(Uri.parse("bazaar://details?id=" + context.getPackageName()))
                        .setPackage(getPackage());
            case MYKET:
                return new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("myket://comment?id=" + context.getPackageName()))
                        .setPackage(getPackage());
        }

        return null;
    }

    /**
     * Pinned to the store package, so starting it throws when that store is absent, which triggers
     * the web fallback in openApplicationPage.
     */
    private Intent getApplicationIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + context.getPackageName()))
                .setPackage(getPackage());
    }
}
