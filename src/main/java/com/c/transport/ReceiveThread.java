package com.c.transport;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

final class ReceiveThread extends Thread
{
  private boolean running;
  private DatagramSocket socket;
  final TransportSession client;

  public ReceiveThread(TransportSession session)
  {
    this.client = session;
  }

  public final void requestStop()
  {
    this.running = false;
  }

  public final void run()
  {
    byte[] buffer = new byte[1024];
    Log.d(TransportSession.TAG, "DatagramPacket run");
    int i = 0;
    while (this.running)
    {
      try
      {
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        this.socket.receive(packet);
      }
      catch (SocketTimeoutException e)
      {
        Log.d(TransportSession.TAG, "count =" + i);
        // too many timeouts outside state 1
        if ((this.client.state != 1) && (++i > 10))
        {
          TransportSession.onReceiveTimeout();
          i = 0;
        }
        synchronized (this.client.monitor)
        {
          this.client.monitor.notify();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    if (this.socket != null)
    {
      this.socket.close();
      this.socket = null;
    }
  }

  public final void start()
  {
    this.running = true;
    Log.d(TransportSession.TAG, "RecvThread start");
    if (this.socket == null)
    {
      try
      {
        this.socket = new DatagramSocket(this.client.port);
        this.socket.setSoTimeout(this.client.timeout);
      }
      catch (SocketException e)
      {
        e.printStackTrace();
        return;
      }
    }
    super.start();
  }
}
