package com.valsaro.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valsaro.player.apk.ApkInstallUtil;

/**
 * Opens a video in the video app.
 */
public class SohuPlayVideoByApp {

    /**
     * Starts the video app's detail page of the video, with the arguments in the Intent's URI.
     */
    public static void playValsaRoInDetail(Context context, long vid, String sid, String cid, String site,
                                           String channel, String from, String position) {
        Uri uri = Uri.parse("valsaro://detail").buildUpon().appendQueryParameter("vid", String.valueOf(vid))
                .appendQueryParameter("sid", sid).appendQueryParameter("cid", cid).appendQueryParameter("site", site)
                .appendQueryParameter("channel", channel).appendQueryParameter("from", from)
                .appendQueryParameter("position", position).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With the package set, only the video app can answer. If it is not installed,
        // startActivity throws ActivityNotFoundException, so ApkInstallUtil.isAppInstalled can be
        // checked first.
        intent.setPackage(ApkInstallUtil.APP_PACKAGE);
        // Needed to start an Activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
