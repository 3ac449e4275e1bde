package com.jalribex.rider

import com.intellij.openapi.vcs.history.VcsRevisionNumber

/**
 * A file's revision number in uVersion; revisions order by number.
 */
data class UVersionRevisionNumber(val revision: Int) : VcsRevisionNumber {

    override fun asString(): String = revision.toString()

    /**
     * Any other revision type counts as 0, so revision 1 sorts after it.
     */
    override fun compareTo(other: VcsRevisionNumber): Int =
        revision.compareTo((other as? UVersionRevisionNumber)?.revision ?: 0)
}
