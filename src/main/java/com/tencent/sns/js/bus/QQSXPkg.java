/*
 * Bundles script-facing helpers: version-gated dialogs, runtime registration of package classes
 * per URL, scene navigation, head-image QR codes, a UUID with a first-read flag, and activity
 * config refresh. The constructor pulls the context, an optional QR centre icon and the QR output
 * path from the registry. It also builds a DialogPkg from the given map, which alert reuses. State
 * that persists across calls lives in default SharedPreferences under two keys: the last shown
 * dialog version and whether the UUID was already read.
 */
package com.tencent.sns.js.bus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tencent.app.AppInfo;
import com.tencent.gles.GLThread;
import com.tencent.jni.SNSBusiness;
import com.tencent.qqgame.cardFwvga.activity.ChatActivity;
import com.tencent.sns.PkgRegistry;
import com.tencent.sns.activity.ActivityConfigChecker;
import com.tencent.sns.share.QrCodeGenerator;
import com.tencent.sns.js.DialogPkg;
import com.tencent.sns.js.MMsgPkg;
import com.tencent.sns.js.UtilPkg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQSXPkg {

    private Context ctx;
    private QrCodeGenerator qrCode;
    private DialogPkg dialogPkg;
    /**
     * QR codes here are 300×300, unlike the 260 used by QRCodePkg.
     */
    private final int PNG_SIZE = 300;
    private String centerImg;

    /**
     * Preference keys used by getUUID and alert. Renaming either key discards the state already
     * stored under it.
     */
    private static final String PK_FIRST_GET_UUID = "PK_FIRST_GET_UUID";
    private static final String PK_DIALOG_VER = "PK_DIALOG_VER";

    public QQSXPkg() {
        this(new HashMap());
    }

    public QQSXPkg(Map map) {
        super();
        PkgRegistry registry = PkgRegistry.getInstance();
        ctx = (Context) registry.get("PK_CONTEXT");
        // May be null; getQRCode checks for that before opening the asset.
        centerImg = (String) registry.getOptional("PK_QRCODE_ICON");
        String path = (String) registry.get("PK_QRCODE_PATH");
        qrCode = new QrCodeGenerator(path);

        dialogPkg = new DialogPkg(map);
    }

    /**
     * Shows the page dialog only when version differs from the stored value. The new version is
     * committed before the dialog opens, so if opening fails, a later call with the same version
     * skips it. With nothing stored the old value is "", so an empty version never shows.
     */
    public void alert(String dialog, String openurl, String params, int width, int height, String version) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        String old = p.getString(PK_DIALOG_VER, "");
        if(!old.equals(version)){
            SharedPreferences.Editor e = p.edit();
            e.putString(PK_DIALOG_VER, version);
            e.commit();
            dialogPkg.loadHTMLDialogPageWithSize(dialog, openurl, params, width, height);
        }
    }

    /**
     * Expects a JSON array such as [{"url":"a.html","pkg":["Dialog","Util"]}]. Each listed name
     * that exactly matches one of the four known names is registered under that url key with its
     * class; any other name is skipped.
     */
    public void dynamicRegJS(String config) {
        try {
            PkgRegistry registry = PkgRegistry.getInstance();
            JSONArray array = new JSONArray(config);
            for (int i = 0; i < array.length(); i++) {
                JSONObject pkgObj = array.getJSONObject(i);
                String key = pkgObj.getString("url");
                JSONArray apiPkgArray = pkgObj.getJSONArray("pkg");
                for (int j = 0; j < apiPkgArray.length(); j++) {
                    String name = apiPkgArray.getString(j);
                    if ("MircoMsg".equals(name)) {
                        registry.register(key, "MircoMsg", MMsgPkg.class);
                    } else if ("Dialog".equals(name)) {
                        registry.register(key, "Dialog", DialogPkg.class);
                    } else if ("Util".equals(name)) {
                        registry.register(key, "Util", UtilPkg.class);
                    } else if ("QQSX".equals(name)) {
                        registry.register(key, "QQSX", QQSXPkg.class);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON stops processing at the failing element, and entries registered
            // before it stay registered.
            e.printStackTrace();
        }
    }

    public void notifyReloadProfile() {

        Log.d("webView", "notifyReloadProfile");
        try {
            // Exceptions from the reload are printed and not passed back to the caller.
            GLThread.notifyReloadProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setACWebviewTitle(String title) {
        // The scene name is fixed, so this only ever targets ENoticeDetailScene.
        SNSBusiness.setWebviewTitle("ENoticeDetailScene", title);
    }

    public void showSceneWithParam(String sceneId, String params) {
        Map extendParamMap = new HashMap();
        try {
            // Null params becomes "", which does not parse as an object. The exception is printed
            // and the map stays empty.
            JSONObject extendParamObj = new JSONObject(params != null ? params
                    : "");
            Iterator it = extendParamObj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = extendParamObj.get(key);
                // Values are stringified, so {"n":3} yields "3". A JSON null is JSONObject.NULL
                // rather than Java null, so it becomes "null".
                extendParamMap.put(key, value == null ? null : value.toString());
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The private chat scene id, matched case-insensitively, opens ChatActivity directly with
        // each map entry as a String extra. Every other scene id goes to SNSBusiness with the map.
        if (sceneId.equalsIgnoreCase("EChartPrivateScene")) {
            Intent intent = new Intent();
            Context context = (Context) PkgRegistry.getInstance().getOptional(
                    "PK_CONTEXT");
            intent.setClass(context, ChatActivity.class);
            Iterator it = extendParamMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                intent.putExtra((String) pairs.getKey(),
                        (String) pairs.getValue());
            }
            context.startActivity(intent);
        } else {
            android.util.Log.i("debug", "scneneId：" + sceneId
                    + "  extendParam:" + extendParamMap);
            SNSBusiness.showSceneWithParam(sceneId, extendParamMap);
        }
    }

    public String getDefaultHeadImgHead() {
        return com.tencent.sns.SnsUtil.getBaseUrl()
                + GLThread.ufoFileRootExt()
                + "/CardF/ScreenSize.480x800/001/small/notFound.png";
    }

    /**
     * For from "5" the path is the base URL, then the ufoFileRootExt root, then
     * /CardF/ScreenSize.480x800/001/small/card5.png.
     */
    public String getHeadImgPath(String from) {
        return com.tencent.sns.SnsUtil.getBaseUrl()
                + GLThread.ufoFileRootExt()
                + "/CardF/ScreenSize.480x800/001/small/card" + from + ".png";
    }

    public String getBase64QRCode(String headImgName, String data) {
        return com.tencent.sns.SnsUtil.toBase64(getQRCode(headImgName, data));
    }

    /**
     * Picks the overlay in this order: the card image for headImgName, then the notFound default,
     * then the asset icon. If none of these exists, the generator gets null.
     */
    public String getQRCode(String headImgName, String data) {
        String imgData = null;
        Bitmap headBmp = null;
        File file = new File(getHeadImgPath(headImgName));

        if (!file.exists()) {
            file = new File(getDefaultHeadImgHead());
        }
        InputStream is = null;

        try {
            if (file.exists() && file.isFile()) {
                is = new FileInputStream(file);
                headBmp = BitmapFactory.decodeStream(is);

            } else if (centerImg != null) {
                is = ctx.getAssets().open(centerImg);
                headBmp = BitmapFactory.decodeStream(is);

            }
            imgData = qrCode.generateQrCode(headBmp, data, PNG_SIZE, PNG_SIZE);

        } catch (Exception e) {
            // Any failure, including one from the generator, is rethrown unchecked after the
            // finally block has closed the stream and recycled the bitmap.
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (headBmp != null) {
                // The bitmap is recycled right after generation, so generateQrCode must not keep a
                // reference to it.
                headBmp.recycle();
                headBmp = null;
            }
        }
        return imgData;
    }

    /**
     * 作用：获取UUID及是否首次获取
     * */
    public String getUUID() {
        // The first call returns {"uuid":<id>,"isFirstGet":true} and later calls return false for
        // the flag. The flag is cleared only after the JSON is built, and any exception returns
        // null.
        try {

            SharedPreferences p = PreferenceManager
                    .getDefaultSharedPreferences(ctx);
            boolean isFirstGet = p.getBoolean(PK_FIRST_GET_UUID, true);

            JSONObject jo = new JSONObject();
            jo.put("uuid", com.tencent.sns.SnsUtil.getUuid(ctx));
            jo.put("isFirstGet", isFirstGet);

            if (isFirstGet) {
                // 将第一次获取uuid的状态保存
                SharedPreferences.Editor e = p.edit();
                e.putBoolean(PK_FIRST_GET_UUID, false);
                e.commit();
            }

            return jo.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSid() {
        return SNSBusiness.getHouseSid();
    }

    /**
     * 作用：更新活动数据
     * */
    public void acUpgrade(int firstUpgrade) {

        String ucsPath = AppInfo.rootPath + AppInfo.appDirName + "/local_html/activity/";
        ActivityConfigChecker t = new ActivityConfigChecker("qqsx", ucsPath);

        Log.i("checkUrl", "acCount:" + firstUpgrade);

        // A value of 0 calls run() directly and returns only when it finishes. Any other value
        // calls start() instead.
        if (firstUpgrade == 0) {
            t.run();
        } else {
            t.start();
        }

    }
}
