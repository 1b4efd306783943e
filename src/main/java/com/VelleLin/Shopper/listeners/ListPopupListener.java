/*
 * Five no-argument callbacks, one for each list menu action: share, edit, badge, settings, sort.
 */
package com.VelleLin.Shopper.listeners;

public abstract class ListPopupListener {
	public abstract void shareList();
	public abstract void editList();
	public abstract void listBadge();
	public abstract void settingsList();
	public abstract void sortList();
}
