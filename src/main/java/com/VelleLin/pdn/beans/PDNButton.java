package com.VelleLin.pdn.beans;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.UUID;

/**
 * PDNButton.java - class that contains data for displaying 
 * a clickable button.
 * 
 * Each PDNButton has a unique hash, generated randomly
 * unless one is given at construction.
 */
public class PDNButton implements Serializable{
	private static final long serialVersionUID = 1321484321832148324L;
	
	/**
	 * Each instance gets a random UUID. PDNButton(String) overwrites it after this initializer
	 * runs, so passing null leaves hash null.
	 */
	private String hash = UUID.randomUUID().toString();
	/**
	 * -1 marks "no image". createButton and isRotatable both test for it, so setting a real
	 * resource id switches the button to image mode.
	 */
	private int imageId = -1;
	private String textLine1;
	private int textLine1Color = Color.BLACK;
	/**
	 * Passed to TextView.setTextSize(float), which reads the value in scaled pixels (sp).
	 */
	private float textLine1Size = 15;
	private String textLine2;
	private int textLine2Color = Color.BLACK;
	private float textLine2Size = 15;
	
	public PDNButton() {
	}
	
	public PDNButton(String hash) {
		this();
		this.hash = hash;
	}
	
	/**
	 * Gets the ID of the image resource
	 * @return
	 */
	public int getImageId() {
		return imageId;
	}
	
	/**
	 * Sets the ID of the image resource
	 * @param imageId
	 */
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	/**
	 * Gets the first line of text on the button
	 * @return
	 */
	public String getTextLine1() {
		return textLine1;
	}
	
	/**
	 * Sets the first line of text on the button
	 * @param textLine1
	 */
	public void setTextLine1(String textLine1) {
		this.textLine1 = textLine1;
	}
	
	/**
	 * Gets the colour of the first line of text
	 * @return
	 */
	public int getTextLine1Color() {
		return textLine1Color;
	}
	
	/**
	 * Sets the colour of the first line of text
	 * @param textLine1Color
	 */
	public void setTextLine1Color(int textLine1Color) {
		this.textLine1Color = textLine1Color;
	}
	
	/**
	 * Gets the text size of the first line of text
	 * @return
	 */
	public float getTextLine1Size() {
		return textLine1Size;
	}
	
	/**
	 * Sets the text size of the first line of text
	 * @param textLine1Size
	 */
	public void setTextLine1Size(float textLine1Size) {
		this.textLine1Size = textLine1Size;
	}
	
	/**
	 * Gets the string of the second line of text on 
	 * the button.
	 * @return
	 */
	public String getTextLine2() {
		return textLine2;
	}
	
	/**
	 * Sets the string of the second line of text on 
	 * the button.
	 * @param textLine2
	 */
	public void setTextLine2(String textLine2) {
		this.textLine2 = textLine2;
	}
	
	/**
	 * Gets the colour of the second line of text
	 * @return
	 */
	public int getTextLine2Color() {
		return textLine2Color;
	}
	
	/**
	 * Sets the colour of the second line of text
	 * @param textLine2Color
	 */
	public void setTextLine2Color(int textLine2Color) {
		this.textLine2Color = textLine2Color;
	}
	
	/**
	 * Gets the text size of the second line of text
	 * @return
	 */
	public float getTextLine2Size() {
		return textLine2Size;
	}
	
	/**
	 * Sets the text size of the second line of text
	 * @param textLine2Size
	 */
	public void setTextLine2Size(float textLine2Size) {
		this.textLine2Size = textLine2Size;
	}
	
	/**
	 * Returns the hash of the button.
	 * This hash is generated randomly if not
	 * provided at construction.
	 * @return
	 */
	public String getHash() {
		return hash;
	}
	
	/**
	 * Creates the button view with the params specified
	 * in the other methods of this class
	 * @param mContext
	 * @return
	 */
	public View createButton(Context mContext) {
		View btn;
		if (imageId != -1) {
			btn = new ImageButton(mContext);
			((ImageButton)btn).setImageResource(imageId);
			btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			btn.setBackgroundColor(Color.TRANSPARENT);
		} else {
			LinearLayout linear = new LinearLayout(mContext);
			btn = linear;
			linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linear.setOrientation(LinearLayout.VERTICAL);
			TextView text1 = new TextView(mContext);
			LinearLayout.LayoutParams linLpText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linLpText.gravity = Gravity.CENTER_HORIZONTAL;
			text1.setLayoutParams(linLpText);
			text1.setText(textLine1);
			text1.setTextColor(textLine1Color);
			text1.setTextSize(textLine1Size);
			linear.addView(text1);
			if (textLine2 != null && textLine2.trim().length() > 0) {
				TextView text2 = new TextView(mContext);
				LinearLayout.LayoutParams linLpText2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linLpText2.gravity = Gravity.CENTER_HORIZONTAL;
				text2.setLayoutParams(linLpText2);
                text2.setText(textLine2);
                text2.setTextColor(textLine2Color);
                text2.setTextSize(textLine2Size);
                linear.addView(text2);
			}
		}
		return btn;
	}

	/**
	 * Only image buttons count as rotatable; text buttons never do.
	 */
	public boolean isRotatable() {
		return imageId != -1;
	}
}
