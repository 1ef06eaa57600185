/*
 * Maps each impression type to the integer code the server expects.
 */
package com.weltaren.model;

public enum ImpressionType {

	OFFERWALL;
	
	public int getServerExpectedValue(){
		int ret = -1;
		switch (this) {
		case OFFERWALL:
			ret = 3;
			break;

		default:
			break;
		}
		
		return ret;
	}
}
