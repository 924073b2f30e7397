/*
 * Shares web page links to WeChat through the SDK handle that WxApiProvider supplies when the
 * object is built. getApiStatus tells callers whether sharing can work, checking installation
 * before API support. shareWebpage builds a webpage message, attaches an optional thumbnail that
 * compressThumb reduces to an 80x80 JPEG, and sends it with the current time as its transaction
 * id.
 */
package com.tencent.sns.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.sns.WxApiProvider;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 *
 */
public class WeChatShare {

    private IWXAPI wxApi;

    public WeChatShare() {
        this.wxApi = WxApiProvider.getApi();

    }



    /**
     * Crops the top-left square whose side is the shorter edge and scales it to 80x80; for
     * example, a 200x120 source uses the area (0,0)-(120,120). The source is recycled only after
     * drawBitmap has read it.
     */
    private static byte[] compressThumb(Bitmap source,boolean isClearSource) {
        Bitmap thumb = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumb);
        Rect rectSouce = null;
        if (source.getHeight() > source.getWidth()) {
            rectSouce = new Rect(0, 0, source.getWidth(), source.getWidth());
        }
        else {
            rectSouce = new Rect(0, 0, source.getHeight(), source.getHeight());
        }
        Rect rectDesc = new Rect(0, 0, 80, 80);
        canvas.drawBitmap(source, rectSouce, rectDesc, null);
        if (isClearSource) {
            source.recycle();
        }
        ByteArrayOutputStream pictureStream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, pictureStream);
        thumb.recycle();
        byte[] result = pictureStream.toByteArray();
        try {
            pictureStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检查API是否可用
     * 
     * @return 0成功，-1微信未安装，-2API过低
     */
    public int getApiStatus(){
        Log.i("wx", "wx supportAPIVer:"+wxApi.getWXAppSupportAPI());
        // Installation is checked first, so a missing app always reports -1, never -2.
        if (!wxApi.isWXAppInstalled()) {
            Log.i("wx", "wx uninstalled");
            return -1;
        }
        if (!wxApi.isWXAppSupportAPI()) {
            Log.i("wx", "wx API unsupport");
            return -2;
        }
        Log.i("wx", "wx API ok");
        return 0;
    }

    /**
     * 分享链接
     * 
     * @param title
     *            标题
     * @param description
     *            摘要
     * @param webpageUrl
     *            url地址
     * @param thumb
     *            缩略图，将被压缩成80*80的jpeg
     * @param isReleaseThumb
     *            在作为入参使用后，是否释放此bitmap的内存
     */
    public void shareWebpage(String title, String description, String webpageUrl, Bitmap thumb, boolean isReleaseThumb) {
        // init data
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // When isReleaseThumb is true, compressThumb recycles the bitmap, so the caller must
            // not use it afterwards.
            byte[] pictureByte = compressThumb(thumb,isReleaseThumb);
            msg.thumbData = pictureByte;
        }
        // init send object
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is the current time in milliseconds, so two shares made in the
        // same millisecond get the same value.
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        wxApi.sendReq(req);
    }


}
