/*
 * Plain data holder with public fields and no methods; each field starts null or zero.
 */
package com.app.net.bean;

public class UploadPictureInfo {
	public String path;
	public int size;
	public String shal;
	public String md5;
	public String ext;
	public String name;
	public String type;
	public String savepath;
	public String savename;
}
