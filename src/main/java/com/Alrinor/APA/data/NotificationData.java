/*
 * Plain holder for a notification's id, title and time, with currentTime stored as an int.
 */
package com.Alrinor.APA.data;

public class NotificationData {
	public int notificationID;
	public int currentTime;
	public String time;
	public String title;
}
