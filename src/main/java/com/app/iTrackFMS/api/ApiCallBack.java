/*
 * Receives a request's outcome as a status string, the endpoint path and the raw response body.
 */
package com.app.iTrackFMS.api;

public interface ApiCallBack {

	public void fetchDataCallback(final String status, final String apiName, final String result);
}
