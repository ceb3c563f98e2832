package com.android.app;

/**
 * How a screen shows that it is loading: a modal dialog, or a view over its content.
 */
public enum LoadingMode {
	/**
	 * DIALOG is modal; CONTENT covers only the content frame and leaves the title bar usable.
	 */
	DIALOG, CONTENT
}
