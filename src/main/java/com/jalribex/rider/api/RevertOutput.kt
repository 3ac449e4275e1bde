/*
 * Reports a revert's outcome, with a count and the reverted and failed paths.
 */
package com.jalribex.rider.api

data class RevertOutput(
    val reverted: Int,          // 成功回滚的文件数
    val paths: List<String>,    // 成功回滚的文件路径
    val failed: List<String>    // 回滚失败的文件路径
)
