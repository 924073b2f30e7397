// Working replacement of the Jce library, written for this project; it holds only the members
// its callers use.
package com.qq.taf.jce;

import java.util.Arrays;
import java.util.Objects;

public final class JceUtil {
	private JceUtil() {
	}

	public static boolean equals(long a, long b) {
		return a == b;
	}

	public static boolean equals(boolean a, boolean b) {
		return a == b;
	}

	/** Null-safe; byte arrays are compared by content. */
	public static boolean equals(Object a, Object b) {
		if (a instanceof byte[] && b instanceof byte[]) {
			return Arrays.equals((byte[]) a, (byte[]) b);
		}
		return Objects.equals(a, b);
	}
}
