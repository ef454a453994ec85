package com.ixtaren.android;

import org.apache.http.message.BasicNameValuePair;

/**
 * One request parameter. The value may be null.
 */
public class HttpParam extends BasicNameValuePair {

	public HttpParam(String name, String value) {
		super(name, value);
	}
}
