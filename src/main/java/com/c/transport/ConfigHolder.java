package com.c.transport;

final class ConfigHolder
{
  static final TransportConfig defaults = new TransportConfig((byte) 0);
}
