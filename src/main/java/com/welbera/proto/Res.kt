/*
 * Abstract subtype of R that adds no members of its own.
 */
package com.welbera.proto

abstract class Res : R()
