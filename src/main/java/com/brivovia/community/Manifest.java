/*
 * Holds the app-specific permission name for receiving push messages.
 */
package com.brivovia.community;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.brivovia.community.permission.C2D_MESSAGE";
	}
}
