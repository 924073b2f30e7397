/*
 * Adapter to zxing core (com.google.zxing:core), which does the work: encodes a QR code with its
 * QRCodeWriter.
 */
package com.google.zxing.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRBuilder {
	public static BitMatrix build(String contents, int width, int height,
			Map<QREntity.EncodeHintType, Object> hints) throws WriterException {
		Map<EncodeHintType, Object> zxingHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		for (Map.Entry<QREntity.EncodeHintType, Object> hint : hints.entrySet()) {
			Object value = hint.getValue();
			if (value instanceof QREntity.ErrorCorrectionLevel) {
				value = ErrorCorrectionLevel.valueOf(((QREntity.ErrorCorrectionLevel) value).name());
			}
			zxingHints.put(EncodeHintType.valueOf(hint.getKey().name()), value);
		}
		return new BitMatrix(new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height, zxingHints));
	}
}
