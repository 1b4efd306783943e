package com.VelleLin.Shopper.listeners;

/**
 * @title PopupGoldMemberListener Class
 * @description Listener class for the gold member popup.
 */
public abstract class PopupGoldMemberListener {
	/**
	 * Called when the user chooses to purchase from the gold member popup.
	 */
	public abstract void doPurchase();
}
