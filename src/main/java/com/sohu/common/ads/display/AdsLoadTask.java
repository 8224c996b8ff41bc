/*
 * Runs one ad request off the main thread and turns its JSON reply into a ResourceModel for the
 * caller's callback. doInBackground sends the request parameters through AdsDataProvider, and
 * onPostExecute hands the reply string to parseResponse on the main thread. parseResponse keeps
 * the first JSON object and stores it beside the request parameters. It passes that map to
 * JsonAdsLoader, whose result decides between onSuccess and onFail.
 */
package com.sohu.common.ads.display;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sohu.common.ads.display.iterface.IDisplayCallback;
import com.sohu.common.ads.display.model.ResourceModel;
import com.sohu.common.ads.display.utils.AdsDataProvider;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.util.ConfigInitializer;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class AdsLoadTask extends AsyncTask<Object, Object, String>{

    final String url;
    /**
     * Request parameters, already carrying the "turn" value added by DisplayAdsLoader; they are
     * both the query that is sent and the base of the tracking map.
     */
    final HashMap params;
    final IDisplayCallback callback;
    final DisplayAdsLoader outerLoader;
    AdsLoadTask(DisplayAdsLoader outerLoader, String url,HashMap params, IDisplayCallback callback) {
        this.outerLoader = outerLoader;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Object... params) {
        Logger.log("getdata from net");
        // The varargs passed to execute are ignored; the query comes from the params field, is
        // built into a query string and is then encoded before the request.
        return AdsDataProvider.getInstance().requestData(url, ConfigInitializer.encodeParams(ConfigInitializer.buildQuery(this.params)));
    }

    @Override
    protected void onPostExecute(String o) {
        parseResponse(o);
    }

    private void parseResponse(String result){
        try {
            if(!TextUtils.isEmpty(result)){//返回的数据不为空
                JSONArray jsonArray = null;
                try {
                    // A reply may be an array or a single object; the catch below wraps a lone
                    // object so the code after it only has to read index 0.
                    jsonArray = new JSONArray(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    JSONObject infoJo = null;
                    try {
                        // The empty array is assigned before the object parse, so a reply that is
                        // neither form leaves jsonArray non-null and empty; getJSONObject(0) then
                        // throws and the outer catch calls onFail.
                        jsonArray = new JSONArray();
                        infoJo = new JSONObject(result);
                        jsonArray.put(infoJo);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (jsonArray != null) {
                    JSONObject infoJo = jsonArray.getJSONObject(0);
                    if (infoJo != null) {
                        HashMap hashMap = new HashMap();
                        hashMap.putAll(params);
                        // The raw JSON is kept in the tracking map so later show and click calls
                        // can parse it again.
                        hashMap.put("jsondata", infoJo.toString());
                        ResourceModel resourceModel=new ResourceModel();
                        resourceModel.trackingMap=hashMap;
                        // adLoad also fires the load tracking. This cast yields null when
                        // JsonAdsLoader returns null, and onFail is called instead.
                        resourceModel.resourceMap=(HashMap) JsonAdsLoader.getInstance().adLoad(hashMap);
                        if (resourceModel.resourceMap == null) {
                            callback.onFail();
                        } else {
                            callback.onSuccess(resourceModel);
                        }
                    }
                } else {
                    callback.onFail();
                    Logger.log("服务器请求错误");
                }
            } else {
                callback.onFail();
                Logger.log("jsonData 为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail();
            Logger.log("initData 异常");
        }
    }
}
