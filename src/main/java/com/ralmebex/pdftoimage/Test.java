/*
 * Declares an empty public class whose only member is a constructor that does nothing.
 */
package com.ralmebex.pdftoimage;

public class Test {
	public Test() {
	}

}
