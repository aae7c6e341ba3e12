package cn.quarovik.babyonline.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in parent: name, push channels (values) and whether the password must be changed
 * (enabled).
 */
public class StringListHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public ArrayList<String> values;
	public boolean enabled;
}
