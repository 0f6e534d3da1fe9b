/*
 * Holds the data of one list row: a coupon id fixed at construction, an image bitmap and four text
 * lines; the image and each line can be replaced through setters, but the id cannot.
 */
package com.zenvenor;

import android.graphics.Bitmap;

public class RowItem {
    private int idCoupon;
	private Bitmap imageBitmap;
	private String firstLine;
	private String secondLine;
	private String thirdLine;
	private String fourLine;
	
	/**
	 * Arguments map in order to the id, the image and lines one to four; nothing is checked, so
	 * nulls are stored as given.
	 */
	public RowItem(int id_coupon, Bitmap image, String first_line, String second_line, String third_line, String four_line) {
	    idCoupon = id_coupon;
		imageBitmap = image;
	    firstLine = first_line;
		secondLine = second_line;
		thirdLine = third_line;
		fourLine = four_line;
	}
    public int getCouponID() {
		return idCoupon;
	}
    
	public String getFirstLine() {
		return firstLine;
	}
	public String getSecondLine() {
		return secondLine;
	}
	public String getThirdLine() {
		return thirdLine;
	}
	public String getFourLine() {
		return fourLine;
	}

	public void setFirstLine(String first_line) {
		firstLine = first_line;
	}
	public void setSecondLine(String second_line) {
		secondLine = second_line;
	}
	public void setThirdLine(String third_line) {
		thirdLine = third_line;
	}
	public void setFourLine(String four_line) {
		fourLine = four_line;
	}
	

	public Bitmap getBitmapImage() {
		return imageBitmap;
	}

	public void setBitmapImage(Bitmap image) {
		imageBitmap = image;
	}
	
}
