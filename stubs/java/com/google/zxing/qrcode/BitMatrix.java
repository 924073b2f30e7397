/*
 * Adapter to zxing core (com.google.zxing:core), which does the work: a QR code's modules.
 */
package com.google.zxing.qrcode;

public class BitMatrix {
	private final com.google.zxing.common.BitMatrix matrix;

	BitMatrix(com.google.zxing.common.BitMatrix matrix) {
		this.matrix = matrix;
	}

	public int getWidth() {
		return matrix.getWidth();
	}

	public int getHeight() {
		return matrix.getHeight();
	}

	public boolean get(int x, int y) {
		return matrix.get(x, y);
	}
}
