/*
 * Relative directory paths built with the platform separator, all under one zuimei/count_down root
 * (download, video, photo and pic); the image disk cache in ZUIDaysApplication uses the same root
 * with a cache folder.
 */
package com.drarivo.suite.nicecountdown.constant;

import java.io.File;

public interface PathConstants {

	String downloadPath = "zuimei" + File.separator + "count_down" + File.separator
			+ "download";
	String videoPath = "zuimei" + File.separator + "count_down"
			+ File.separator + "video";

	String photoPath = "zuimei" + File.separator + "count_down"
			+ File.separator + "photo";
	String picPath = "zuimei" + File.separator + "count_down"
			+ File.separator + "pic";
}
