/*
 * Avatar sizes; IconFiles gives BIGGER its own file, while the others share one.
 */
package com.galvilin.t4t;

enum AvatarSize {
	BIGGER,
	MINI, 
	NORMAL
}
