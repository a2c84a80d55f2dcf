/*
 * Leaf node holding a field's bytes together with their format, value scripts and a set of
 * options. init reads these keys after the base ones; select takes an option by position and
 * records it, and match finds the option whose bytes equal the current value.
 */
package com.welbera.proto.section;

import com.welbera.proto.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * SectionValue 代表一段字节域
 */
public class SectionValue extends Section {

    public String getString() {
        // A null value reads as an empty string, so eqStr does not fail on an unset value; b
        // itself must not be null.
        if (null == value) {
            return "";
        }
        return new String(value);
    }

    public boolean eqStr(String b) {
        return b.equals(getString());
    }

    public boolean eqHex(String b) {
        // Null, empty or odd-length hex makes c null, which equals value only when value is also
        // null.
        byte[] c = Util.hexString2Bytes(b);
        return Arrays.equals(value, c);
    }


    @Override
    public void init(HashMap<String, String> attrs) {
        // Base init runs first, so a missing cn throws before these keys are read; only keys that
        // are present overwrite, so a repeated init keeps earlier values.
        super.init(attrs);
        if (attrs.containsKey("format")) {
            this.format = attrs.get("format");
        }
        if (attrs.containsKey("value")) {
            this.value = attrs.get("value").getBytes();
        }
        if (attrs.containsKey(":value")) {
            this.scriptValue = attrs.get(":value");
        }
        if (attrs.containsKey(":final")) {
            this.finalValue = attrs.get(":final");
        }
        if (attrs.containsKey(":catch")) {
            this.catchError = attrs.get(":catch");
        }
    }

    public Set<Option> getOptions() {
        return options;
    }

    public boolean hasOptions() {
        return null != options && options.size() > 0;
    }

    public byte[] select(int index) {
        // options must already be set; index counts from 0 in the set's iteration order, so index
        // 2 takes the third next(), and selected changes only on success.
        if (index < 0 || index >= options.size()) {
            throw new RuntimeException(this.getCn() + " 选择值错误, 没有选项 " + index);
        } else {
            Iterator<Option> op = options.iterator();
            Option s = null;
            for (int i = 0; i < index + 1; i++) {
                s = op.next();
            }
            selected = index;
            return s.getValue();
        }
    }

    public Option match() {
        for (Option o : options) {
            // Compares contents; the first equal option in iteration order wins, and null means
            // that none matched.
            if (Arrays.equals(o.getValue(), this.value)) {
                return o;
            }
        }
        return null;
    }

    public int getSelected() {
        return selected;
    }


    // 段值格式
    private String format;
    // 捕获异常的脚本
    private String catchError;
    // 段选项(对于负责选择用的段)
    private Set<Option> options;
    /**
     * Stays 0 until select succeeds, so 0 is also the value before any choice is made.
     */
    private int selected = 0;
    // 段的字节值
    private byte[] value;
    // 脚本(使用js)得到段的值
    private String scriptValue;

    // 脚本(使用js)得到段修正的值
    private String finalValue;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCatchError() {
        return catchError;
    }

    public void setCatchError(String catchError) {
        this.catchError = catchError;
    }

    public String getFinalValue() {
        return finalValue;
    }

    public void setFinalValue(String finalValue) {
        this.finalValue = finalValue;
    }


    public void setOptions(Set<Option> options) {
        this.options = options;
    }


    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public String getScriptValue() {
        return scriptValue;
    }

    public void setScriptValue(String scriptValue) {
        this.scriptValue = scriptValue;
    }

    @Override
    public SectionValue clone() {
        SectionValue n = new SectionValue();
        super.clone(n);
        // The copy shares the value array and the options set; selected is not copied, so the copy
        // starts at 0.
        n.setValue(value);
        n.setOptions(options);
        n.setScriptValue(scriptValue);
        n.setFinalValue(finalValue);
        n.setCatchError(catchError);

        n.setFormat(format);
        return n;
    }

}
