/*
 * Declares three callbacks, addNode, subtractNode and processPath, for implementers.
 */
package com.ValsaRel.common.collections;

public interface HashTreeTraverser
{
	public void addNode(Object HashData, HashTree nHashTree);
	public void subtractNode();
	public void processPath();

}
