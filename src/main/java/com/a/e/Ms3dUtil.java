/*
 * Declares an empty package-private class that has no members and no behaviour.
 */
package com.a.e;

class Ms3dUtil {
}
