/*
 * Declares an empty class that has no members or behaviour.
 */
package com.welbera.util

class KPackage{

}
