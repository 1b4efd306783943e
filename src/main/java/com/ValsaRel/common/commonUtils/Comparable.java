package com.ValsaRel.common.commonUtils;

/**
 * Ordering used by QuickSorter.
 */
public interface Comparable {
	public int compareTo(Object o);
}
