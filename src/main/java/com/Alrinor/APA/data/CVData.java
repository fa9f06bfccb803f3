/*
 * Plain field holder linking a year and a qualification to a speaker through speakerID.
 */
package com.Alrinor.APA.data;

public class CVData {
	public int id;
	public int speakerID;
	public String year;
	public String qualification; 
}
