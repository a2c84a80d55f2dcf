/*
 * Loads every protocol XML text from a loader and links each one into a Protocol. The protocol
 * named base is linked first: every other protocol then starts its request, response and script
 * from base's, and only adds sections or re-initialises existing ones. The section method walks
 * each element tree recursively and merges child elements into existing sections by tag name.
 * linkIndex exposes the result keyed by protocol name.
 */
package com.welbera.proto;

import com.welbera.proto.loader.AbstractLoader;
import com.welbera.proto.section.Option;
import com.welbera.proto.section.Section;
import com.welbera.proto.section.SectionValue;
import com.welbera.proto.section.SectionWrap;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 协议集: base 协议提供包名和公共的 packet / final, 其余协议在其上链接
 */
public class ProtocolSet {

    /**
     * Holds base first when it exists, then the other protocols in the loader map's iteration
     * order.
     */
    private final Map<String, Protocol> linkIndex = new LinkedHashMap<>();

    /**
     * Stays null when no protocol named base is loaded; link then starts from empty sections and
     * an empty script.
     */
    private Protocol base;

    public ProtocolSet(AbstractLoader loader) {
        Map<String, ProtocolInfo> infos = loader.load();
        ProtocolInfo baseInfo = infos.get("base");
        if (null != baseInfo) {
            // Base must be linked before the others, because link reads its request, response and
            // script.
            base = link(baseInfo);
            linkIndex.put("base", base);
        }
        for (ProtocolInfo info : infos.values()) {
            // This identity check skips base, so base is linked only once.
            if (info != baseInfo) {
                linkIndex.put(info.getName(), link(info));
            }
        }
    }

    public String getName() {
        // Reads the package attribute from base's root element.
        return base.getProtoAttrs().get("package");
    }

    public Map<String, Protocol> getLinkIndex() {
        return linkIndex;
    }

    // 解析协议文件, 请求和响应以 base 的副本为起点
    private Protocol link(ProtocolInfo info) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(info.getXml()))).getDocumentElement();
        } catch (Exception e) {
            // Any parse failure is rethrown with the protocol's name and the cause attached.
            throw new RuntimeException("解析协议 " + info.getName() + " 出错: " + e.getMessage(), e);
        }
        // The protocol starts from base's sections through clone. ProtocolSetTest shows that
        // base's code field still has no value after query gives it one.
        Section req = null == base ? null : base.getReq().clone();
        Section res = null == base ? null : base.getRes().clone();
        String script = null == base ? "" : base.getScript();
        // Only packet, final and script children of the root are read; any other tag is ignored.
        for (Element e : children(root)) {
            if ("packet".equals(e.getTagName())) {
                req = section(e, req);
            } else if ("final".equals(e.getTagName())) {
                res = section(e, res);
            } else if ("script".equals(e.getTagName())) {
                // Script texts are appended in order, base's first. ProtocolSetTest expects base's
                // acctSum to come before query's nameLen.
                script = script + e.getTextContent();
            }
        }
        // The root's attributes become protoAttrs, for example cn and package.
        return new Protocol(info, attrs(root), req, res, script);
    }

    // 以元素初始化段 s (为空时新建), 子元素按 en 合并, 新的加在后面
    private Section section(Element e, Section s) {
        HashMap<String, String> attrs = attrs(e);
        // The tag name always overwrites any en attribute, so a section is named by its element.
        attrs.put("en", e.getTagName());
        List<Element> children = children(e);
        // An element with any child other than option becomes a wrap; one with only option
        // children, or none, is a value.
        boolean isWrap = children.stream().anyMatch(c -> !"option".equals(c.getTagName()));
        if (null == s) {
            // A wrap's type attribute defaults to Map, which ProtocolSetTest checks for body.
            s = isWrap ? new SectionWrap(attrs.getOrDefault("type", "Map")) : new SectionValue();
        }
        // init also runs on an inherited section. ProtocolSetTest sees code keep base's cn and len
        // and gain the value that query adds.
        s.init(attrs);
        if (isWrap) {
            SectionWrap wrap = (SectionWrap) s;
            for (Element c : children) {
                wrap.add(section(c, wrap.getSection(c.getTagName())));
            }
        } else if (!children.isEmpty()) {
            // Insertion order is kept, which fixes the index that select and the generated
            // option-index getter use. The new set replaces any earlier options.
            LinkedHashSet<Option> options = new LinkedHashSet<>();
            for (Element o : children) {
                // getAttribute gives an empty string when the attribute is absent, so a missing
                // probability becomes null.
                String p = o.getAttribute("probability");
                options.add(new Option(o.getAttribute("name"), o.getAttribute("value").getBytes(),
                        o.hasAttribute("info") ? o.getAttribute("info") : null,
                        p.isEmpty() ? null : Double.valueOf(p)));
            }
            ((SectionValue) s).setOptions(options);
        }
        return s;
    }

    private static HashMap<String, String> attrs(Element e) {
        HashMap<String, String> attrs = new HashMap<>();
        NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attrs.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return attrs;
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        // Text and comment nodes are skipped, so whitespace between tags never becomes a section.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
