package cn.quarovik.babyonline.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in parent: name, push channels and whether the password must be changed.
 */
public class LoginUser implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public ArrayList<String> channels;
	public boolean passwordExpired;
}
