/*
 * Handles one image response: it reads the whole body into memory, decompressing it when the
 * entity is marked gzip, and writes it to the owner's tempDir under data/images with the given
 * name. It returns null, so the Future that downloadImages waits on only reports completion or an
 * exception.
 */
package com.tencent.sns.activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * 图片下载回调函数
 */
class ImageDownloadHandler implements ResponseHandler<byte[]> {
    final ActivityConfigChecker owner;
    /**
     * Used unchanged as the file name; computeImageDiff has already checked that it resolves
     * inside the image directory.
     */
    final String imageName;

    /*
     * 构造器
     * @param owner : ActivityConfigChecker对象
     */
    ImageDownloadHandler(ActivityConfigChecker owner, String imageName) {
        this.owner = owner;
        this.imageName = imageName;
    }

    /*
     * 网络回来，相应数据
     * （与parseResponse的区别，加了写文件操作）
     */
    public byte[] downloadImage(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();

        Header contentEncoding = entity.getContentEncoding();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = entity.getContent();

        byte[] buffer = new byte[1024];
        int i;

        // Wraps the plain stream in a gzip decoder, which closes it with itself.
        if (contentEncoding != null &&
                "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
            is = new GZIPInputStream(is);
        }
        try {
            while ((i = is.read(buffer)) != -1) {
                baos.write(buffer, 0, i);
            }
        } finally {
            // Closing the decoder also closes the underlying entity stream.
            is.close();
        }
        // 写文件操作
        new File(owner.tempDir + "/data/images").mkdirs();
        // An existing file of the same name in temp is overwritten.
        OutputStream outputStream = new FileOutputStream(new File(owner.tempDir
                + "/data/images/" + imageName));
        try {
            outputStream.write(baos.toByteArray());
        } finally {
            outputStream.close();
        }

        // No bytes are returned; the image is already on disk.
        return null;
    }

    public byte[] handleResponse(HttpResponse response) throws IOException {
        return downloadImage(response);
    }
}
