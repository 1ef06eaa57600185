/*
 * Offer kinds, parsed by name from JSON and named in icon file names.
 */
package com.weltaren.model;

/**
 * The kind of an offer. Sent between screens as an ordinal, so new types go at the end.
 */
public enum WeltarenAdType {
	APP_INSTALL,
	VIDEO
}
