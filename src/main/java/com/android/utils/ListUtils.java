package com.android.utils;

import java.util.List;

public class ListUtils {

	/**
	 * A null list counts as empty.
	 */
	public static int getSize(List<?> list) {
		// Callers can loop from 0 to getSize(list) without a null check first.
		return list == null ? 0 : list.size();
	}
}
