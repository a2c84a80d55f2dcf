/*
 * Reads a Protocol's section trees: eval follows a dotted path in the request tree to one field's
 * bytes, and toMap, reqSoup and resSoup turn the request or response tree into nested maps whose
 * leaves are PacketSection readers. Every call reads the Protocol's live trees, so later changes
 * to its sections show in later calls.
 */
package com.welbera.proto;

import com.welbera.proto.section.Section;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.util.HashMap;
import java.util.Map;

/**
 * 封包
 */
public class Packet {

    private Protocol protocol;

    public Packet(Protocol protocol) {
        this.protocol = protocol;
    }

    /**
     * 获取某段字节域, 按 "." 分隔的路径在请求结构中寻址
     */
    public byte[] eval(String names) {

        try {
            // Each segment but the last must name a SectionWrap; "head.len" steps into the wrap
            // "head" and returns the bytes of its value node "len".
            String[] ns = names.split("\\.");
            SectionWrap root = protocol.getReq();
            for (int i = 0; i < ns.length; i++) {
                String n = ns[i];
                Section s = root.getSection(n);
                if (i == ns.length - 1) {
                    SectionValue sv = (SectionValue) s;
                    return sv.getValue();
                }
                root = (SectionWrap) s;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public Map<String, Object> toMap() {

        Map<String, Object> root = new HashMap<>();

        fullMap("$packet", protocol.getReq(), root);

        fullMap("$final", protocol.getRes(), root);

        return (Map<String, Object>) root.get("$final");
    }

    public Map<String, Object> reqSoup() {
        Map<String, Object> root = new HashMap<>();
        fullMap("$packet", protocol.getReq(), root);
        return (Map<String, Object>) root.get("$packet");
    }

    public Map<String, Object> resSoup() {
        Map<String, Object> root = new HashMap<>();
        fullMap("$final", protocol.getRes(), root);
        return (Map<String, Object>) root.get("$final");
    }

    /**
     * Wraps become HashMaps keyed by child name, so SectionWrap's child order is not kept; any
     * other node must be a SectionValue.
     */
    private void fullMap(String name, Section section, Map<String, Object> obj) {
        if (section instanceof SectionWrap) {
            Map<String, Object> wrap = new HashMap<>();
            for (String sname : ((SectionWrap) section).getSections().keySet()) {
                fullMap(sname, ((SectionWrap) section).getSection(sname), wrap);
            }
            obj.put(name, wrap);

        } else {
            SectionValue sv = (SectionValue) section;
            obj.put(name, new PacketSection(sv));
        }
    }

}
