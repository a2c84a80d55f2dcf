/*
 * Declares an empty public class; no fields or methods are declared in it.
 */
package com.welbera.proto;

public class ProtocolHub {

}
