package com.c.transport;

final class PollThread extends Thread
{
  final TransportSession client;

  private PollThread(TransportSession session)
  {
    this.client = session;
  }

  PollThread(TransportSession session, byte unused)
  {
    this(session);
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
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
