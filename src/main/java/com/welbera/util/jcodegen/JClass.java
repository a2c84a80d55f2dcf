/*
 * Builds Java source text for one class by appending declarations to a StringBuffer; toString
 * wraps that buffer in a public class header and a closing brace. Inner classes write into the
 * same buffer with one more tab, so each inner class must be finished and close() called on the
 * inner instance before the outer class appends anything more.
 */
package com.welbera.util.jcodegen;

import com.welbera.util.StringUtil;

import java.util.ArrayList;

/**
 * 动态生成Java类
 */
public class JClass extends JavaCodeGen {
	private String name;
	private String externs = "";
	/**
	 * Shared with inner classes created by innerClass, so all output lands in one buffer in call
	 * order.
	 */
	private StringBuffer fbs = null;
	private String tab = "\t";

	//获取类名称
	public String getName() {
		return name;
	}

	public JClass(String name, String externs, StringBuffer fbs) {
		this.name = name;
		this.externs = externs;
		this.fbs = fbs;
	}

	public void block(String code) {
		// 添加普通代码段
		fbs.append(code);
	}

	public JClass innerClass(String name) {
		return innerClass(name, null, "public");
	}

	/**
	 * externs is prefixed with " extends " only here; when it is null the header has no extends
	 * clause.
	 */
	public JClass innerClass(String name, String externs, String pripub) {
		fbs.append(tab).append(pripub).append(" static class ").append(name);
		if (null != externs) {
			fbs.append(" extends ").append(externs);
		}
		fbs.append(" {").append(StringUtil.Separator);
		JClass inner = new JClass(name, externs, fbs);
		inner.tab = tab + "\t";
		return inner;
	}

	public void property(String type, String name) {
		property(type,name,"null","private",false);
	}
	
	/**
	 * Emits one line such as "private String id = null;", which is what the two-argument overload
	 * produces by default.
	 */
	public void property(String type, String name, String defValue, String pubpri, Boolean isStatic) {
		// 添加属性定义
		fbs.append(tab).append(pubpri).append(isStatic?" static ":" ").append(type).append(" ").append(name).append(" = ")
				.append(defValue).append(";").append(StringUtil.Separator);
	}

	public void function(String name, String ret, ArrayList<String> block) {
		function(name,"",ret,false,block);
	}
	
	public void function(String name, String params, String ret, ArrayList<String> block) {
		function(name,params,ret,false,block);
	}
	
	/**
	 * Methods are always public. When override is false, an empty line stands where the annotation
	 * would go, and each block entry goes on its own line one tab deeper.
	 */
	public void function(String name, String params, String ret, Boolean override, ArrayList<String> block) {
		// 添加方法定义
		fbs.append(StringUtil.Separator).append(tab);
		String head = "";
		if(override) head = "@Override";
		fbs.append(head).append(StringUtil.Separator).append(tab).append("public ").append(ret).append(" ").append(name).append("( ").append(params).append(" ) {")
				.append(StringUtil.Separator);
		for(String s : block) {
			fbs.append(StringUtil.Separator).append(tab).append("\t").append(s);
		}
		fbs.append(StringUtil.Separator).append(tab).append("}").append(StringUtil.Separator);
	}

	@Override
	public String toString() {
		// externs is inserted verbatim between the name and the brace, with no " extends " added
		// as innerClass does.
		return new StringBuffer().append(StringUtil.Separator).append("public class ").append(name).append(" ").append(externs)
				.append(" {").append(StringUtil.Separator).append(fbs).append(StringUtil.Separator).append("}").toString();
	}

	/**
	 * Appends the brace at this instance's indentation, which for an inner class is one level
	 * deeper than its header.
	 */
	public void close() {
		if (null != fbs) {
			fbs.append(StringUtil.Separator).append(tab).append("}").append(StringUtil.Separator);
		}
	}
}
