/*
 * Holds one resource entry as four strings (an id, a path, a checksum and a size in bytes as
 * decimal text), which ResUpdater fills either from ResourceList.xml or from a local file.
 */
package com.elmelix.hypermedia.data;

/**
 * resource class
 *
 */
public class ResData {

	private String id;
	private String path;
	private String checksum;
	private String ressize;

	// set
	public void setResId(String id) {
		this.id = id;
	}

	public void setResPath(String path) {
		this.path = path;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setResSize(String ressize) {
		this.ressize = ressize;
	}

	// get
	public String getResId() {
		return id;
	}

	public String getResPath() {
		return path;
	}

	public String getChecksum() {
		return checksum;
	}

	public String getResSize() {
		return ressize;
	}
}
