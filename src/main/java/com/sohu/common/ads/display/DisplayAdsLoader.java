/*
 * Entry point for display ads: adLoad checks its arguments, tags the request with a turn value and
 * starts an AdsLoadTask. adShow and adClick forward a loaded ResourceModel's tracking map to
 * JsonAdsLoader. That map comes from the ResourceModel delivered to onSuccess, so show and click
 * only send tracking after a successful load.
 */
package com.sohu.common.ads.display;

import com.sohu.common.ads.display.iterface.IDisplayCallback;
import com.sohu.common.ads.display.iterface.IDisplayLoader;
import com.sohu.common.ads.display.model.ResourceModel;
import com.sohu.common.ads.sdk.exception.SdkException;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.util.ConfigInitializer;

import java.util.HashMap;

public class DisplayAdsLoader implements IDisplayLoader {
    private static IDisplayLoader instance;

    private DisplayAdsLoader() {
    }

    public static IDisplayLoader getInstance() {
        if (instance == null) {
            instance = new DisplayAdsLoader();
        }
        return instance;
    }

    @Override
    public void adLoad(final String hostUrl, final HashMap<String, String> mParams,
                       final IDisplayCallback callBack) {
        try {
            if (hostUrl == null) {
                throw new SdkException("adLoad hostUrl is null");
            }
            if (mParams == null) {
                throw new SdkException("adLoad mParams is null");
            }
            if (callBack == null) {
                throw new SdkException("adLoad callBack is null");
            }
            Logger.log("DisplayAdsLoader adLoad()=====" + mParams.toString());
            // The caller's map is modified in place: "turn" is derived from itemspaceid and stays
            // in mParams after the call.
            String itemspaceid = mParams.get("itemspaceid");
            mParams.put("turn", ConfigInitializer.parseTurn(itemspaceid) + "");
            //网络可连接
            if (ConfigInitializer.isNetworkConnected()) {
                new AdsLoadTask(this,hostUrl,mParams,callBack).execute();
            } else {
                // With no connection, onFail runs at once on the calling thread rather than later
                // from the task.
                callBack.onFail();
                Logger.log("没有网络连接");
            }
        } catch (Throwable t) {
            // Rethrows the SdkException for a null argument without wrapping, so callers receive
            // it as thrown even though adLoad declares no checked exceptions.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void adShow(ResourceModel resourceModel) {
        if (resourceModel == null || resourceModel.trackingMap == null) {
            return;
        }
        Logger.log("DisplayAdsLoader adShow");
        JsonAdsLoader.getInstance().adShow(resourceModel.trackingMap);
    }

    @Override
    public void adClick(ResourceModel resourceModel) {
        if (resourceModel == null || resourceModel.trackingMap == null) {
            return;
        }
        Logger.log("DisplayAdsLoader adClick");
        JsonAdsLoader.getInstance().adClick(resourceModel.trackingMap);

    }

    // 原样抛出异常,无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
