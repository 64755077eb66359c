/*
 * Daily finance item built from a JSON object; it is Serializable so it can travel in an Intent
 * extra to the detail screen.
 */
package com.talbera.stockdoctor.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财经日报条目
 */
public class CaiJingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String time;
	public String content;

	public CaiJingInfo(JSONObject object) throws JSONException {
		// getString throws JSONException when any of the three keys is missing, so a partial
		// object yields no item.
		title = object.getString("title");
		time = object.getString("time");
		content = object.getString("content");
	}
}
