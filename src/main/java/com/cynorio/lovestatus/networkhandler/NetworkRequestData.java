/*
 * Plain Serializable bundle of a request's settings. All fields are public with no checks; object
 * fields start null and ints start at zero.
 */
package com.cynorio.lovestatus.networkhandler;

import com.android.volley.Request;

import java.io.Serializable;
import java.util.Map;

public class NetworkRequestData implements Serializable{

	public String url 			= 	null;
	public String tag 			= 	null;
	public Map<String, String> params 	=	null;
	public Request.Priority priority		=	null;
	public int method;
	public int id;
	public Class<?> clazz		=	null;
}
