/*
 * Holds one group row's name, check flag and member rows for the group manager's expandable list;
 * it has plain accessors only, and its update does nothing.
 */
package com.exlistview;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One group row of the group manager: its name (the group's gid, or "NO GROUP"), its check state
 * and its member routers. A group and each member observe one another, but Fragment_group_manage
 * keeps their check states in step itself, so setChecked notifies no one.
 */
public class Group extends Observable implements Observer {
	private String name;
	private boolean checked;
	/**
	 * Starts as an empty list, so getCityList returns null only after setCityList(null); the
	 * getter hands out the live list, so a caller's adds and removes change this group.
	 */
	private List<City> cityList = new ArrayList<City>();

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

	public List<City> getCityList() {
		return cityList;
	}

	public void setCityList(List<City> cityList) {
		this.cityList = cityList;
	}

	@Override
	public void update(Observable observable, Object data) {
		// No member notifies its group; see the class comment.
	}
}
