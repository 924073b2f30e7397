/*
 * Keeps a local copy of an activity config and its logo images in step with a server, under a save
 * directory, using a temp directory as staging. run() first finishes or discards an earlier
 * interrupted update, then fetches the config and writes it plus a script-wrapped copy into temp.
 * It then downloads the missing images into temp through ImageDownloadHandler and drops a "finish"
 * marker. commitUpdate then copies everything into save, deletes images the config no longer
 * names, clears temp and asks the open page to reload. computeImageDiff drives both the downloads
 * and the deletions by comparing logo names in the config with the files in save/data/images.
 */
package com.tencent.sns.activity;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebView;

import com.tencent.app.AppInfo;
import com.tencent.jni.SNSBusiness;
import com.tencent.mm.algorithm.MD5;
import com.tencent.sns.HttpRequests;
import com.tencent.sns.PkgRegistry;
import com.tencent.sns.RequestParams;
import com.tencent.sns.ServerConfig;
import com.tencent.sns.SnsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each start() runs one sync; the static lock keeps syncs of different instances from overlapping.
 */
public class ActivityConfigChecker extends Thread {
    /**
     * The app version is appended to this URL in run().
     */
    private String configUrl = ServerConfig.getServerUrl() + "/touch/t?a=ac_conf";
    private String imageBaseUrl = ServerConfig.getImageServerUrl();

    /**
     * Package-private because ImageDownloadHandler writes downloaded images under tempDir +
     * "/data/images".
     */
    String tempDir;

    /**
     * Only used as the "bid" request parameter.
     */
    private String baseDir;
    private String saveDir;
    /**
     * Static, so it is shared by every instance.
     */
    private static Object lock = new Object();

    /**
     * Both working directories derive from assetPath; appPath is kept only for the request.
     */
    public ActivityConfigChecker(String appPath,String assetPath) {
        baseDir = appPath;
        saveDir = assetPath+"/save";
        tempDir = assetPath+"/temp";
    }

    /*
     * 读取gzip流的内容
     */
    static String readGzipString(InputStream is, String encoding) throws IOException {
        return readGzipString0(is, encoding);
    }

