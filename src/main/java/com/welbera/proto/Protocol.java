/*
 * Bundles a request and a response section tree with a ProtocolInfo, an attribute map and script
 * text. getReq and getRes cast the roots to SectionWrap, so both roots must be wraps for those
 * calls; clone gives the copy its own section nodes but shares info, attributes and script.
 */
package com.welbera.proto;

import com.welbera.proto.section.Section;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;

import java.util.HashMap;

/**
 *  协议(分为请求协议和响应协议)
 */
public class Protocol {

    private Section req;
    private Section res;
    private String script;
    private HashMap<String, String> protoAttrs;

    private final ProtocolInfo info;

    public Protocol(ProtocolInfo info, HashMap<String, String> protoAttrs, Section req, Section res, String sc) {
        this.info = info;
        this.protoAttrs = protoAttrs;
        this.req = req;
        this.res = res;
        this.script = sc;
    }

    public String getScript() {
        return script;
    }

    public Object getValue(String name) {
        // Looks only one level down: name must be a direct value child of the request root.
        SectionWrap wrap = (SectionWrap) req;
        SectionValue sv = (SectionValue) wrap.getSection(name);
        return sv.getValue();
    }

    public Section getSection(String[] path) {
        if (path.length < 1) {
            return req;
        }
        SectionWrap wrap = (SectionWrap) req;
        // Lookups start at path[1], so path[0] is never looked up: {"req", "head"} returns the
        // wrap "head", and a one-element path returns the root.
        for (int i = 1; i < path.length; i++) {
            wrap = (SectionWrap) wrap.getSection(path[i]);
        }
        return wrap;
    }


    public ProtocolInfo getInfo() {
        return info;
    }

    public HashMap<String, String> getProtoAttrs() {
        return protoAttrs;
    }

    @Override
    public Protocol clone() {
        return new Protocol(info, protoAttrs, req.clone(), res.clone(), script);
    }


    public SectionWrap getReq() {
        return (SectionWrap) req;
    }

    public SectionWrap getRes() {
        return (SectionWrap) res;
    }
}
