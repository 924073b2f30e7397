package com.tencent.sns;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A form to post: its fields in the order they were added.
 */
public class RequestParams {
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	// a null value is sent as the bare name
	public RequestParams add(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
		return this;
	}

	public UrlEncodedFormEntity build() {
		// Encoded as UTF-8 form data; for example, add("a", "1").add("b", "x y") sends
		// "a=1&b=x+y".
		return new UrlEncodedFormEntity(params, Consts.UTF_8);
	}
}
