/*
 * Encodes a URL as a QR code image, optionally stamps a framed logo in its centre, and writes the
 * image to a file named code.png in a directory under SnsUtil.getRootPath(). generateQrCode does
 * the whole job in one call and returns the file path, so each call with the same directory name
 * writes to the same file. Any failure, whether in creating the file, encoding or saving, is
 * rethrown as an unchecked RuntimeException.
 */
package com.tencent.sns.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tencent.sns.SnsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {
    
    private String dirName;
    private String fileName = "code.png";

    public QrCodeGenerator(String dirName){
        this.dirName = dirName;
    }
    
    public String generateQrCode(Bitmap logo,String targetUrl,int width,int height){
        try {
            File dir = new File(SnsUtil.getRootPath()+File.separator+dirName);
            if(!dir.exists()){
                dir.mkdirs();
            }
            File file = new File(dir.getPath()+File.separator+fileName);
            if(!file.exists()){
                file.createNewFile();
            }
            Map<EncodeHintType, Object> hints=new HashMap<EncodeHintType, Object>();
            // Level H is the highest error-correction level, which keeps the code readable while
            // the logo covers its centre.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 10);
            BitMatrix bitMatrix = new QRCodeWriter().encode(targetUrl, BarcodeFormat.QR_CODE, width, height,hints);
            Bitmap bitmap = SnsUtil.toBitmap(bitMatrix);
            try{
                // The logo square is 15% of the matrix width and is centred. For a matrix and
                // bitmap both 300 pixels wide, the size is floor(45.0) = 45, and left and top are
                // (300-45)/2 = 127.
                int logoFilterSize = (int) Math.floor(bitMatrix.getWidth()*0.15);
                int left = (bitmap.getWidth()-logoFilterSize)/2;
                int top = (bitmap.getHeight()-logoFilterSize)/2;
                if(logo != null){
                    Paint paint=new Paint();
                    Canvas canvas=new Canvas(bitmap);
                    paint.setColor(Color.BLACK);
                    // A black square reaching 5 pixels beyond the logo area is drawn first, then a
                    // white square reaching 4 pixels beyond it, leaving a 1-pixel black border
                    // around a 4-pixel white margin.
                    Rect blackFrame=new Rect(left-5, top-5, left+logoFilterSize+5, top+logoFilterSize+5);
                    canvas.drawRect(blackFrame, paint);
                    paint.setColor(Color.WHITE);
                    Rect whiteFrame=new Rect(left-4, top-4, left+logoFilterSize+4, top+logoFilterSize+4);
                    canvas.drawRect(whiteFrame, paint);
                    // The whole logo is scaled into the square regardless of its aspect ratio.
                    canvas.drawBitmap(logo, new Rect(0,0,logo.getWidth(),logo.getHeight()),
                            new Rect(left, top, left+logoFilterSize, top+logoFilterSize), null);
                }
                
                SnsUtil.saveBitmap(bitmap, file);
            }finally{
                // The bitmap is recycled even when saving throws, so it must not be used after
                // this point.
                bitmap.recycle();
            }
            return file.getPath();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        
    }
}
