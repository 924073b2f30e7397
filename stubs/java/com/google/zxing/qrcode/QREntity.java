/*
 * Adapter to zxing core (com.google.zxing:core), which does the work: the hint names that the QR
 * code generator uses.
 */
package com.google.zxing.qrcode;

public class QREntity {
	public enum EncodeHintType {
		ERROR_CORRECTION, MARGIN
	}

	public enum ErrorCorrectionLevel {
		L, M, Q, H
	}
}
