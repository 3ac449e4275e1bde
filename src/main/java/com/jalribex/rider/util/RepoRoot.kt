/*
 * Finds a project's repository root in three steps: it walks up from basePath looking for the
 * marker config file, then checks uVersion VCS roots, then falls back to basePath. Roots found in
 * the first two steps are cached by basePath in a concurrent map. Each cache hit is checked again
 * for the marker before it is returned.
 */
package com.jalribex.rider.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * 解析活跃的 uVersion 仓库根目录——即主项目目录。
 *
 * 检测顺序：
 *   1. 从项目 basePath 向上遍历，找到包含 `.uversion/config.toml` 的目录
 *   2. 查找由 uVersion VCS 映射的 VCS 根目录
 *   3. 回退到 project.basePath
 *
 * basePath 到仓库根目录的解析结果会被缓存，命中时会重新校验。
 */
object RepoRoot {

    private const val CONFIG_REL = ".uversion/config.toml"

    /**
     * Keys are project basePaths. The basePath fallback is never stored, so projects without a
     * marker repeat the full search on every call.
     */
    private val cache = ConcurrentHashMap<String, String>()

    /**
     * This only checks that the path exists, so a directory at that location also counts as a
     * marker.
     */
    fun isRepoRoot(dir: File): Boolean =
        File(dir, CONFIG_REL.replace('/', File.separatorChar)).exists()

    fun find(project: Project): String? {
        val basePath = project.basePath ?: return null

        // 快速路径：已解析过
        cache[basePath]?.let { cached ->
            if (isRepoRoot(File(cached))) return cached
            // After a stale entry is removed, the method falls through to the full search below.
            cache.remove(basePath) // 已失效
        }

        // 从 project.basePath 向上遍历
        var dir: File? = File(basePath)
        // The loop stops at the nearest ancestor that holds the marker, so nested repositories
        // resolve to the innermost one.
        while (dir != null) {
            if (isRepoRoot(dir)) {
                // The absolute path is stored, not the canonical one, so a symlinked path is
                // cached as it was given.
                val root = dir.absolutePath
                cache[basePath] = root
                return root
            }
            dir = dir.parentFile
        }

        // 检查 uVersion VCS 根目录
        val mappedRoot = detectMappedRoot(project)
        if (mappedRoot != null) {
            cache[basePath] = mappedRoot
            return mappedRoot
        }

        // 回退到 basePath
        return basePath
    }

    private fun detectMappedRoot(project: Project): String? {
        return try {
            // Only roots whose VCS name is exactly "uVersion" and that contain the marker qualify.
            // The first match in allVcsRoots order wins.
            ProjectLevelVcsManager.getInstance(project).allVcsRoots
                .asSequence()
                .filter { it.vcs?.name == "uVersion" }
                .mapNotNull { root -> root.path?.path?.let { File(it) } }
                .firstOrNull { isRepoRoot(it) }
                ?.absolutePath
        } catch (e: Exception) {
            // Any exception from the VCS manager counts as no mapped root, so find falls back to
            // basePath.
            null
        }
    }

    /** 返回仓库根目录的 [File] 对象。 */
    fun findDir(project: Project): File? =
        find(project)?.let { File(it) }
}
