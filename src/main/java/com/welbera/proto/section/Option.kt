package com.welbera.proto.section

// 段的一个选项: <option name="美元" value="USD" info="..." probability="0.5"/>
class Option(val name: String, val value: ByteArray, val info: String?, val probability: Double?)
