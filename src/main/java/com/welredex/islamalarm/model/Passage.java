/*
 * Plain data holder for a text with its sura and aya numbers.
 */
package com.welredex.islamalarm.model;

public class Passage {
	public int sura;
	public int aya;
	public String text;
}
