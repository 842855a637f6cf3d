/*
 * Stand-in for the P2P camera SDK's handler of answers to the client's requests (see P2PClient in
 * this folder). No answer is delivered yet: the camera calls that ask for them are not in the
 * stand-in.
 */
package com.p2p.core;

public interface P2PResultHandler {
}
