// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.vcsUtil;

import com.intellij.openapi.vcs.FilePath;
import java.io.File;

public class VcsUtil {
    public static FilePath getFilePath(File file, boolean isDirectory) {
        // isDirectory is ignored here, unlike IntelliJ.
        return new FilePath(file);
    }
}
