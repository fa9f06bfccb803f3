/*
 * Plain holder tying one image file name to an event through eventID.
 */
package com.Alrinor.APA.data;

public class KeySlideData {
	public int keySlideID;
	public int eventID;
	public String imageName;
}
