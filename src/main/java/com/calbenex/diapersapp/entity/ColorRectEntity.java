/*
 * Plain holder that pairs a colour value with a text label.
 */
package com.calbenex.diapersapp.entity;

public class ColorRectEntity {
	public int color;
	public String text;
	
	public ColorRectEntity(int color, String text) {
		super();
		this.color = color;
		this.text = text;
	}
}
