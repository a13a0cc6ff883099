/*
 * Holds a fetched response body and its status code; Utils.processUrl builds one, setting the code
 * to 0 for non-HTTP connections.
 */
package com.mivorio.adclient.android.utils;

public class HttpResponse {
	
	private String response;
	
	private int returnCode;
	
	public HttpResponse(String response, int returnCode) {
		this.response = response;
		this.returnCode = returnCode;
	}

	public String getResponse() {
		return response;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

}
