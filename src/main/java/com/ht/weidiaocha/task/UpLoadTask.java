/*
 * Lazily created single shared instance with no other state.
 */
package com.ht.weidiaocha.task;

public class UpLoadTask {

	private static UpLoadTask instance = null;

	public static UpLoadTask getInstance() {
		if (instance == null) {
			instance = new UpLoadTask();
		}
		return instance;
	}

}
