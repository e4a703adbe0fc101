/*
 * Serializable bean holding a map from String keys to UserDO lists; serializing it also writes
 * those lists, so UserDO must itself be serializable.
 */
package com.obvono.android.dataobject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ClassStandardDO implements Serializable {

	private HashMap<String,ArrayList<UserDO>> yearStudents;

	public HashMap<String, ArrayList<UserDO>> getYearStudents() {
		return yearStudents;
	}

	public void setYearStudents(HashMap<String, ArrayList<UserDO>> yearStudents) {
		this.yearStudents = yearStudents;
	}
}
