/*
 * Plain field holder for contact details: three hotline numbers, hotel and restaurant URLs and
 * addresses, and imprint text.
 */
package com.Alrinor.APA.data;

public class ContactData {
	public int id;
	public String hotline1Number;
	public String hotline2Number;
	public String hotline3Number;
	public String hotelURL;
	public String restaurantURL;
	public String hotelAddress;
	public String restaurantAddress;
	public String imprintContent;
}
