package com.c.transport;

import android.content.Context;
import android.util.Log;

import com.selbenix.common.HostSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hands a text (AES-encrypted with a key) and an extra to the devices on the LAN in UDP frames, each
 * frame [index, count, data, CRC-8], and listens for their replies. SendThread starts a session;
 * PollThread sends a round of frames each time ReceiveThread has waited one timeout without a reply;
 * more than ten timeouts outside a round end the published session.
 */
public final class TransportSession
{
  static final String TAG = "TransportSession";
  private static TransportSession published;

  final ReentrantLock lock = new ReentrantLock();
  // the poll thread: it waits on itself, the receive thread wakes it
  volatile Object monitor;
  volatile boolean stopped = true;
  // 0 waiting for a reply, 1 sending a round
  volatile int state = 1;
  int port;
  int remotePort;
  int timeout;
  Context context;
  byte[] textBytes;
  byte[] keyBytes;
  byte[] extraBytes;
  private InetAddress address;
  private final List<byte[]> frames = new ArrayList<byte[]>();
  private ReceiveThread receiver;

  public TransportSession()
  {
    this.port = ConfigHolder.defaults.port;
    this.remotePort = ConfigHolder.defaults.remotePort;
    this.timeout = ConfigHolder.defaults.timeout;
  }

  public void start(Context context, String text, String key, String extra)
  {
    SendThread sender = new SendThread(this);
    sender.context = context;
    sender.text = text;
    sender.key = key;
    sender.extra = extra;
    // cleared here, not by the send thread, so a stop() right after start() is kept
    this.stopped = false;
    sender.start();
  }

  public void stop()
  {
    this.lock.lock();
    this.stopped = true;
    if (this.receiver != null)
      this.receiver.requestStop();
    if (this.monitor != null)
    {
      synchronized (this.monitor)
      {
        this.monitor.notify();
      }
    }
    this.lock.unlock();
  }

  static void attachContext(TransportSession session, Context context)
  {
    session.context = context.getApplicationContext();
  }

  static byte[] encrypt(String text, String key) throws Exception
  {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
    return cipher.doFinal(text.getBytes());
  }

  // payload [text length, text, extra length, extra], cut into frames
  static void prepareSession(TransportSession session)
  {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    for (byte[] part : new byte[][] { session.textBytes, session.extraBytes })
    {
      byte[] bytes = part == null ? new byte[0] : part;
      payload.write(bytes.length);
      payload.write(bytes, 0, bytes.length);
    }
    byte[] data = payload.toByteArray();
    int size = ConfigHolder.defaults.frameSize;
    int count = (data.length + size - 1) / size;
    session.frames.clear();
    for (int i = 0; i < count; i++)
    {
      int length = Math.min(size, data.length - i * size);
      byte[] frame = new byte[length + 3];
      frame[0] = (byte) i;
      frame[1] = (byte) count;
      System.arraycopy(data, i * size, frame, 2, length);
      byte[] checked = new byte[length + 2];
      System.arraycopy(frame, 0, checked, 0, checked.length);
      frame[length + 2] = ByteChecksum.checksum(checked);
      session.frames.add(frame);
    }
    try
    {
      session.address = InetAddress.getByName(HostSetting.address(ConfigHolder.defaults.address));
    }
    catch (IOException e)
    {
      Log.e(TAG, "no address", e);
    }
  }

  static void startThreads(TransportSession session)
  {
    if (session.stopped)
      return;
    PollThread poller = new PollThread(session, (byte) 0);
    session.monitor = poller;
    session.receiver = new ReceiveThread(session);
    session.receiver.start();
    poller.start();
  }

  // makes this the session the receive timeouts end
  void publish()
  {
    published = this;
  }

  static void poll(TransportSession session)
  {
    session.state = 1;
    try
    {
      DatagramSocket socket = new DatagramSocket();
      socket.setBroadcast(true);
      for (byte[] frame : session.frames)
        socket.send(new DatagramPacket(frame, frame.length, session.address, session.remotePort));
      socket.close();
    }
    catch (IOException e)
    {
      Log.e(TAG, "send failed", e);
    }
    session.state = 0;
  }

  static void onReceiveTimeout()
  {
    Log.d(TAG, "no reply, session ends");
    if (published != null)
      published.stop();
  }
}
