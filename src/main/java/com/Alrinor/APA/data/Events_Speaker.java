/*
 * Plain link record pairing one event id with one speaker id.
 */
package com.Alrinor.APA.data;

public class Events_Speaker {
	public int eventID;
	public int speakerID;
}
