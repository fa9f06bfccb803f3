/*
 * Plain holder for one program: its id, title and datetime string.
 */
package com.Alrinor.APA.data;

public class ProgramData {
	public int programID;
	public String title;
	public String datetime;
}
