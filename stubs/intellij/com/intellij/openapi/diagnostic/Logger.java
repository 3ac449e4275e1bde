// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.diagnostic;

/** Writes info and warn lines to standard error; debug is dropped. */
public class Logger {
    private final String category;

    private Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(Class<?> cl) {
        // Simple name here; IntelliJ uses the full class name.
        return new Logger(cl.getSimpleName());
    }

    public void debug(String message) {
    }

    public void info(String message) {
        System.err.println("INFO [" + category + "] " + message);
    }

    public void warn(String message) {
        warn(message, null);
    }

    public void warn(String message, Throwable t) {
        System.err.println("WARN [" + category + "] " + message + (t == null ? "" : ": " + t));
    }
}
