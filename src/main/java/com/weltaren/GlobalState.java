/*
 * Static process-wide flags; Weltaren.internalInit sets sInitState to IN_PROGRESS when it starts
 * loading the config.
 */
package com.weltaren;

/**
 * State shared by the SDK's calls and screens.
 */
public class GlobalState {

	public enum InitState {
		NOT_STARTED, IN_PROGRESS, SUCCESSFUL, FAILED
	}

	public enum UIState {
		NOT_SHOWING_AD
	}

	public static InitState sInitState = InitState.NOT_STARTED;

	public static UIState sUIState = UIState.NOT_SHOWING_AD;
}
