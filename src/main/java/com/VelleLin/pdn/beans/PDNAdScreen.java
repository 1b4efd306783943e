package com.VelleLin.pdn.beans;

/**
 * Width and height in pixels, of the device screen or of an ad placeholder.
 */
public class PDNAdScreen {

	private int width;
	private int height;

	public PDNAdScreen(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
