/*
 * Declares Y1731InvUtil, a class with no members.
 */
package com.syberel.y1731.util;

public class Y1731InvUtil {
}
