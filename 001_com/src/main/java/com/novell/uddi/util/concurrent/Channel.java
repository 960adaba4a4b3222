package com.novell.uddi.util.concurrent;

/**
 * A queue through which one thread hands objects to another.
 */
public interface Channel {
	/**
	 * Places the item in the channel, waiting as long as needed for room.
	 */
	void put(Object item) throws InterruptedException;
}
