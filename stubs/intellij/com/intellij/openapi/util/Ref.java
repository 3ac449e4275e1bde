// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.util;

/** A holder of one value, handed between update steps. */
public class Ref<T> {
}
