package com.mivorio.adclient.android.data;

import java.io.Serializable;

/**
 * Model object for one error message of the ad API status response.
 */
public class ErrorMessage implements Serializable {

	/**
	 * code of the message made when the server answer can't be read
	 */
	public static final String PARSE_ERROR = "parse_error";

	private String code;
	private String message;
	private String defaultMessage;

	/**
	 * @param code error code
	 * @param message message sent by the server
	 * @param defaultMessage message to show when the server sent none
	 */
	public ErrorMessage(String code, String message, String defaultMessage) {
		this.code = code;
		this.message = message;
		this.defaultMessage = defaultMessage;
	}

}
