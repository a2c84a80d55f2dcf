/*
 * Empty common base type for JClass, JCodeBlock and JFile; it declares no members.
 */
package com.welbera.util.jcodegen;

public class JavaCodeGen {
}
