/*
 * Holds one Vector in a volatile field, created empty when the object is constructed.
 */
package com.ixvovio.util;

import java.util.Vector;

public class VectorHolder {
	private volatile Vector items;
	
	public VectorHolder() {
		this.items = new Vector();
	}
}
