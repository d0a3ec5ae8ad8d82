/*
 * Wraps ConnectionImpl, built with the argument 2, and gates every operation on whether its
 * library loaded. The constructor records isLibLoaded() once in mIsLoaded. Each override then
 * checks that flag: boolean methods return false and void methods return without acting when it is
 * false. Otherwise they delegate to the superclass unchanged.
 */
package com.tencent.wnsnetsdk.network;

public class HttpConnection
  extends ConnectionImpl
{
  public boolean mIsLoaded = false;
  public String mServerIP = null;
  public int mServerPort = 0;
  
  public HttpConnection(IConnectionCallback callback)
  {
    super(2);
    // Later calls read this field instead of calling isLibLoaded again, so the result at
    // construction decides every operation.
    this.mIsLoaded = isLibLoaded();
    setCallback(callback);
  }
  
  public boolean SendData(byte[] data, int seqNo, int sendTimeout, int recvTimeout)
  {
    if (!this.mIsLoaded) {
      return false;
    }
    return super.SendData(data, seqNo, sendTimeout, recvTimeout);
  }
  
  public boolean connect(String serverIP, int serverPort, String proxyIP, int proxyPort, int timeout, int mss)
  {
    // The target is stored before the load check, so getServerIP and getServerPort report the
    // requested server even when connect returns false.
    this.mServerIP = serverIP;
    this.mServerPort = serverPort;
    if (!this.mIsLoaded) {
      return false;
    }
    return super.connect(serverIP, serverPort, proxyIP, proxyPort, timeout, mss);
  }
  
  public boolean disconnect()
  {
    if (!this.mIsLoaded) {
      return false;
    }
    return super.disconnect();
  }
  
  public String getServerIP()
  {
    return this.mServerIP;
  }
  
  public int getServerPort()
  {
    return this.mServerPort;
  }
  
  public boolean isRunning()
  {
    if (!this.mIsLoaded) {
      return false;
    }
    return super.isRunning();
  }
  
  public boolean isSendDone(int seqNo)
  {
    if (!this.mIsLoaded) {
      return false;
    }
    return super.isSendDone(seqNo);
  }
  
  public void removeAllSendData()
  {
    if (!this.mIsLoaded) {
      return;
    }
    super.removeAllSendData();
  }
  
  public void removeSendData(int seqNo)
  {
    if (!this.mIsLoaded) {
      return;
    }
    super.removeSendData(seqNo);
  }
  
  public boolean start()
  {
    if (!this.mIsLoaded) {
      return false;
    }
    return super.start();
  }
  
  public boolean stop()
  {
    if (!this.mIsLoaded) {
      return false;
    }
    return super.stop();
  }
  
  public void wakeUp()
  {
    if (!this.mIsLoaded) {
      return;
    }
    super.wakeUp();
  }
}
