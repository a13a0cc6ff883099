package com.mivorio.adclient.android.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model object for the ad API status response.
 * Contains the status code, denoting the success or failure of the ad request,
 * and message container with error messages.
 */
public class Status implements Serializable {

	public static final String SUCCESS = "success";
	public static final String FAILURE = "failure";

	private String code;
	private List<ErrorMessage> errorMessages;

	//shared empty list used for success statuses
	private static final List<ErrorMessage> emptyList = new ArrayList<ErrorMessage>();

	/**
	* parameter-full constructor
	* @param code status code string
	* @param errorMessages list of ErrorMessage objects 
	*/
	public Status(String code, List<ErrorMessage> errorMessages) {
		this.code = code;
		this.errorMessages = errorMessages;
	}

	/**
	* Returns a Status object with success code 
	*/
	public final static Status getSuccess() {
		// Each call creates a new Status, but all of them hold the same static empty list. A
		// message added to one success status's list appears on every other.
		return new Status(SUCCESS, emptyList);
	}
	
	/**
	* retrieves the status code.
	* @return String success or failure
	*/
	public String getCode() {
		return this.code;
	}

	/**
	* List of error messages
	* @return list of ErrorMessage
	*/
	public List<ErrorMessage> getErrorMessages() {
		return this.errorMessages;
	}

	/**
	* returns the success flag
	* @return boolean success
	*/
	public boolean isSuccessful() {
		// Only the exact, case-sensitive code "success" counts. A null code or "failure" is not
		// successful.
		return SUCCESS.equals(code);
	}

	/**
	* sets the status code
	* @param code String - success or failure
	*/
	public void setCode(String code) {
		this.code = code;
	}

	/**
	* set a list of error messages
	* @param errorMessages list of ErrorMessage 
	*/
	public void setErrorMessages(List<ErrorMessage> errorMessages) {
		this.errorMessages = errorMessages;
	}
}
