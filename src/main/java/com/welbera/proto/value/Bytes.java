/*
 * Defines Bytes as a Value subtype whose static factory returns a new instance.
 */
package com.welbera.proto.value;

public class Bytes extends Value {
	public static Value of(byte[] data) {			
		return new Bytes();
	}
}
