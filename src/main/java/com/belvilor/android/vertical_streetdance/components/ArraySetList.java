package com.belvilor.android.vertical_streetdance.components;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list that keeps each element once: adding an element that is already in it (by
 * equals) changes nothing.
 */
public class ArraySetList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(E e) {
		return !contains(e) && super.add(e);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean changed = false;
		for (E e : c) {
			changed |= add(e);
		}
		return changed;
	}
}
