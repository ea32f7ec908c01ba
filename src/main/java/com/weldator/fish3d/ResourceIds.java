/*
 * Holds four integer constants in one public static array, with no logic.
 */
package com.weldator.fish3d;

public class ResourceIds
{
	public static final int fishResIds[] = {
	    	2131230728, 2131230727, 2131230725, 2131230726
	    };
	
}
