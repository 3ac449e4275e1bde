package com.jalribex.rider.util

/**
 * 表示 uVersion CLI 相关错误的异常。
 */
class UVersionCliException(message: String) : RuntimeException(message)
