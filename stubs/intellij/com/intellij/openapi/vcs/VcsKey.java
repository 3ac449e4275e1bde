// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs;

public final class VcsKey {
    private final String name;

    VcsKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
