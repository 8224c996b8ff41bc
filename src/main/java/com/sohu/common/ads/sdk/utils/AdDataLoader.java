/*
 * load chains fetch, which hands the url and params to AdsDataProvider, with parse, which walks
 * the VAST XML with a pull parser and builds one AdCommon per Ad element. The shared instance is
 * created lazily under a lock and holds no state of its own.
 */
package com.sohu.common.ads.sdk.utils;

import android.util.Xml;

import com.sohu.common.ads.display.utils.AdsDataProvider;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.model.AdCommon;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Fetches the ad server's VAST answer and parses it into AdCommon objects.
 */
public class AdDataLoader {
    private static AdDataLoader instance;

    public static synchronized AdDataLoader getInstance() {
        if (instance == null) {
            instance = new AdDataLoader();
        }
        return instance;
    }

    /**
     * The ads of the answer (empty when it holds none), or null on failure.
     */
    public Object load(String url, String params) {
        // A null fetch result or any parse exception gives null, while a document with no Ad
        // elements gives an empty list.
        return parse(fetch(url, params));
    }

    public String fetch(String url, String params) {
        return AdsDataProvider.getInstance().requestData(url, params);
    }

    public ArrayList<AdCommon> parse(String vast) {
        if (vast == null) {
            return null;
        }
        try {
            ArrayList<AdCommon> ads = new ArrayList<AdCommon>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(vast));
            AdCommon ad = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // This check comes before the START_TAG filter because the closing tag is what
                // adds the current ad to the list.
                if (event == XmlPullParser.END_TAG && "Ad".equals(parser.getName())) {
                    ads.add(ad);
                    ad = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Ad".equals(tag)) {
                    ad = new AdCommon();
                } else if (ad == null) {
                    continue;
                } else if ("Impression".equals(tag)) {
                    // nextText reads the element's text and leaves the parser on its end tag. An
                    // element with child elements makes it throw, which fails the whole parse.
                    ad.getImpressions().add(parser.nextText().trim());
                } else if ("StaticResource".equals(tag)) {
                    ad.setStaticResource(parser.nextText().trim());
                } else if (tag.endsWith("ClickThrough")) {
                    ad.setClickThrough(parser.nextText().trim());
                } else if (tag.endsWith("ClickTracking")) {
                    ad.getClickTrackings().add(parser.nextText().trim());
                } else if ("Tracking".equals(tag) && "complete".equals(parser.getAttributeValue(null, "event"))) {
                    ad.getComplete().add(parser.nextText().trim());
                } else if ("MediaFile".equals(tag)) {
                    ad.setMediaFile(parser.nextText().trim());
                }
            }
            return ads;
        } catch (Exception e) {
            // Malformed XML is logged and reported as null, the same as a failed fetch.
            Logger.log("AdDataLoader parse exception " + e);
            return null;
        }
    }
}
