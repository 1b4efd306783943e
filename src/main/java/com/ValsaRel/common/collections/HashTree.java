package com.ValsaRel.common.collections;

import java.util.LinkedHashMap;

/**
 * A tree of nodes: each key maps to the subtree below it, and keys keep their insertion order.
 */
public class HashTree extends LinkedHashMap<Object, HashTree> {

	private static final long serialVersionUID = 1L;
}
