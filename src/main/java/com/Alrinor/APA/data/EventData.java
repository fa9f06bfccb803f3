/*
 * Plain holder for one event, linked to its program both by programID and as an object, together
 * with the list of its speakers.
 */
package com.Alrinor.APA.data;

import java.util.ArrayList;

public class EventData {
	public int eventID;
	public int programID;
	public String title;
	public String shortDesc;
	public String longDesc;
	public String time;
	public String eventGroup;
	public String location;
	public ProgramData programData;
	public ArrayList<SpeakerData> speakerDatas;
}
