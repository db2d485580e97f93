/*
 * Declares two constants, RECENT and OLDER, naming a conversation direction.
 */
package com.galvilin.t4t;

public enum ConversationDirection {
	RECENT, OLDER
}
