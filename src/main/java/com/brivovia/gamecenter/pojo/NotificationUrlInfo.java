/*
 * A mutable holder of a URL's scheme, host and a parameter map, created empty rather than null.
 */
package com.brivovia.gamecenter.pojo;

import java.util.HashMap;
import java.util.Map;

public class NotificationUrlInfo {
	public Map<String, Object> params;
	public String host;
	public String scheme;
	public NotificationUrlInfo() {
		params = new HashMap<String, Object>();
	}
}
