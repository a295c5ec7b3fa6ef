/*
 * Two integer constants, set once in a static initializer, that callers can use as image resource
 * ids.
 */
package com.torbezo.floatlabelpattern;

public final class ImageResources {
	public static final int flagIconRes;
	public static final int flagIconPlusRes;
	static {
		flagIconRes = 2131231160;
		flagIconPlusRes = 2131231448;
	}
}
