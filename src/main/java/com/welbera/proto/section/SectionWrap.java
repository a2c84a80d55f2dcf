/*
 * Container node holding named child sections in insertion order; getLen sums the children's
 * lengths, and clone copies each child recursively.
 */
package com.welbera.proto.section;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SectionWrap 代表一个"包"
 * 可以包含多个SectionValue 或 SectionWrap
 */
public class SectionWrap extends Section {

    public SectionWrap() {
    }

    public SectionWrap(String type) {
        this.type = type;
    }

    public Section add(Section s) {
        // Children are keyed by en; adding a second child with the same en keeps the first one,
        // yet the new one is still returned.
        if (!sections.containsKey(s.getEn())) {
            sections.put(s.getEn(), s);
        }
        return s;
    }

    public Section get(String name) {
        return sections.get(name);
    }

    public boolean has(String name) {
        return sections.containsKey(name);
    }

    @Override
    public Integer getLen() {
        int len = 0;
        for (String s : sections.keySet()) {
            Section ss = sections.get(s);
            if (null != ss && null != ss.getLen()) {
                len += ss.getLen();
            }
        }
        return len;
    }

    private Map<String, Section> sections = new LinkedHashMap<>();

    private String type = "Map";

    public Section getSection(String name) {
        return sections.get(name);
    }

    public Map<String, Section> getSections() {
        return sections;
    }

    public void setSections(Map<String, Section> sections) {
        this.sections = sections;
    }

    public String getType() {
        return type;
    }

    @Override
    public SectionWrap clone() {
        // type goes through the constructor because it has no setter; the fresh LinkedHashMap
        // below keeps the children in the same order.
        SectionWrap n = new SectionWrap(type);
        super.clone(n);
        Map<String, Section> nm = new LinkedHashMap<>();
        for (String s : sections.keySet()) {
            nm.put(s, sections.get(s).clone());
        }
        n.setSections(nm);
        return n;
    }
}
