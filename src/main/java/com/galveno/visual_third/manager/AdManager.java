/*
 * Plain stand-in for the ad network the SDK used (not rebuilt, no ad network is contacted): it shows
 * the SDK's own advertisements, synced from the API server and stored by VisualRepository, as a
 * plain card of text views.
 */
package com.galveno.visual_third.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.visual_third.Callback;
import com.galveno.visual_third.entity.Advertisement;
import com.galveno.visual_third.repository.RepositoryHolder;
import com.galveno.visual_third.repository.VisualRepository;
import com.galveno.visual_third.util.AppExecutors;
import com.galveno.visual_third.util.Utils;

/**
 * Process-wide singleton. It takes the first ad whose query passes and builds it as a text-only
 * card. The repository supplies the ads, the colours and the SELECT checks, and two executors keep
 * database work off the main thread.
 */
public class AdManager {

    private static AdManager mInstance;

    private final VisualRepository repository;
    private final AppExecutors appExecutors;

    /**
     * Keeps the application context rather than the caller's, so a passed Activity is not held by
     * the singleton. The class lock makes the first creation happen once across threads.
     */
    public static AdManager getInstance(Context context) {
        synchronized (AdManager.class) {
            if (mInstance == null) {
                mInstance = new AdManager(context.getApplicationContext());
            }
        }
        return mInstance;
    }

    private AdManager(Context context) {
        repository = RepositoryHolder.getInstance(context).getVisualRepository();
        appExecutors = new AppExecutors();
    }

    /**
     * Syncs the ads, then hands the view of the first stored ad (highest priority first) whose
     * conditions all hold to the callback on the main thread, or null when none is to be shown.
     */
    public void loadAd(final Context activity, final Callback<View> callback) {
        // When the sync result is false, null is answered at once on the thread that syncAd calls
        // back on, without being posted to the main thread.
        repository.syncAd(new Callback<Boolean>() {
            @Override
            public void onDataLoaded(Boolean shouldLoad) {
                if (!shouldLoad) {
                    callback.onDataLoaded(null);
                    return;
                }
                // Loading ads and running their SELECT checks touch the database, so both run on
                // the disk executor. The first passing ad in loadAds order wins.
                appExecutors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        Advertisement found = null;
                        for (Advertisement ad : repository.loadAds()) {
                            // An ad's query is a set of SELECT statements split by ';', and all of
                            // them must return a row. For example, if the second of two statements
                            // returns nothing, the ad is rejected and the loop moves on.
                            if (repository.isSatisfied(ad.getQuery())) {
                                found = ad;
                                break;
                            }
                        }
                        // Copied into a final local so that the inner Runnable can capture it.
                        final Advertisement ad = found;
                        // Views must be created on the main thread, so createView runs there
                        // together with the callback.
                        appExecutors.mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDataLoaded(ad == null ? null : createView(activity, ad));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds a vertical card with label, title and content lines over a background colour, with
     * 16dp padding on every side. Each colour comes from a stored GALVENO_VISUAL_ADMOB_* key, with
     * the given hex string as the default.
     */
    private View createView(final Context activity, final Advertisement ad) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Utils.dpToPx(16);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(color("GALVENO_VISUAL_ADMOB_BG_COLOR", "#FFFFFF"));
        layout.addView(createText(activity, ad.getLabel(), color("GALVENO_VISUAL_ADMOB_LABEL_COLOR", "#999999")));
        layout.addView(createText(activity, ad.getTitle(), color("GALVENO_VISUAL_ADMOB_TITLE_COLOR", "#333333")));
        layout.addView(createText(activity, ad.getContent(), color("GALVENO_VISUAL_ADMOB_CONTENT_COLOR", "#666666")));
        // Without a link the card is not clickable. With one, a tap opens it through ACTION_VIEW,
        // and any exception from startActivity, such as no app handling the URI, is logged rather
        // than thrown.
        if (!TextUtils.isEmpty(ad.getLinkTo())) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLinkTo())));
                    } catch (Exception e) {
                        Utils.LOG("AdManager", e.toString());
                    }
                }
            });
        }
        return layout;
    }

    private TextView createText(Context activity, String text, int color) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(color);
        return textView;
    }

    /**
     * Color.parseColor accepts forms like #RRGGBB and throws IllegalArgumentException on a string
     * it cannot parse. A stored value therefore has to be in one of those forms as well.
     */
    private int color(String key, String defaultColor) {
        return Color.parseColor(repository.getAdmobColor(key, defaultColor));
    }
}
