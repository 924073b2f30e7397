// Working replacement of the Jce library, written for this project; it holds only the members
// its callers use.
package com.qq.taf.jce;

/** A Jce-encoded record; subclasses read and write their own fields by tag. */
public abstract class JceStruct {
	public abstract void readFrom(JceInputStream is);

	public abstract void writeTo(JceOutputStream os);

	/**
	 * Abstract in this stub, so each subclass must define it, unlike the Jce library's JceStruct,
	 * which gives display an empty default body.
	 */
	public abstract void display(StringBuilder sb, int level);
}
