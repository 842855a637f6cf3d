package com.c.transport;

/**
 * The transport's settings; ConfigHolder holds the one set of defaults a new session starts from.
 */
final class TransportConfig
{
  // where the frames go; HostSetting may point it at this machine
  final String address = "255.255.255.255";
  final int remotePort = 8300;
  // where the replies come in
  final int port = 8301;
  // ms a receive waits before the next round of frames
  final int timeout = 1000;
  // data bytes in one frame
  final int frameSize = 16;

  private TransportConfig()
  {
  }

  TransportConfig(byte unused)
  {
    this();
  }
}
