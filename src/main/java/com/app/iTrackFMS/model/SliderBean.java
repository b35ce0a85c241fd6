/*
 * Holds one slider entry: its title and description text plus the link and image addresses, all
 * stored as passed.
 */
package com.app.iTrackFMS.model;

public class SliderBean {
    public String title;
    public String description;
    public String postURL;
    public String imageURL;

	public SliderBean(String title, String description, String postURL, String imageURL) {
		this.title = title;
		this.description = description;
		this.postURL = postURL;
		this.imageURL = imageURL;
	}
}
