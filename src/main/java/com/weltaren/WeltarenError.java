/*
 * Error kinds handed to listeners; the code here reports API_ERROR_SERVER for verification, config
 * and advertising-id failures.
 */
package com.weltaren;

public enum WeltarenError {
	API_ERROR_NO_INTERNET_CONNECTION,
	API_ERROR_SERVER,
	API_ERROR_FRAUD
}