    /*
     * 同步图片文件，检测本地有没有多余的，没有缺失的。
     */
    private void syncImages() {
        // The committed config is the reference; with no saved config there is nothing to compare
        // against.
        String content = readFile(saveDir + "/data/activity.conf");
        if (content == null) {
            return;
        }
        // Index 0 holds images to delete and index 1 images to download; only the download set is
        // acted on here.
        Set<String>[] sets = computeImageDiff(content);
        if (sets[1] != null && sets[1].size() > 0) {
            // A failed download skips the copy loop below; the missing images are asked for again
            // at the next sync.
            try {
                downloadImages(sets[1]);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }

            File dir = new File(saveDir + "/data/images/");
            dir.mkdirs();
            // A failed copy is logged and the loop moves on to the next image; copyFile silently
            // skips a missing temp file, yet the delete and page repair still run.
            for (String fname : sets[1]) {
                File f = new File(tempDir + "/data/images/" + fname);
                File f2 = new File(saveDir + "/data/images/" + fname);
                try {
                    copyFile(f, f2);
                    f.delete();
                    repairImage(fname);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 拷贝文件，并且删除已经不再使用的图片。
     */
    private void commitUpdate(int copyImgCount, Set<String> deleteImages) throws IOException {
        // 拷贝目录中需要拷贝的内容
        if (copyImgCount > 0) {
            // 拷贝图片
            copyDirectory(new File(tempDir + "/data/images"), new File(saveDir + "/data/images"));
        }
        // 拷贝配置文件
        copyFile(new File(tempDir + "/data/activity.conf"), new File(saveDir + "/data/activity.conf"));
        // The marker is removed only after both configs are in save; if the process stops before
        // this, resumeUpdate replays the whole commit.
        copyFile(new File(tempDir + "/data/ac_list.json"), new File(saveDir + "/data/ac_list.json"));

        new File(tempDir + "/finish").delete();

        // These names were computed before the temp images were copied in, so freshly downloaded
        // images are never in this set.
        for (String fname : deleteImages) {
            new File(saveDir + "/data/images/" + fname).delete();
        }
        // 删除掉需要删除的内容
        File dir = new File(tempDir);
        // Passing the same directory as root empties temp but keeps the temp directory itself.
        clearDirectory(dir, dir);
        // 刷新界面
        reloadWebView();
        // Fetches any image the newly committed config names that save still lacks.
        syncImages();
    }

    // 拷贝assets的内容
    public static void copyAssets(AssetManager assetManager, File outdir) throws IOException {
        // Copies the whole "activity" asset tree, recursing into subfolders.
        copyAssetDir(assetManager, "activity", outdir);
    }

    public static void copyAssetDir(AssetManager assetManager, String path, File outdir) throws IOException {
        String[] files;
        outdir.mkdirs();
        files = assetManager.list(path);
        for (String filename : files) {
            InputStream in = null;
            // Opening a directory entry fails, so a failure is taken to mean a folder and is
            // copied recursively instead.
            try {
                in = assetManager.open(path + "/" + filename);
            } catch (Exception e) {
                copyAssetDir(assetManager, path + "/" + filename,
                        new File(outdir.getAbsoluteFile() + "/" + filename));
            }
            if (in != null) {
                OutputStream out = new FileOutputStream(outdir + "/" + filename);
                // copyStream closes both streams.
                copyStream(in, out);
            }
        }
    }

    // 删除目录中的内容
    private void clearDirectory(File file, File rootDir) {
        // A missing directory is created rather than cleared, so it exists afterwards.
        if (!file.exists()) {
            file.mkdirs();
            return;
        }

        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                clearDirectory(f, rootDir);
            } else {
                f.delete();
            }
        }

        // Emptied subdirectories are removed on the way back up; for temp/data/images/a.png the
        // file, images and data go, while temp stays.
        if (file != rootDir) {
            file.delete();
        }
    }

    // 拷贝流的内容
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Both streams are closed even when a read or write fails, so callers hand ownership of
        // both to this method.
        try {
            byte[] buffer = new byte[1024];
            int i;
            while ((i = input.read(buffer)) != -1) {
                output.write(buffer, 0, i);
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    // 修复图片，调用页面的Js
    private void repairImage(final String fname) {
        // The page is called on the UI thread, not on the sync's own.
        SnsUtil.post(new Runnable() {
            public void run() {
                // Nothing is done if no page is registered or the current page is not
                // ac_main.html.
                WebView webView = (WebView)PkgRegistry.getInstance().getOptional("PK_CUR_WEBVIEW");

                if (webView != null && webView.getUrl() != null &&
                        webView.getUrl().endsWith("ac_main.html")) {
                    // 比较魔术的用法，repairImg是ac_main里面的函数
                    webView.loadUrl("javascript:repairImg(" + JSONObject.quote(fname) + ")");
                }
            }
        });
    }

    // 下载所有的文件
    private void downloadImages(Set<String> images) {
        if (images == null || images.size() == 0) {
            return;
        }

        List<Future<byte[]>> listFuture = new ArrayList<Future<byte[]>>();

        // Every request is submitted before any is waited on, so the downloads can run side by
        // side.
        for (String fname : images) {
            Future<byte[]> future = HttpRequests.submit(imageBaseUrl + "/" + fname, null, new ImageDownloadHandler(this, fname));
            listFuture.add(future);
        }

        try {
            for (Future<byte[]> future : listFuture) {
                // The first failure is wrapped in a RuntimeException and the remaining futures are
                // not waited for.
                future.get();
            }
        } catch (Exception e) {
            Log.i("ActivityConfigChecker", "download img error!");
            throw new RuntimeException(e);
        }
    }

    // 从gzip流中读取一个字符串
    private static String readGzipString0(InputStream is, String encoding) throws IOException {
        GZIPInputStream zis = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The whole decompressed body is held in memory before decoding; closing the gzip
            // stream also closes the one it wraps.
            zis = new GZIPInputStream(is);
            byte[] buffer = new byte[1024];
            int i;
            while ((i = zis.read(buffer)) != -1) {
                baos.write(buffer, 0, i);
            }
            return new String(baos.toByteArray(), encoding);
        } finally {
            if (zis != null) {
                zis.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
    }

    private void resumeUpdate() {
        // Without the marker, temp holds no completed download, so only the images of the saved
        // config are brought up to date.
        if (!new File(tempDir + "/finish").exists()) {
            syncImages();
            return;
        }

        try {
            String fileContent = readFile(tempDir + "/data/activity.conf");
            if (fileContent != null) {
                // The diff is recomputed against the current save directory, because the one from
                // the interrupted run is gone.
                Set<String>[] diff = computeImageDiff(fileContent);
                // If no images are missing, the image copy is skipped and only the configs are
                // committed.
                commitUpdate(diff[1].size(), diff[0]);
            }
        } catch (Exception e) {
            // Any failure discards the staged data so the next run starts from an empty temp.
            File dir = new File(tempDir);
            clearDirectory(dir, dir);
        }
    }

    /*
     * 拷贝文件
     */
    private static void copyFile(File src, File dist) throws IOException {
        // A missing source is a silent no-op; an existing destination is overwritten.
        if (src.exists()) {
            FileInputStream input = new FileInputStream(src);
            FileOutputStream output;
            try {
                output = new FileOutputStream(dist);
            } catch (IOException e) {
                // The input is closed here because copyStream, which would close it, is never
                // reached.
                input.close();
                throw e;
            }
            copyStream(input, output);
        }
    }

    /*
     * 通过ac_conf计算需要删除和需要下载的图片
     */
    private Set<String>[] computeImageDiff(String content) {
        Set<String> serverImages = new HashSet<String>();
        // 解析ac_conf内容,并且存放到Set
        try {
            // The config must be a JSON array of objects, each with a string "logo" that names an
            // image file.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObj = (JSONObject) array.get(i);
                String logo = jsonObj.getString("logo");
                // Names that resolve outside the image directory, such as "../x.png", are logged
                // and left out of both the download and the delete work.
                if (isInsideDir(new File(saveDir + "/data/images"), logo)) {
                    serverImages.add(logo);
                } else {
                    Log.i("ActivityConfigChecker", "invalid logo name: " + logo);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // 取得本地的文件，放入Set
        Set<String> localImages = new HashSet<String>();

        File dir = new File(saveDir + "/data/images");
        // listFiles gives null when the directory is missing, in which case every named image
        // counts as missing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                localImages.add(f.getName());
            }
        }

        // With local {a, b} and config {b, c}, this yields a delete set of {a} and a download set
        // of {c}.
        Set<String> needDeleteImages = new HashSet<String>();
        for (String logo : localImages) {
            if (!serverImages.contains(logo)) {
                needDeleteImages.add(logo);
            }
        }

        Set<String> needDownloadImages = new HashSet<String>();

        for (String logo : serverImages) {
            if (!localImages.contains(logo)) {
                needDownloadImages.add(logo);
            }
        }

        return new Set[] { needDeleteImages, needDownloadImages };
    }

    /*
     * 判断文件名是否位于目录之内
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            // The trailing separator keeps a sibling such as images2 from passing the prefix test;
            // canonical paths resolve ".." and symbolic links.
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /*
     * 读取文件
     * @param path : 文件的路径
     */
    private static String readFile(String path) {
        FileInputStream fileInput = null;
        ByteArrayOutputStream output = null;
        String fileContent = null;
        File file = new File(path);
        // Returns null when the file is missing or cannot be read; the content is decoded as
        // UTF-8.
        if(file.exists()) {
            try {
                byte[] buf = new byte[1024];
                int n;
                fileInput = new FileInputStream(file);
                output = new ByteArrayOutputStream();
                while ((n = fileInput.read(buf)) != -1) {
                    output.write(buf, 0, n);
                }
                fileContent = new String(output.toByteArray(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
    
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return fileContent;
    }

    private void reloadWebView() {
        // The page is called on the UI thread, not on the sync's own.
        SnsUtil.post(new Runnable() {
            public void run() {
                WebView webView = (WebView)PkgRegistry.getInstance().getOptional("PK_CUR_WEBVIEW");
                // Same page check as repairImage, so other pages are left alone.
                if (webView != null && webView.getUrl() != null &&
                        webView.getUrl().endsWith("ac_main.html")) {
                    webView.reload();
                }
            }
        });
    }

    /*
     * 拷贝整个目录
     */
    private static void copyDirectory(File srcDir, File outDir) throws IOException {
        // outDir is created even when srcDir is missing or empty.
        outDir.mkdirs();
        File[] files = srcDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File f : files) {
            if (f.isDirectory()) {
                copyDirectory(f, new File(outDir.getAbsoluteFile() + "/" +
                        f.getName()));
            } else {
                copyFile(f, new File(outDir.getAbsoluteFile()+ "/" + f.getName()));
            }
        }
    }

    /*
     * 运行
     */
    @Override
    public void run() {
        // The lock is held across resume, fetch and commit, so one sync's files are never mixed
        // with another's.
        synchronized (lock) {
            resumeUpdate();

            // 查询最新的ac_conf
            RequestParams params =
                HttpRequests.newParams().add("bid", baseDir).add("sid", SNSBusiness.getHouseSid()).add("md5", MD5.getMD5(new File(saveDir + "/data/activity.conf")));
            Future<String> future =
                HttpRequests.submit(configUrl + "&version=" + AppInfo.version, params.build(),
                        new ActivityConfigResponseHandler(this));

            FileOutputStream fileOutPut = null;

            // 保存到临时目录
            try {
                // Blocks until the response is handled; null means the body was empty or not a
                // JSON array, and nothing changes.
                String fileContent = future.get();
                if (fileContent == null) {
                    return;
                }

                new File(tempDir).mkdirs();
                new File(tempDir + "/data").mkdirs();

                File f = new File(tempDir + "/data/activity.conf");
                fileOutPut = new FileOutputStream(f);
                fileOutPut.write(fileContent.getBytes("UTF-8"));
                fileOutPut.close();

                f = new File(tempDir + "/data/ac_list.json");
                fileOutPut = new FileOutputStream(f);
                // The same JSON, prefixed with a script variable assignment; this stream is closed
                // in the finally block.
                fileOutPut.write(("var ac_list = " + fileContent).getBytes("UTF-8"));

                // Diffed against save before anything is copied, so the sets describe the change
                // this update makes.
                Set<String>[] diff = computeImageDiff(fileContent);
                // Throws if any image fails, which skips the marker and the commit.
                downloadImages(diff[1]);

                // The marker is written only once the config and every missing image are staged,
                // so resumeUpdate can finish the commit after an interruption.
                new File(tempDir + "/finish").createNewFile();

                commitUpdate(diff[1].size(), diff[0]);
            } catch (Exception e) {
                // A failed sync leaves what is saved as it was; the next sync tries again.
                Log.i("ActivityConfigChecker", "run error!");
                e.printStackTrace();
            } finally {
                if (fileOutPut != null) {
                    try {
                        fileOutPut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

}
