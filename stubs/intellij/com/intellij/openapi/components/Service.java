// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.components;

/** Marks a light service, which {@code Project.getService} creates on first request. */
public @interface Service {
    Level[] value() default {};

    /**
     * Lacks IntelliJ's APP level.
     */
    enum Level { PROJECT }
}
