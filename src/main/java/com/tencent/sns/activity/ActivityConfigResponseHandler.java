/*
 * Reads the config response body into a string for ActivityConfigChecker.run, decompressing it
 * when the Content-Encoding header says gzip. It keeps the body only if it parses as a JSON array.
 * An empty or unparseable body yields null, which run treats as no update.
 */
package com.tencent.sns.activity;

import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/*
 * ActivityConfigChecker的网络获取的回调函数
 */
class ActivityConfigResponseHandler implements ResponseHandler<String> {

    final ActivityConfigChecker owner;

    /*
     * 构造器
     * @param configChecker : ActivityConfigChecker对象
     */
    ActivityConfigResponseHandler(ActivityConfigChecker configChecker) {
        owner = configChecker;
    }

    /*
     * 处理网络回来的数据
     *
     * @param response : HTTP响应
     */
    public String parseResponse(HttpResponse response) throws IOException {
        String retStr = null;
        HttpEntity entity = response.getEntity();

        Header contentEncoding = entity.getContentEncoding();
        // The header is compared case-insensitively, so "GZIP" also selects the decompressing
        // path.
        if (contentEncoding != null &&
                "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
            retStr =
                    ActivityConfigChecker.readGzipString(entity.getContent(), "UTF-8");
        } else {
            retStr = EntityUtils.toString(entity);
        }

        // 检测是否为有效的json
        if (retStr != null && !retStr.equals("")) {
            try {
                // Parsed only to validate the body; the resulting array is discarded.
                new JSONArray(retStr);
            } catch(Exception e) {
                Log.i("ActivityConfigCheck", "ret content is not a valid json!:" + retStr);
                retStr = null;
            }
        } else {
            retStr = null;
        }

        return retStr;
    }

    public String handleResponse(HttpResponse response) throws IOException {
        return parseResponse(response);
    }
}
