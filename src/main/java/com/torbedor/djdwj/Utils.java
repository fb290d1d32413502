/*
 * Declares an empty public class with no fields or methods.
 */
package com.torbedor.djdwj;

public class Utils {
}
