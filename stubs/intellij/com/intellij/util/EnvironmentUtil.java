// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.util;

/** The shell environment; outside the IDE it is this process's environment. */
public class EnvironmentUtil {
    public static String getValue(String name) {
        return System.getenv(name);
    }
}
