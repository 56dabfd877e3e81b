/*
 * Holds the logged-in profile in one process-wide instance that callers read and write through
 * setters; clear() returns every field to its empty value, which also lets tests reset the profile
 * between runs.
 */
package com.elbemex.lite;

/**
 * The logged-in profile, shared by the whole app. Empty values are "" and 0, so an empty id means
 * logged out.
 */
public class LoginInfo {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static LoginInfo Instance = new LoginInfo();

	private String name = "";
	private int gender = 0;
	private int age = 0;
	private String id = "";

	public static LoginInfo getInstance() {
		return Instance;
	}

	private LoginInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void clear() {
		name = "";
		gender = 0;
		age = 0;
		id = "";
	}
}
