package com.c.transport;

final class PollThread extends Thread
{
  final TransportSession client;

  private PollThread(TransportSession paramTransportSession)
  {
    this.client = paramTransportSession;
  }

  PollThread(TransportSession paramTransportSession, byte paramByte)
  {
    this(paramTransportSession);
  }

  public final void run()
  {
    // a poll thread a later start() replaced ends too
    while (!this.client.stopped && this.client.monitor == this)
    {
      TransportSession.poll(this.client);
      synchronized (this)
      {
        try
        {
          wait();
        }
        catch (InterruptedException localInterruptedException)
        {
          localInterruptedException.printStackTrace();
        }
      }
    }
  }
}
