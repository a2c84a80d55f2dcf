/*
 * Declares an empty Str class with no fields, methods or declared supertype.
 */
package com.welbera.proto.value;

public class Str {

}
