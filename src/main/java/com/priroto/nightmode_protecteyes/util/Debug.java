/*
 * Holds one shared string constant, named debug, and nothing else.
 */
package com.priroto.nightmode_protecteyes.util;

public class Debug {
	public static final String debug="passedNightMode";
}
