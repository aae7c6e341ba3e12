/*
 * Holds one camera's names, poster and playlist URLs, open flag, state, and class and graduation
 * names.
 */
package cn.quarovik.babyonline.model;

public class CameraInfo {
	public String name;
	public String posterUrl;
	public String playlistsUrl;
	public boolean opening;
	public String state;
	/** The state as shown, e.g. "上线". */
	public String stateText;
	public String clazzName;
	public String clazzFullName;
	public String graduationFullName;
}
