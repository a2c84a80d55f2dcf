/*
 * Abstract conversion pair: rend renders a value map into a ByteBuffer, and parse reads a buffer
 * into a Packet, passing a null map in the one-argument form.
 */
package com.welbera.proto;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 协议操作, 协议转换
 */
public abstract class ProtoOpt {

    public abstract ByteBuffer rend(Map<String, Object> obj);

    public Packet parse(ByteBuffer buffer) {
        return parse(buffer, null);
    }

    public abstract Packet parse(ByteBuffer buffer, Map<String, Object> obj);

}
