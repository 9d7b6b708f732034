/*
 * Holds the app's custom cloud-messaging permission name as a string constant, nested under a
 * permission class.
 */
package com.alsavan.fanspick;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.alsavan.fanspick.permission.C2D_MESSAGE";
	}
}
