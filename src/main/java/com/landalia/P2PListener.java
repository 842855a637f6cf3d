package com.landalia;

import com.p2p.core.P2PEventHandler;

/**
 * Turns the events cameras send through the P2P client into the app's broadcasts. The client
 * delivers none until the camera calls come with the camera screens.
 */
public class P2PListener implements P2PEventHandler {
}
