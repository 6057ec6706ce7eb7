/*
 * Only add(E) enforces maxSize: it removes the head first, so appends through it keep the newest
 * items.
 */
package jp.co.seltarel.petaco.util;

import java.util.LinkedList;

public final class BoundedLinkedList<E> extends LinkedList<E> {
	private int maxSize;

	public BoundedLinkedList(int size) {
		this.maxSize = size;
	}

	@Override
	public synchronized boolean add(E k) {
		if (size() >= maxSize) {
			removeFirst();
		}
		return super.add(k);
	}
}
