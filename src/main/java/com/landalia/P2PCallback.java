package com.landalia;

import com.p2p.core.P2PResultHandler;

/**
 * Turns the P2P client's answers to requests into the app's broadcasts. The client delivers none
 * until the camera calls come with the camera screens.
 */
public class P2PCallback implements P2PResultHandler {
}
