/*
 * A pair of plain strings: a name and its value.
 */
package cn.quarovik.babyonline.model;

public class NameValue {
	public String name;
	public String value;
}
