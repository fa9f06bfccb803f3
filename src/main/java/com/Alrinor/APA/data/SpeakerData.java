/*
 * Plain holder for one speaker's image name, name, description, link flag and priority.
 */
package com.Alrinor.APA.data;

public class SpeakerData {
	public int speakerID;
	public String imageName;
	public String name;
	public String description;	
	public boolean link;	
	public int priority;	
}
