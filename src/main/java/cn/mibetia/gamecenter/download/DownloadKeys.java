/*
 * Holds fixed key strings and integer code constants for passing download data, such as a result
 * code, an update package name and a download object, under shared names.
 */
package cn.mibetia.gamecenter.download;

public class DownloadKeys {

	public static final String KEY_CODE= "code";
	
	public final static int CODE_48= 48;
	public final static int CODE_49= 49;
	public final static int CODE_50= 50;
	public final static int CODE_51= 51;
	public final static int CODE_53= 53;
	public final static int CODE_54= 54;
	public final static int CODE_55= 55;
	public final static int CODE_56= 56;
	public final static int CODE_57= 57;
	
	public static final String KEY_UPDATE_PACKAGE_NAME= "updateobj_packagename";
	
	public static final String KEY_DOWNLOAD_OBJ = "downloadobj";

}
