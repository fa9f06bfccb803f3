/*
 * Plain holder for one floorPlan table row, filled column by column in FloorPlanMain_Old.
 */
package com.Alrinor.APA.data;

public class FloorPlanData {
	public int id;
	public String title;
	public String imageName;
	public String location;
}
