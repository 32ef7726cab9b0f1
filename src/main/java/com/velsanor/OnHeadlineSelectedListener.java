package com.velsanor;

public interface OnHeadlineSelectedListener {
	/**
	 * 
	 * @param type 类别
	 */
	public void onArticleSelected(String type);
}
