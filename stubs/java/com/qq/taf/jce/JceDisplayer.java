// Working replacement of the Jce library, written for this project; it holds only the members
// its callers use.
package com.qq.taf.jce;

import java.util.Collection;
import java.util.Map;

/** Appends one tab-indented "name: value" line per field; nested items go one level deeper. */
public class JceDisplayer {
	private final StringBuilder sb;
	private final int level;

	public JceDisplayer(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	private void line(String name, Object value) {
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
		sb.append(name).append(": ").append(value).append('\n');
	}

	public void display(long v, String name) {
		line(name, v);
	}

	public void display(boolean v, String name) {
		line(name, v);
	}

	public void display(String v, String name) {
		line(name, v);
	}

	public void display(byte[] v, String name) {
		if (v == null) {
			line(name, null);
			return;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : v) {
			hex.append(String.format("%02x", b));
		}
		line(name, hex);
	}

	public void display(Map<?, ?> m, String name) {
		line(name, m == null ? null : "{" + m.size() + "}");
		if (m != null) {
			JceDisplayer inner = new JceDisplayer(sb, level + 1);
			for (Map.Entry<?, ?> e : m.entrySet()) {
				inner.any(e.getValue(), String.valueOf(e.getKey()));
			}
		}
	}

	public void display(Collection<?> c, String name) {
		line(name, c == null ? null : "[" + c.size() + "]");
		if (c != null) {
			JceDisplayer inner = new JceDisplayer(sb, level + 1);
			int i = 0;
			for (Object o : c) {
				inner.any(o, "[" + i++ + "]");
			}
		}
	}

	public void display(JceStruct s, String name) {
		line(name, s == null ? null : s.getClass().getSimpleName());
		if (s != null) {
			s.display(sb, level + 1);
		}
	}

	private void any(Object o, String name) {
		if (o instanceof byte[]) {
			display((byte[]) o, name);
		} else if (o instanceof Map) {
			display((Map<?, ?>) o, name);
		} else if (o instanceof Collection) {
			display((Collection<?>) o, name);
		} else if (o instanceof JceStruct) {
			display((JceStruct) o, name);
		} else {
			line(name, o);
		}
	}
}
