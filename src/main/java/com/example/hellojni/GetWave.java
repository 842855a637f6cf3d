/*
 * Binds a native routine from the wavegen library, loaded when the class initializes, that returns
 * a byte buffer.
 */
package com.example.hellojni;

public class GetWave {
	public static native byte[] WavGen(byte[] inBuf, short inNumSamples, short ch, short sr);
	static {
			System.loadLibrary("wavegen"); 
	}
}
