/*
 * Holds the platform's line separator, read once at class load.
 */
package com.ellelia.xtest.common;

public interface IStringConstants
{
	String LINE_SEPARATOR = System.lineSeparator();
}
