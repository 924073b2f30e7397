// Working replacement of the Jce library, written for this project; it holds only the members
// its callers use.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes Jce fields. A null String, byte[], Map, list or struct field is not written at all, so
 * reading it back as required fails; a null inside a map or list is rejected.
 */
public class JceOutputStream {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public JceOutputStream() {
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	private void head(int type, int tag) {
		if (tag < 15) {
			out.write(tag << 4 | type);
		} else {
			out.write(0xF0 | type);
			out.write(tag);
		}
	}

	private void raw(long v, int bytes) {
		for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
			out.write((int) (v >>> shift));
		}
	}

	public void write(long v, int tag) {
		if (v == 0) {
			head(12, tag);
		} else if (v == (byte) v) {
			head(0, tag);
			raw(v, 1);
		} else if (v == (short) v) {
			head(1, tag);
			raw(v, 2);
		} else if (v == (int) v) {
			head(2, tag);
			raw(v, 4);
		} else {
			head(3, tag);
			raw(v, 8);
		}
	}

	public void write(boolean v, int tag) {
		write(v ? 1 : 0, tag);
	}

	public void write(String s, int tag) {
		if (s == null) {
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		if (b.length <= 255) {
			head(6, tag);
			raw(b.length, 1);
		} else {
			head(7, tag);
			raw(b.length, 4);
		}
		out.write(b, 0, b.length);
	}

	public void write(byte[] b, int tag) {
		if (b == null) {
			return;
		}
		head(13, tag);
		head(0, 0);
		write(b.length, 0);
		out.write(b, 0, b.length);
	}

	public void write(Map<?, ?> m, int tag) {
		// A null map writes nothing here, where the Jce library writes it as an empty map.
		if (m == null) {
			return;
		}
		head(8, tag);
		write(m.size(), 0);
		for (Map.Entry<?, ?> e : m.entrySet()) {
			writeAny(e.getKey(), 0);
			writeAny(e.getValue(), 1);
		}
	}

	public void write(Collection<?> c, int tag) {
		// A null collection writes nothing here, where the Jce library writes it as an empty list.
		if (c == null) {
			return;
		}
		head(9, tag);
		write(c.size(), 0);
		for (Object o : c) {
			writeAny(o, 0);
		}
	}

	public void write(JceStruct s, int tag) {
		if (s == null) {
			return;
		}
		head(10, tag);
		s.writeTo(this);
		head(11, 0);
	}

	private void writeAny(Object o, int tag) {
		if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
			write(((Number) o).longValue(), tag);
		} else if (o instanceof Boolean) {
			write((boolean) (Boolean) o, tag);
		} else if (o instanceof String) {
			write((String) o, tag);
		} else if (o instanceof byte[]) {
			write((byte[]) o, tag);
		} else if (o instanceof Map) {
			write((Map<?, ?>) o, tag);
		} else if (o instanceof Collection) {
			write((Collection<?>) o, tag);
		} else if (o instanceof JceStruct) {
			write((JceStruct) o, tag);
		} else {
			// Float and Double land here and are rejected, though the Jce library writes them as
			// types 4 and 5.
			throw new IllegalArgumentException("Jce cannot write "
					+ (o == null ? "null" : o.getClass().getName()) + " at tag " + tag);
		}
	}
}
