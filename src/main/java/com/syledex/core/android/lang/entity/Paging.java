/*
 * The fields are only written here, through setters, and stay 0 until set; the class does not
 * derive pages from records and pageSize.
 */
package com.syledex.core.android.lang.entity;

/**
 * Paging node of a list response: current page, page size, page count and record count.
 */
public class Paging {

	private int currentPage;

	private int pageSize;

	private int pages;

	private int records;

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public void setRecords(int records) {
		this.records = records;
	}
}
