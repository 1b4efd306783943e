/*
 * Single callback that receives the URL of a web view click.
 */
package com.VelleLin.Shopper.listeners;

public abstract class AdWebViewClickListener {
	public abstract void onClick(String url);
}
