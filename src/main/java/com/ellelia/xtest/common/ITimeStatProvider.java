package com.ellelia.xtest.common;

/**
 * A named time statistic.
 */
public interface ITimeStatProvider
{
	String getName();

	/**
	 * @return the time measured so far, in milliseconds.
	 */
	long getTime();
}
