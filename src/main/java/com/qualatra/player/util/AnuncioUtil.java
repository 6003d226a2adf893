/*
 * Declares a public class that has no fields or methods.
 */
package com.qualatra.player.util;

public class AnuncioUtil {

}
