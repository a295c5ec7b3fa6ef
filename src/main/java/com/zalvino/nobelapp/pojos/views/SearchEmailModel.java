/*
 * Filters a given email list by a lowercase search and exposes the matches by position. With blank
 * criteria the source list itself is used, shared rather than copied. Otherwise a new list holds
 * each email whose startsWithString returns FOUND.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.interfaces.Filterable;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchEmailModel extends SearchPickerBaseModel {

	private List<Email>	originalEmailList = null;
	private List<Email>	searchEmailList;
	private String searchCriteria;

	/**
	 * The empty search at construction makes getCount and getItem reflect the full list at once.
	 */
	public SearchEmailModel(List<Email> emailList) {
	    this.originalEmailList = emailList;
	    this.setSearchCriteria("");
	}

	@Override
	public int getCount() {
		return this.searchEmailList != null ? this.searchEmailList.size() : 0;
	}

	public String getSearchCriteria() {
		return searchCriteria;
	}

	@Override
	public void setSearchCriteria(String searchCriteria) {
		this.searchEmailList = new ArrayList<>();
		this.searchCriteria = searchCriteria;
		boolean success = false;
		if (!AppUtils.isBlank(this.searchCriteria) && this.originalEmailList != null) {
			Iterator<Email> iterator = this.originalEmailList.iterator();
			this.searchCriteria = this.searchCriteria.toLowerCase();
			while (iterator.hasNext()) {
				Email user = iterator.next();
				if (user.startsWithString(this.searchCriteria) == Filterable.State.FOUND)
					this.searchEmailList.add(user);
			}
			success = true;
		}

		// With a null source list, searchEmailList stays the empty list built above, so getCount
		// returns 0.
		if (success == false){
			if (this.originalEmailList != null) {
				this.searchEmailList = this.originalEmailList;
			}
		}
	}



	@Override
	public Email getItem(int pos) {
		return this.searchEmailList != null && pos < this.searchEmailList.size() ? this.searchEmailList.get(pos) : null;
	}

}
