// Working replacement of the Jce library, written for this project; it holds only the members
// its callers use.
package com.qq.taf.jce;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads Jce fields by tag, skipping lower tags. Truncated or malformed data throws a
 * RuntimeException (BufferUnderflowException or one naming the problem).
 */
public class JceInputStream {
	private final ByteBuffer buf;
	private int type;
	private int tag;

	public JceInputStream(byte[] data) {
		buf = ByteBuffer.wrap(data);
	}

	public long read(long v, int tag, boolean required) {
		return find(tag, required) ? number() : v;
	}

	public boolean read(boolean v, int tag, boolean required) {
		return find(tag, required) ? number() != 0 : v;
	}

	public String readString(int tag, boolean required) {
		return find(tag, required) ? string() : null;
	}

	/** Returns a value shaped like the sample (byte[], Map, list, struct, ...), or null if absent. */
	public Object read(Object sample, int tag, boolean required) {
		return find(tag, required) ? value(sample) : null;
	}

	private void readHead() {
		int b = buf.get() & 0xFF;
		type = b & 0x0F;
		tag = b >>> 4;
		if (tag == 15) {
			tag = buf.get() & 0xFF;
		}
	}

	/** Moves to the head of the wanted tag; stops before a higher tag, a struct end or the end. */
	private boolean find(int want, boolean required) {
		while (buf.hasRemaining()) {
			int start = buf.position();
			readHead();
			if (type == 11 || tag > want) {
				buf.position(start);
				break;
			}
			if (tag == want) {
				return true;
			}
			skipField();
		}
		if (required) {
			// This is a plain RuntimeException here; the Jce library throws its
			// JceDecodeException, a RuntimeException subclass.
			throw new RuntimeException("Jce: required tag " + want + " not found");
		}
		return false;
	}

	private RuntimeException mismatch() {
		return new RuntimeException("Jce: unexpected type " + type + " at tag " + tag);
	}

	private long number() {
		switch (type) {
		case 12: return 0;
		case 0: return buf.get();
		case 1: return buf.getShort();
		case 2: return buf.getInt();
		case 3: return buf.getLong();
		default: throw mismatch();
		}
	}

	/** Reads a length or element count and checks it against the bytes left. */
	private int count(long n) {
		if (n < 0 || n > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		return (int) n;
	}

	private int size() {
		readHead();
		if (tag != 0) {
			throw mismatch();
		}
		return count(number());
	}

	private byte[] bytes(long n) {
		byte[] b = new byte[count(n)];
		buf.get(b);
		return b;
	}

	private String string() {
		if (type != 6 && type != 7) {
			throw mismatch();
		}
		long n = type == 6 ? buf.get() & 0xFF : buf.getInt();
		return new String(bytes(n), StandardCharsets.UTF_8);
	}

	private void expect(int want) {
		if (type != want) {
			throw mismatch();
		}
	}

	private Object value(Object sample) {
		if (sample instanceof String) {
			return string();
		} else if (sample instanceof Long) {
			return number();
		} else if (sample instanceof Boolean) {
			return number() != 0;
		} else if (sample instanceof byte[]) {
			// Only a simple list (type 13) is read into a byte[] here; the Jce library also takes
			// one sent as a type-9 list of single bytes, which throws a type mismatch in this
			// stub.
			expect(13);
			readHead();
			expect(0);
			return bytes(size());
		} else if (sample instanceof Map) {
			expect(8);
			// The sample map must hold an entry to give the key and value shapes; an empty one
			// throws NoSuchElementException here, where the Jce library returns an empty HashMap.
			Map.Entry<?, ?> e = ((Map<?, ?>) sample).entrySet().iterator().next();
			Map<Object, Object> m = new HashMap<>();
			for (int i = size(); i > 0; i--) {
				Object k = read(e.getKey(), 0, true);
				m.put(k, read(e.getValue(), 1, true));
			}
			return m;
		} else if (sample instanceof Collection) {
			expect(9);
			Object elem = ((Collection<?>) sample).iterator().next();
			List<Object> list = new ArrayList<>();
			for (int i = size(); i > 0; i--) {
				list.add(read(elem, 0, true));
			}
			return list;
		} else if (sample instanceof JceStruct) {
			expect(10);
			JceStruct s;
			try {
				s = (JceStruct) sample.getClass().getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException ex) {
				throw new RuntimeException("Jce: cannot create " + sample.getClass().getName(), ex);
			}
			s.readFrom(this);
			skipStruct();
			return s;
		}
		throw new IllegalArgumentException("Jce cannot read into "
				+ (sample == null ? "null" : sample.getClass().getName()));
	}

	private void skipStruct() {
		for (readHead(); type != 11; readHead()) {
			skipField();
		}
	}

	private void skip(long n) {
		buf.position(buf.position() + count(n));
	}

	private void skipField() {
		switch (type) {
		case 0: skip(1); break;
		case 1: skip(2); break;
		case 2: case 4: skip(4); break;
		case 3: case 5: skip(8); break;
		case 6: skip(buf.get() & 0xFF); break;
		case 7: skip(buf.getInt()); break;
		case 8: case 9:
			int perItem = type == 8 ? 2 : 1;
			for (long i = (long) size() * perItem; i > 0; i--) {
				readHead();
				skipField();
			}
			break;
		case 10: skipStruct(); break;
		case 11: case 12: break;
		case 13: readHead(); skip(size()); break;
		default: throw mismatch();
		}
	}
}
