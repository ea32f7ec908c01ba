/*
 * Empty package-private class with no fields or methods.
 */
package com.weldator.fish3d;

class Placeholder2 {

}
