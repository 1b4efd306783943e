package com.ValsaRel.common.commonUtils;

import java.util.Vector;

/**
 * Sorts a Vector of Comparable elements in place.
 */
public class QuickSorter {

	/**
	 * Ascending order when ascending is true, descending otherwise. Returns the same vector.
	 */
	public static Vector quicksort(Vector list, boolean ascending) {
		if (list != null)
			quicksort(list, 0, list.size() - 1, ascending);
		return list;
	}

	private static void quicksort(Vector list, int low, int high, boolean ascending) {
		while (low < high) {
			Comparable pivot = (Comparable) list.elementAt((low + high) >>> 1);
			int i = low, j = high;
			while (i <= j) {
				while (compare((Comparable) list.elementAt(i), pivot, ascending) < 0) i++;
				while (compare((Comparable) list.elementAt(j), pivot, ascending) > 0) j--;
				if (i <= j) {
					Object tmp = list.elementAt(i);
					list.setElementAt(list.elementAt(j), i);
					list.setElementAt(tmp, j);
					i++;
					j--;
				}
			}
			// recurse into the smaller part, loop over the larger one
			if (j - low < high - i) {
				quicksort(list, low, j, ascending);
				low = i;
			} else {
				quicksort(list, i, high, ascending);
				high = j;
			}
		}
	}

	private static int compare(Comparable a, Comparable b, boolean ascending) {
		return ascending ? a.compareTo(b) : b.compareTo(a);
	}
}
