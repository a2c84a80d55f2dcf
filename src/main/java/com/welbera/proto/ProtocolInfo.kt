package com.welbera.proto

// 一个协议文件: name 为协议名, xml 为文件内容
class ProtocolInfo(val name: String, val xml: String)
