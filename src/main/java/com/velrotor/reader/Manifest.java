/*
 * Exposes one permission name as a compile-time string constant, grouped in a nested class.
 */
package com.velrotor.reader;

@SuppressWarnings("all")
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="no.midenex.ereader.permission.C2D_MESSAGE";
	}
}
