/*
 * Plain data holder with a title and two int fields, location and color.
 */
package com.welredex.islamalarm.model;

public class Image {
	public String title;
	public int location;
	public int color;
}
