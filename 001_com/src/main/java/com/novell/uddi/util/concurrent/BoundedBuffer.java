package com.novell.uddi.util.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A channel holding at most a fixed number of items, taken in the order they were put.
 */
public class BoundedBuffer implements Channel {

	private final ArrayBlockingQueue queue;

	/**
	 * Creates a buffer that holds at most capacity items.
	 */
	public BoundedBuffer(int capacity) {
		// ArrayBlockingQueue refuses a capacity below 1 with IllegalArgumentException. It refuses
		// null items with NullPointerException.
		queue = new ArrayBlockingQueue(capacity);
	}

	/**
	 * Blocks while the buffer is full and has no time limit, unlike offer. An interrupt ends the
	 * wait.
	 */
	public void put(Object item) throws InterruptedException {
		queue.put(item);
	}

	/**
	 * Places the item if room appears within msecs milliseconds.
	 *
	 * @return true if the item was placed
	 */
	public boolean offer(Object item, long msecs) throws InterruptedException {
		return queue.offer(item, msecs, TimeUnit.MILLISECONDS);
	}

	/**
	 * Takes the oldest item, waiting at most msecs milliseconds for one.
	 *
	 * @return the item, or null if none came in time
	 */
	public Object poll(long msecs) throws InterruptedException {
		return queue.poll(msecs, TimeUnit.MILLISECONDS);
	}
}
