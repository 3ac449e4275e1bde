/*
 * Converts absolute paths from FilePath, VirtualFile or File into slash-separated paths relative
 * to a repository root, and builds lookup keys that ignore case on Windows and macOS. All three
 * conversions go through one private prefix check, which uses the same case rule as the keys.
 */
package com.jalribex.rider.util

import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/**
 * 路径工具。
 *
 * 作用：将 [FilePath] 转换为相对于仓库根目录的路径（POSIX 风格，用 `/`），并对变更映射使用"匹配键"——
 * Windows 和 macOS 上大小写不敏感，其他平台大小写敏感。
 */
object PathUtils {

    /** Windows 和 macOS 上按大小写不敏感处理路径。 */
    private val caseInsensitivePaths: Boolean =
        File.separatorChar == '\\' || System.getProperty("os.name", "")
            .lowercase().contains("mac") // macOS 默认大小写不敏感

    /**
     * 匹配键：大小写不敏感文件系统上为小写，其他情况原样返回。
     */
    fun matchKey(relativePath: String): String =
        if (caseInsensitivePaths) relativePath.lowercase() else relativePath

    /**
     * 从 [repoRoot] 解析 [fp] 的 POSIX 风格相对路径。
     * 当 [fp] 在 [repoRoot] 下时返回子路径，否则返回 null。
     */
    fun toRelativePath(repoRoot: String, fp: FilePath): String? =
        relativize(repoRoot, fp.path)

    /**
     * The VirtualFile path is compared as given, without canonicalizing it.
     */
    fun toRelativePath(repoRoot: String, file: VirtualFile): String? =
        relativize(repoRoot, file.path)

    /**
     * Both sides are canonicalized so that symlinks and ".." segments are resolved before the
     * prefix comparison.
     */
    fun toRelativePath(repoRoot: String, file: File): String? =
        relativize(File(repoRoot).canonicalPath, file.canonicalPath)

    private fun relativize(root: String, absolutePath: String): String? {
        // Backslashes become slashes and trailing slashes are dropped, so "C:\repo\" and "C:/repo"
        // compare as equal roots.
        val rootNorm = root.replace('\\', '/').trimEnd('/')
        val pathNorm = absolutePath.replace('\\', '/')

        val startsWith = if (caseInsensitivePaths) {
            pathNorm.startsWith(rootNorm, ignoreCase = true)
        } else {
            pathNorm.startsWith(rootNorm)
        }

        if (!startsWith) return null

        var rest = pathNorm.substring(rootNorm.length)
        // This rejects sibling folders that share the prefix: root "/a/repo" with path
        // "/a/repo2/x" leaves "2/x", which has no leading slash, so the result is null.
        if (!rest.startsWith('/')) return null
        rest = rest.trimStart('/')
        // A path equal to the root leaves an empty remainder, so the root itself yields null.
        return rest.ifEmpty { null }
    }
}
