/*
 * Stand-in for the P2P camera SDK's handler of events that cameras send (see P2PClient in this
 * folder). No event is delivered yet: the camera calls that lead to them are not in the stand-in.
 */
package com.p2p.core;

public interface P2PEventHandler {
}
