/*
 * Holds a fixed colour palette and formats colour ints as hex strings.
 */
package com.lorvenor.live.utils;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Nine opaque colours, dark grey first.
	 */
	public static final Integer[] COLORS = new Integer[]{ Color.DKGRAY, 0xFFF74A4A, 
		0xFFFF7F26, 0xFFFFC300, 0xFF77C218, 0xFF06CF97, 0xFF10AEFF,
		0xFF6467EF, 0xFF9407C1 };
	
	/**
	 * Gives uppercase #RRGGBB and drops alpha; each channel is zero-padded to two digits, so
	 * 0xFF0A0B0C becomes #0A0B0C.
	 */
	public static String toHexEncoding(int color) {
	    StringBuffer sb = new StringBuffer();
	    String R, G, B;
	    R = Integer.toHexString(Color.red(color));
	    G = Integer.toHexString(Color.green(color));
	    B = Integer.toHexString(Color.blue(color));
	    //判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
	    R = R.length() == 1 ? "0" + R : R;
	    G = G.length() == 1 ? "0" + G : G;
	    B = B.length() == 1 ? "0" + B : B;
	    sb.append("#");
	    sb.append(R.toUpperCase()).append(G.toUpperCase()).append(B.toUpperCase());
	    return sb.toString();
	}
}
