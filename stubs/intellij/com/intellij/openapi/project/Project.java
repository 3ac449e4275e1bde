// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.project;

import java.util.HashMap;
import java.util.Map;

/** An open project: its folder, and the project services, made on first request and cached by class. */
public class Project {
    private final String basePath;
    private final Map<Class<?>, Object> services = new HashMap<>();

    public Project(String basePath) {
        this.basePath = basePath;
    }

    public String getBasePath() {
        return basePath;
    }

    public synchronized <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.computeIfAbsent(serviceClass, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + c.getName(), e);
            }
        }));
    }
}
