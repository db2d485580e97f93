/*
 * Three constants naming which users a fetch should cover.
 */
package com.galvilin.t4t;

public enum UserFetchFilter {
	ALL_USERS,
	ONLY_LOGINS,
	ONLY_UNCACHED_USERS
}
