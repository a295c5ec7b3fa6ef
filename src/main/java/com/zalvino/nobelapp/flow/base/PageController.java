package com.zalvino.nobelapp.flow.base;

/**
 * Adds list, result, refresh and timeout hooks that do nothing unless overridden.
 */
public abstract class PageController extends BasePage {
	
	public void onItemSelected(int pos) {
		//Override if needed.
	}
	public void onResultSelected(int pos) {
		//Override if needed.
	}
	public void onRefresh() {
		//Override if needed.
	}
	public void setTimeoutMillis(long timeoutMillis) {
		//Override if needed.
	}
	
}
