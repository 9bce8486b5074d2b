package com.melrivel.xhsg;

/**
 * What GCMIntentService received, kept for the game to read.
 */
public final class CommonUtilities {
	public static String REGISTRATION_ID;
	public static long USER_CID;
	public static String NOTICE_MESSAGE;
	public static String NOTICE_ERROR;
}
