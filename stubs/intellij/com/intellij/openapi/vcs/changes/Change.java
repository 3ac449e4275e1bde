// Stand-in for the IntelliJ Platform API, which no registry here serves: only what the plug-in calls.
package com.intellij.openapi.vcs.changes;

/** One changed file: its stored version (before) and its working copy (after). */
public class Change {
    public enum Type { MODIFICATION, NEW, DELETED }

    private final ContentRevision beforeRevision;
    private final ContentRevision afterRevision;

    public Change(ContentRevision beforeRevision, ContentRevision afterRevision) {
        this.beforeRevision = beforeRevision;
        this.afterRevision = afterRevision;
    }

    public ContentRevision getBeforeRevision() {
        return beforeRevision;
    }

    public ContentRevision getAfterRevision() {
        return afterRevision;
    }

    /**
     * Lacks IntelliJ's MOVED type, given when the two paths differ.
     */
    public Type getType() {
        if (beforeRevision == null) return Type.NEW;
        return afterRevision == null ? Type.DELETED : Type.MODIFICATION;
    }
}
