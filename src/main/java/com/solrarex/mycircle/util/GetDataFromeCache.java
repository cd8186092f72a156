/*
 * Declares an empty public class with no fields or methods.
 */
package com.solrarex.mycircle.util;

public class GetDataFromeCache {
	
	
}
