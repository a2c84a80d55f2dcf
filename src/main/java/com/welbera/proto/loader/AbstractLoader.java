/*
 * Abstract source of protocol definitions: load returns ProtocolInfo entries keyed by string.
 */
package com.welbera.proto.loader;

import com.welbera.proto.ProtocolInfo;

import java.util.Map;

/**
 * 读取协议的解析器
 */
public abstract class AbstractLoader {

    public abstract Map<String, ProtocolInfo> load();

}
