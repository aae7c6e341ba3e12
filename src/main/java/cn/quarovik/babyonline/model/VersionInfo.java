/*
 * Three plain strings; nothing here parses or compares the versions.
 */
package cn.quarovik.babyonline.model;

public class VersionInfo {
	public String version;
	public String requiredVersion;
	public String downloadUrl;
}
