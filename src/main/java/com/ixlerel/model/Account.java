/*
 * Static holder for the logged-in credentials and user, shared by every caller in the process.
 */
package com.ixlerel.model;

/**
 * Represent a application account
 */
public class Account {
	public static String username;
	public static String password;
	public static User currentUser;
	
	public static Long getCurrentUserId() {
		return currentUser != null ? currentUser.getId() : null;
	}
}
