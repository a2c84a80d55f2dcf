package com.welbera

// 生成的协议代码在请求数据有误时抛出, code 为错误码
class SydApiException(message: String, val code: Int) : RuntimeException(message)
