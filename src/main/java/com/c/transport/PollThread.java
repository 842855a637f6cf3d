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
    while (!this.client.stopped)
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
