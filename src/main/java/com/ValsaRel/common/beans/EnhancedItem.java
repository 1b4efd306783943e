/*
 * Contract for items that can be tested against a criteria object and shown as text.
 */
package com.ValsaRel.common.beans;

public interface EnhancedItem {
	public boolean matchCriteria(Object criteria);
	public String displayValue();
}
