/*
 * Holds a list of entities plus its Paging value; data starts as an empty list, while paging stays
 * null until setPaging is called.
 */
package com.syledex.core.android.lang.entity;

import java.util.ArrayList;
import java.util.List;

public class DataSet<E extends Entity> {


	private List<E> data = new ArrayList<E>();

	private Paging paging;

	public DataSet() {
		super();
	}

	public List<E> getData() {
		return data;
	}

	public Paging getPaging() {
		return paging;
	}

	public void setData(List<E> data) {
		this.data = data;
	}

	public void setPaging(Paging paging) {
		this.paging = paging;
	}

}
