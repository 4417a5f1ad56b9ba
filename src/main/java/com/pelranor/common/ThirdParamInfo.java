/*
 * Plain holder of six payment strings. The constructor stores each as given, without checks, so
 * any of them may be null.
 */
package com.pelranor.common;

/**
 * The string arguments of one payment, kept in the order they were passed.
 */
public class ThirdParamInfo {
	public String P1;
	public String P2;
	public String P3;
	public String P4;
	public String P5;
	public String P6;

	public ThirdParamInfo(String p1, String p2, String p3, String p4,
			String p5, String p6) {
		P1 = p1;
		P2 = p2;
		P3 = p3;
		P4 = p4;
		P5 = p5;
		P6 = p6;
	}
}
