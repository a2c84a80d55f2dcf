/*
 * Empty base class for value types such as Bytes; it declares no members.
 */
package com.welbera.proto.value;

public class Value {
}
