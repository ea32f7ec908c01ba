/*
 * Empty class with no members or behaviour.
 */
package com.weldator.fish3d;

class Placeholder 
{
}
