package com.zalvino.nobelapp.util;

/**
 * Helper class for handling the check for environment configuration.
 * Contains the methods for validating the current configuration passed as argument.
 */
public class BuildEnvironment {

    /**
     * True when any argument is a substring of the fixed build-type string, so "rel" matches and
     * "debug" does not. A null argument array gives false.
     */
    public static boolean isRelease(@SuppressWarnings("SameParameterValue") String ... buildTypes) {
        String buildType = "release".toLowerCase();

        if (buildTypes != null) {
            for (@SuppressWarnings("SameParameterValue") String type : buildTypes) {
                if (buildType.contains(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same substring test as isRelease, against the fixed flavor string.
     */
    public static boolean isProduction(@SuppressWarnings("SameParameterValue") String ... flavors) {
        String flavor = "production".toLowerCase();

        if (flavors != null) {
            for (@SuppressWarnings("SameParameterValue") String item : flavors) {
                if (flavor.contains(item)) {
                    return true;
                }
            }
        }

        return false;
    }

}
