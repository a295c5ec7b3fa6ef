/*
 * Exposes an integer app type for any object that implements it.
 */
package com.zalvino.nobelapp.flow.base;

public interface AppTypeProvider {
	int getAppType();
}
