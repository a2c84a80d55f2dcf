/*
 * Holds a single code string that each code() call replaces and toString returns.
 */
package com.welbera.util.jcodegen;

/**
 * 代码块
 */
public class JCodeBlock extends JavaCodeGen {

	String code = "";
	
	public void code(String block) {
		code = block;
	}
	
	@Override
	public String toString() {
		return code;
	}
}
