package com.cynorio.lovestatus.networkhandler;

import com.android.volley.VolleyError;

public interface INetworkCallBack {
	public void onResponse(final String tag, final Object responseObj);

	/**
	 * errorCode is the HTTP status when a response exists, otherwise 0.
	 */
	public void onResponseError(final String tag, final VolleyError errorObj,
								final int errorCode);

	public void onException(final Exception exception);
}
