/*
 * Holds a tag name, empty until set; only a setter exists.
 */
package com.lorvinia.irecommend.recommendations;

public class TagElement {
	private String name = "";

	public void setName(String name) {
		this.name = name;
	}
}
