/*
 * Base for pages in a paged flow, giving every hook a no-op or default: no title, fragment or
 * action mode, proceeding allowed, and back navigation, submit action and page enabling refused.
 * Subclasses override only the hooks they need.
 */
package com.zalvino.nobelapp.flow.base;

import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.financial.pojos.DynamicField;

import java.util.ArrayList;

public abstract class BasePage {
	public String getTitle() {
		return null;
	}
	
	public Fragment createFragment() {
		return null;
	}
	
	public void onPageSelected(int pos) {
		//Override if needed.
	}
	
	public void onFieldsLoaded(ArrayList<DynamicField> fields) {
		//Override if needed.
	}
	
	public boolean canProceed() {
		return true;
	}
	
	public boolean isPageEnabled(int pos) {
		return false;
	}
	
	public boolean canGoBack() {
		return false;
	}
	
	public boolean hasSubmitAction() {
		return false;
	}
	
	public androidx.appcompat.app.AppCompatActivity getActionMode() {
		return null;
	}
	
	
	public void onPageExit() {
		//Override if needed.
	}
}
