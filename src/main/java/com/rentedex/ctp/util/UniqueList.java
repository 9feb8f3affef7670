package com.rentedex.ctp.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 不含重复元素（按 equals）的 ArrayList，保持加入顺序；加入已有元素时不加入并返回 false。
 */
public class UniqueList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 6232484327263849416L;

	public UniqueList() {
		super();
	}

	public UniqueList(int initialCapacity) {
		super(initialCapacity);
	}

	public UniqueList(Collection<? extends E> c) {
		super();
		addAll(c);
	}

	@Override
	public boolean add(E e) {
		if (contains(e)) {
			return false;
		}
		return super.add(e);
	}

	@Override
	public void add(int index, E e) {
		if (!contains(e)) {
			super.add(index, e);
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean changed = false;
		if (c != null) {
			for (E e : c) {
				changed |= add(e);
			}
		}
		return changed;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		int i = index;
		if (c != null) {
			for (E e : c) {
				if (!contains(e)) {
					super.add(i++, e);
				}
			}
		}
		return i != index;
	}
}
