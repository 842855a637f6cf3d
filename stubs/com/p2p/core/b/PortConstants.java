/*
 * Stand-in for the P2P camera SDK's constants of message sequence numbers: each kind of message
 * the app sends counts its sequence numbers in the thousand below its constant, which is the
 * number in its name.
 */
package com.p2p.core.b;

public class PortConstants {

	public static class Ports {
		public static final int port101000 = 101000;
		public static final int port102000 = 102000;
		public static final int port103000 = 103000;
		public static final int port104000 = 104000;
		public static final int port105000 = 105000;
		public static final int port106000 = 106000;
		public static final int port107000 = 107000;
		public static final int port108000 = 108000;
		public static final int port109000 = 109000;
		public static final int port110000 = 110000;
		public static final int port111000 = 111000;
		public static final int port112000 = 112000;
		public static final int port113000 = 113000;
		public static final int port114000 = 114000;
		public static final int port115000 = 115000;
		public static final int port116000 = 116000;
		public static final int port117000 = 117000;
		public static final int port118000 = 118000;
		public static final int port119000 = 119000;
		public static final int port120000 = 120000;
		public static final int port121000 = 121000;
		public static final int port122000 = 122000;
		public static final int port123000 = 123000;
		public static final int port124000 = 124000;
		public static final int port125000 = 125000;
		public static final int port126000 = 126000;
		public static final int port127000 = 127000;
		public static final int port128000 = 128000;
	}
}
