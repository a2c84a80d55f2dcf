/*
 * Base node of the protocol trees, holding names, tag, info, the required flag, length settings,
 * script texts and mock data read from an attribute map. init fills a fresh node and checks cn,
 * while reInit overwrites only the keys present. Each subclass clone method builds its own
 * instance and passes it to clone(Section) to copy these base fields.
 */
package com.welbera.proto.section;

import groovy.json.JsonOutput;

import java.util.HashMap;

/**
 * 协议解析的抽象单元
 */
public abstract class Section {

    // 可读名字
    private String cn;
    // 英文名字
    private String en;

    private String tag;

    private String info;

    // 是否必须
    private boolean isRequired = true;
    // 实现一个section是否需要加载
    private String scriptIf;
    // 段长度
    private Integer len;
    // 最小段长度
    private Integer minLen;
    // 最大段长度
    private Integer maxLen;

    // 脚本(使用js)得到段的长度
    private String scriptAutoLen;

    // 脚本(使用js)
    private String scriptReload;

    // 测试模拟数据
    private String mock;


    public void init(HashMap<String, String> attrs) {
        try {
            // A set en marks a node that is already loaded, so init defers to reInit, merging the
            // new map instead of resetting the node, and the cn check is skipped.
            if (null != en) {
                reInit(attrs);
                return;
            }
            this.en = attrs.get("en");
            // cn may be missing only when en is "elem": {en: "elem"} loads with cn null, while
            // {en: "head"} throws.
            if (!attrs.containsKey("cn") && !"elem".equals(en)) {
                throw new RuntimeException("载入 " + en + ", cn 属性是必须的");
            } else {
                this.cn = attrs.get("cn");
            }
            this.tag = attrs.get("tag");
            this.info = attrs.get("info");

            this.mock = attrs.get("mock");

            this.scriptReload = attrs.get(":reload");

            // A fixed len takes precedence: with both "len" and ":len" only len is stored, and
            // non-numeric len text throws.
            if (attrs.containsKey("len")) {
                this.setLen(Integer.valueOf(attrs.get("len")));
            } else if (attrs.containsKey(":len")) {
                this.setScriptAutoLen(attrs.get(":len"));
            }

            this.scriptIf = attrs.get(":if");

            // Only the exact text "false" clears required; any other text, or no key, keeps the
            // default true.
            if ("false".equals(attrs.get("required"))) {
                this.isRequired = false;
            }

        } catch (Exception e) {
            // Every failure, including the missing-cn one thrown above, is replaced by an
            // exception carrying the attributes as JSON, so the first message survives only in the
            // printed stack trace.
            e.printStackTrace();
            throw new RuntimeException("初始化属性的时候异常 " + JsonOutput.toJson(attrs));
        }
    }

    /**
     * Unlike init, this checks nothing and can set required back to true; keys that are absent
     * leave their fields unchanged.
     */
    public void reInit(HashMap<String, String> attrs) {
        if (attrs.containsKey("cn")) {
            this.cn = attrs.get("cn");
        }
        if (attrs.containsKey("en")) {
            this.en = attrs.get("en");
        }
        if (attrs.containsKey("tag")) {
            this.tag = attrs.get("tag");
        }
        if (attrs.containsKey("info")) {
            this.info = attrs.get("info");
        }
        if (attrs.containsKey("mock")) {
            this.mock = attrs.get("mock");
        }

        if (attrs.containsKey("len")) {
            this.setLen(Integer.valueOf(attrs.get("len")));
        } else if (attrs.containsKey(":len")) {
            this.setScriptAutoLen(attrs.get(":len"));
        }

        if (attrs.containsKey(":if")) {
            this.scriptIf = attrs.get(":if");
        }

        if (attrs.containsKey(":reload")) {
            this.scriptReload = attrs.get(":reload");
        }

        if ("false".equals(attrs.get("required"))) {
            this.isRequired = false;
        }
        if ("true".equals(attrs.get("required"))) {
            this.isRequired = true;
        }
    }

    public String getScriptReload() {
        return scriptReload;
    }

    public void setScriptReload(String scriptReload) {
        this.scriptReload = scriptReload;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLen(Integer len) {
        this.len = len;
    }

    public Integer getMinLen() {
        return minLen;
    }

    public void setMinLen(Integer minLen) {
        this.minLen = minLen;
    }

    public Integer getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(Integer maxLen) {
        this.maxLen = maxLen;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public String getScriptIf() {
        return scriptIf;
    }

    public void setScriptIf(String scriptIf) {
        this.scriptIf = scriptIf;
    }

    public Integer getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public String getScriptAutoLen() {
        return scriptAutoLen;
    }

    public void setScriptAutoLen(String scriptAutoLen) {
        this.scriptAutoLen = scriptAutoLen;
    }

    public String getMock() {
        return mock;
    }

    public void setMock(String mock) {
        this.mock = mock;
    }

    @Override
    public abstract Section clone();

    /**
     * Returns n itself after copying every base field; fields of the subclass are left to the
     * caller.
     */
    public Section clone(Section n) {
        n.setCn(cn);
        n.setEn(en);
        n.setTag(tag);
        n.setInfo(info);

        // len is an Integer, so the Integer overload of setLen is chosen and a null length stays
        // null instead of being unboxed.
        n.setLen(len);
        n.setMaxLen(maxLen);
        n.setMinLen(minLen);

        n.setScriptAutoLen(scriptAutoLen);

        n.setRequired(isRequired);
        n.setScriptIf(scriptIf);

        n.setScriptReload(scriptReload);

        n.setMock(mock);

        return n;
    }
}
