/*
 * Holds one member row's name and check flag for the group manager's expandable list; it has plain
 * accessors only, and its update does nothing.
 */
package com.exlistview;

import java.util.Observable;
import java.util.Observer;

/**
 * One member row of the group manager: a router, named by its MAC, and its check state. It
 * observes its Group and is observed by it; Fragment_group_manage keeps the check states in step
 * itself, so setChecked notifies no one.
 */
public class City extends Observable implements Observer {
	private String name;
	/**
	 * Starts false, so a new row shows unchecked until setChecked is called.
	 */
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public void update(Observable observable, Object data) {
		// No group notifies its members; see the class comment.
	}
}
