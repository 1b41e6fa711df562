/*
 * Keeps a growable list of page entries with a running count and a random token from 0 to 999
 * picked at construction. Entries can be added singly, copied in bulk from another list (a null
 * list is ignored), or cleared.
 */
package com.raldanex.ovoweb.savedProject.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PageList implements Serializable {

	private ArrayList<PageEntry> pages;

	private int count = 0;

	private int token;

	public PageList() {
		super();
		setPages(new ArrayList<PageEntry>());
		token = new Random().nextInt(1000);
	}

	public List<PageEntry> getPages() {
		return pages;
	}

	public void append(PageList pageList) {
		if ( pageList == null ) {
			return;
		}
		getPages().addAll(pageList.getPages());
		count += pages.size();
	}

	public void addPage(PageEntry page) {
		pages.add(page);
		count++;
	}

	public void setPages(ArrayList<PageEntry> pages) {
		this.pages = pages;
	}

	public void clear() {
		pages.clear();
		count = 0;
	}

}
