/*
 * Declares an empty class with no members.
 */
package com.android.jalnoren;

public class SinaAuthActivity
{
}
