package com.jalribex.rider

/**
 * File pre-filter rules: which repo-relative paths the change list shows.
 */
object UVersionFileFilter {

    /** Extensions of the source and project files of a game project's solution. */
    private val SOLUTION_EXTENSIONS = setOf(
        "cs", "csproj", "sln", "props", "targets", "asmdef", "asmref",
        "shader", "cginc", "hlsl", "compute", "uss", "uxml",
    )

    /** Top-level folders that the engine or the IDE generates, in lower case. */
    private val EXCLUDED_DIRS = setOf(
        "library", "temp", "obj", "logs", "usersettings", "build", "builds", ".idea", ".vs",
    )

    /** True when the last segment of [nameOrPath] has a solution file's extension (any case). */
    fun isSolutionFile(nameOrPath: String): Boolean =
        nameOrPath.substringAfterLast('/').substringAfterLast('.', "").lowercase() in SOLUTION_EXTENSIONS

    /** True when the first segment of [relPath] is a generated folder; the folder itself counts. */
    fun isUnderExcludedDir(relPath: String): Boolean =
        relPath.substringBefore('/').lowercase() in EXCLUDED_DIRS

    /** True for the CLI's own files, under `.uversion/`. */
    fun isUVersionToolFile(path: String): Boolean = path.startsWith(".uversion/")
}
