/*
 * Looks up one parameter in a query string by splitting it on '&' and comparing each URL-decoded
 * key with the name; the value is decoded only for the pair that matches.
 */
package com.galvilin.t4t.query;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads parameters from a URL query string such as "oauth_token=a&oauth_verifier=b".
 */
public class QueryParser {
	private final String query;

	public QueryParser(String query) {
		this.query = query;
	}

	/**
	 * Returns the URL-decoded value of the first parameter with this name, "" when it has no
	 * '=', or null when it is absent.
	 */
	public String getParameter(String name) {
		// Example: "a=1&b=2" with name b skips the first pair and returns "2"; with name c the
		// loop ends and null is returned.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq == -1 ? pair : pair.substring(0, eq);
			if (decode(key).equals(name)) {
				// Only the first '=' splits, so "a=b=c" gives "b=c" for a; a '+' in the value
				// decodes to a space.
				return eq == -1 ? "" : decode(pair.substring(eq + 1));
			}
		}
		return null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new AssertionError(e);
		}
	}
}
