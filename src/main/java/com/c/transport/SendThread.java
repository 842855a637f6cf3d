package com.c.transport;

import android.content.Context;
import android.util.Log;

final class SendThread extends Thread
{
  String extra;
  final TransportSession session;
  Context context = null;
  String key;
  String text;

  public SendThread(TransportSession session)
  {
    this.session = session;
  }

  public final void run()
  {
    this.session.lock.lock();
    if (this.context != null)
    {
      TransportSession.attachContext(this.session, this.context);
      if (this.text != null)
        this.session.textBytes = this.text.getBytes();
      if (this.key != null)
      {
        this.session.keyBytes = this.key.getBytes();
        try
        {
          this.session.textBytes = TransportSession.encrypt(this.text, this.key);
        }
        catch (Exception e)
        {
          Log.e(TransportSession.TAG, "AES is error.");
          // the text is not sent in the clear: the session ends before its threads start
          this.session.stopped = true;
        }
      }
      if (this.extra != null)
        this.session.extraBytes = this.extra.getBytes();
      this.session.state = 0;
      TransportSession.prepareSession(this.session);
      TransportSession.startThreads(this.session);
      this.session.publish();
    }
    this.session.lock.unlock();
  }
}
