/*
 * Declares FragmentUtils, a class with no fields or methods.
 */
package com.obdalia.utils;

public class FragmentUtils {
}
