/*
 * Checks and fetches content updates from a server whose base address is the static SERVER_URL.
 * versionChecked downloads the remote Version.txt to a ".tmp" file beside the local copy, compares
 * the two, and reports one of the four VERSIONCHECK strings through the callback. versionRename
 * then replaces Version.txt with that ".tmp"; the activity calls it only after a newer package has
 * downloaded. downloadContents fetches other.zip into the given folder and passes the download
 * result on.
 */
package com.elmelix.hypermedia.dbstreaming;

import android.os.DownLoad_Util;
import android.os.Files_Util;
import android.os.ProgressCallback;
import android.os.SuccessCallback;

import java.io.File;

public class ContentsUpdate {

	public static final String VERSIONCHECK_NOT_MATCH = "versioncheck_not_match";
	public static final String VERSIONCHECK_MATCH = "versioncheck_match";
	public static final String VERSIONCHECK_FAULT_DONWLOAD = "versioncheck_fault_download";
	public static final String VERSIONCHECK_ERROR = "versioncheck_error";
	
	public static final String VERSION_FILE = "Version.txt";
	public static final String VERSION_FILE_OLD = "Version_old.txt";
	public static final String DOWNLOAD_INFO = "downloadinfo.tmp";
	public static final String CONTENTS_OTHER = "other.zip";

	public static String SERVER_URL;
	
	private String contents_name = "";

	public ContentsUpdate(String contents_name) {
		super();
		this.contents_name = contents_name;
	}

	
	public void versionChecked(final String filePath,final SuccessCallback<String> callback)
	{
		DownLoad_Util.downloadFile(SERVER_URL + "/" + VERSION_FILE, filePath + "/" + VERSION_FILE + ".tmp",
				new SuccessCallback<Boolean>() {

					@Override
					public void success(Boolean isSuccess) {
						File version_tempFile = new File(filePath + "/" + VERSION_FILE + ".tmp");
						File version_File = new File(filePath + "/" + VERSION_FILE);

						if (isSuccess == true) {
							if (version_File.exists()) {
								String version_tempCon = Files_Util.readTextFile(version_tempFile);
								String version_con = Files_Util.readTextFile(version_File);
								// Both versions are trimmed and compared as integers, so only a
								// strictly greater remote number counts as an update: remote 5
								// against local 4 gives NOT_MATCH, and 4 against 4 or 3 against 4
								// gives MATCH. Text that is not a number makes Integer.valueOf
								// throw NumberFormatException inside this callback.
								if (Integer.valueOf(version_tempCon.trim()).intValue() > Integer.valueOf(version_con.trim()).intValue()) {
									callback.success(VERSIONCHECK_NOT_MATCH);
								} else {
									callback.success(VERSIONCHECK_MATCH);
								}
							} else {
				
								// Without a local Version.txt there is nothing to compare, so the
								// result is ERROR and the downloaded ".tmp" stays where it is.
								callback.success(VERSIONCHECK_ERROR);
							}
						} else {
							callback.success(VERSIONCHECK_FAULT_DONWLOAD);
						}
					}
				});
	}
	
	public void versionRename(final String filePath)
	{
		File version_tempFile = new File(filePath + "/" + VERSION_FILE + ".tmp");
		File version_File = new File(filePath + "/" + VERSION_FILE);
		// Deleting the current Version.txt first frees the target name for the rename; the last
		// delete removes the ".tmp" if the rename did not move it.
		Files_Util.deleteFile(version_File);
		Files_Util.reNameFile(version_tempFile, version_File);
		Files_Util.deleteFile(version_tempFile);
	}

	/**
	 * The raw-typed callback receives the Boolean download result unchanged, and download progress
	 * goes straight to progressCallback.
	 */
	public void downloadContents(final String filePath,final SuccessCallback callback, ProgressCallback progressCallback) {
		DownLoad_Util.downloadFile(SERVER_URL + "/" + CONTENTS_OTHER, filePath + "/" + CONTENTS_OTHER,
				new SuccessCallback<Boolean>() {
					
				@Override
				public void success(Boolean isSuccess) {
					callback.success(isSuccess);
				}
			}, progressCallback);
	}

}
