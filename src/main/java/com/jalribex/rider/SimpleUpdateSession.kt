package com.jalribex.rider

import com.intellij.openapi.vcs.VcsException
import com.intellij.openapi.vcs.update.UpdateSession

/**
 * The result of one update: its errors. It is never cancelled and has nothing to do after the
 * refresh.
 */
class SimpleUpdateSession(private val exceptions: List<VcsException>) : UpdateSession {
    /**
     * Returned as given; an empty list means the update had no errors.
     */
    override fun getExceptions(): List<VcsException> = exceptions
    override fun onRefreshFilesCompleted() {}
    override fun isCanceled(): Boolean = false
}
