/*
 * Declares an empty class with no fields or methods.
 */
package com.android.jalnoren;

public class RedoomProcessActivity {
}
