/*
 * Tells the IDE which directories are roots for this VCS key, deferring the root test to
 * RepoRoot.isRepoRoot.
 */
package com.jalribex.rider

import com.intellij.openapi.vcs.VcsKey
import com.intellij.openapi.vcs.VcsRootChecker
import com.jalribex.rider.util.RepoRoot
import java.io.File

/**
 * Lets the IDE recognize on-disk uVersion repository roots.
 */
class UVersionRootChecker : VcsRootChecker() {
    override fun getSupportedVcs(): VcsKey = UVersionVcs.KEY
    override fun isRoot(path: String): Boolean = RepoRoot.isRepoRoot(File(path))
    /**
     * Only an exact directory name match counts.
     */
    override fun isVcsDir(dirName: String): Boolean = dirName == ".uversion"
}
