/*
 * Measures how well a list of server endpoints can be reached and reports the timings and
 * outcomes. start() checks a persisted time window and, if it has elapsed, marks the task
 * InProgress and asks SessionManager for the endpoint list. test() reads timeouts and size limits
 * from settings and builds one WnsReportTestIpInfo per entry. A pool thread then runs testServer
 * on each record: a raw TCP probe first, then a direct HTTP-wrapped probe, then an HTTP probe
 * through a proxy, stopping at the first success. The whole list goes to
 * SessionManager.reportSpeedTest, and updateSpeedTestState records the task outcome in memory and,
 * on success, in SharedPreferences.
 */
package com.tencent.wnsnetsdk.speedtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsSpeedLatencyInfo;
import com.tencent.wnsnetsdk.jce.QMF_SERVICE.WnsSpeedTestIpInfo;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.session.SessionManager;
import com.tencent.wnsnetsdk.util.BufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class SpeedTest {
	public String 			TAG 					= SpeedTest.class.getName();

	/**
	 * Result codes written into each report's retCmd: positive values mean the probe succeeded,
	 * negative values name the failing stage, and 0 means unknown or not yet set.
	 */
	public static final short HSCode_UNKNOWN       	= 0;
	public static final short HSCode_TCP_SUCC      	= 1;
	public static final short HSCode_HTTP_SUCC     	= 2;
	public static final short HSCode_WriteError    	= -1001;
	public static final short HSCode_ReadError     	= -1002;
	public static final short HSCode_ConnTimeout   	= -1003;
	public static final short HSCode_NotHttp       	= -1004;
	public static final short HSCode_ErrContentLen 	= -1005;
	public static final short HSCode_HandleStreamErr= -1006;
	public static final short HSCode_UrlError 		= -1007;

	/**
	 * Fixed probe payload. buildPingPackage hands out this same static array, so writing into it
	 * would change every later probe.
	 */
	public static byte[]	sPingPackage		= new byte[] {0x77, 0x6E, 0x73, 0x00, 0, 0, 0, 0x20, 0x02, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x01, 0x00, 0x02, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Both timeouts are in milliseconds and are replaced from settings each time test() runs; the
	 * casts to int at use sites are safe within the 3600000 cap test() applies.
	 */
	public long 			testSpeedConnTime		= 30000L;		//Tcp连接超时
	public long 			testSpeedReqTimeOut		= 20000L;		//Tcp read超时
	/**
	 * Upper bound on a length declared by the server; test() replaces it with a settings value
	 * that defaults to 2097152.
	 */
	public long 			maxPacketSize			= 10485760L;	//Tcp包最大值
	/**
	 * Number of bytes the TCP probe reads before checking the reply. It is 26, so it covers the
	 * 4-byte field at offset 18 read as the client IP.
	 */
	public int 				HEADER_LENGTH 			= 16 + 10;		//Tcp包头长度

	public int				WNS_HEAD_LENGTH			= 4;
	public int				WNS_HEAD_TO_UIN_LENGTH	= 18;			//wns head偏移
	/**
	 * Read limit shared by both TCP read loops. times starts at 0 and is checked before it is
	 * incremented, so four reads are accepted and a fifth fails even if it returned data.
	 */
	public int				SOCKET_REWRITE_TIMES	= 3;
	public int				SOCKET_RECV_BUFFER      = 100 * 1024;
	public int				SOCKET_SEND_BUFFER      = 100 * 1024;
	/**
	 * The HTTP reply buffer is 8 + 216 = 224 bytes: handleRead reads the first 8 bytes to
	 * recognise HTTP, then reads until at least 216 bytes are in.
	 */
	public int				TCP_PACKAGE_HEADER_LENGTH = 8;
	public int				HTTP_PACKAGE_HEADER_LENGTH = 200 + 16;

	public int HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Plain element-by-element copy; the ranges must lie inside both arrays or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private void copy(byte[] dst, int dstPos, byte[] src, int srcPos, int length)
	{
		for(int i = 0; i < length; ++i)
			dst[dstPos + i] = src[srcPos + i];
	}

	/**
	 * Returns the index just past the first match of bytesToFind, or -1 if there is none. Each i
	 * is the last index of a candidate window, and matching uses isEqualByte, so letters match in
	 * either case. Example: finding "ab" in "xAb" matches at i = 2 and returns 3.
	 */
	private int findFormByte(byte[] recvData, byte[] bytesToFind) {
		WnsLogUtils.d(TAG, "findFormByte recvData");
		for (int i = bytesToFind.length - 1; i < recvData.length; i++) {
			int n = bytesToFind.length;
			boolean isFind = true;
			for (int j = 0; j < n; j++) {
				if (!isEqualByte(recvData[i - n + j + 1], bytesToFind[j])) {
					isFind = false;
				}
			}

			if (isFind) {
				return i + 1;
			}

		}
		return -1;
	}

	/**
	 * Reads the 4-byte length stored just after the 4-byte marker that starts at contentIdx. It
	 * returns 0 when the buffer is shorter than 224 bytes or when the value is not in
	 * 1..maxPacketSize. handleRead's buffer is exactly 224 bytes, so only the range check applies
	 * there.
	 */
	public int readHead(byte[] recvData, int contentIdx) {
		WnsLogUtils.d(TAG, "readHead recvData");
		int dataLen = 0;
		if(recvData.length < TCP_PACKAGE_HEADER_LENGTH + HTTP_PACKAGE_HEADER_LENGTH) {
			return dataLen;
		}

		int idx = contentIdx + WNS_HEAD_LENGTH;
		dataLen = Convert.bytesToInt(recvData, idx);
		if(dataLen <= 0 || dataLen > this.maxPacketSize)
			dataLen = 0;

		return dataLen;
	}

	/**
	 * Collects characters from contentIdx up to the first '\r', dropping spaces, and parses them
	 * as an int. Example: bytes " 32\r" give "32", which is 32. Non-digits throw
	 * NumberFormatException, and a missing '\r' runs off the array; testServerForHttp catches both
	 * as HSCode_UNKNOWN.
	 */
	public int readContentLength(byte[] recvData, int contentIdx) {
		StringBuilder contentLenStr = new StringBuilder();
		int i = 0;
		for (;;) {
			if ('\r' == recvData[contentIdx + i]) {
				break;
			}

			if (' ' != recvData[contentIdx + i]) {
				contentLenStr.append((char) recvData[contentIdx + i]);
			}

			i++;
		}
		return Integer.valueOf(contentLenStr.toString());
	}

	public boolean isIpFormat(String host)
	{
		String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";

		if(host.matches(regex) == true)
			return true;
		else
			return false;
	}

	/**
	 * Stage a probe has reached; handleError uses it to turn a socket exception into a result
	 * code.
	 */
	public enum TestState {
		UNKNOW,
		CONNECT,
		WRITE,
		READ,
	}

	/**
	 * Maps CONNECT to ConnTimeout, WRITE to WriteError and READ to ReadError. UNKNOW leaves 0,
	 * which equals HSCode_UNKNOWN.
	 */
	private void handleError(WnsReportTestIpInfo info, TestState state) {
		short retCode = 0;
		if (state == TestState.CONNECT) {
			retCode = HSCode_ConnTimeout;
		} else if (state == TestState.WRITE) {
			retCode = HSCode_WriteError;
		} else if (state == TestState.READ) {
			retCode = HSCode_ReadError;
		}

		info.setRetCmd(retCode);
	}

	public static boolean isHttpHead(byte[] buff)
	{
		return BufferUtil.isHttpHead(buff);
	}

	/**
	 * Upper-cases the first four characters before comparing, so a lower-case marker also matches,
	 * and the fourth character must be the zero char. A buffer that decodes to fewer than four
	 * characters makes substring throw; the only caller passes 26 bytes.
	 */
	public boolean isWNSHead(byte[] buff)
	{
		if(buff == null)
			return false;

		String str = new String(buff).substring(0, 4).toUpperCase();
		if(buff != null && str.charAt(0) == 'W' && str.charAt(1) == 'N' && str.charAt(2) == 'S' && str.charAt(3) == 0x00)
			return true;
		else
			return false;
	}

	/**
	 * Bytes match when they are equal, or when the first is a letter and the two codes differ by
	 * exactly 32, the ASCII case distance. Example: 'c' (99) and 'C' (67) match.
	 */
	public boolean isEqualByte(byte dt_a, byte dt_b)
	{
		boolean bRet = false;

		if(dt_a == dt_b)
			bRet = true;
		else
		{
			char ch = (char)dt_a;
			if(Character.isLetter(ch) && Character.isLetter(ch))
			{
				if(Math.abs(dt_a - dt_b) == 32)
					bRet = true;
				else
					bRet = false;
			}
			else{
				bRet = false;
			}
		}

		return bRet;
	}

	/**
	 * Wraps the payload in a POST request. With a proxy, Host carries the proxy IP and
	 * x-online-host carries the target address:port; Content-Length is always the payload size.
	 * The buffer is allocated to the exact total size, so the caller's array() holds exactly the
	 * request.
	 */
	private ByteBuffer httpPack(byte[] data, String address, int port, ProxyInfo proxyInfo)
	{
		WnsLogUtils.d(TAG, "httpPack address = " + address);

		StringBuilder http = new StringBuilder();
		http.append("POST /upload HTTP/1.1\r\n");
		http.append("User-Agent: Mozilla/4.0\r\n");
		http.append("Connection:keep-alive\r\n");
		http.append("Host:");

		if(proxyInfo != null)
		{
			http.append(proxyInfo.mIP);
			http.append("\r\n");
			http.append("x-online-host:");
			http.append(address);
			http.append(":");
			http.append(port);

		}else
		{
			http.append(address);
		}

		http.append("\r\n");

		http.append("Content-Length:");
		http.append(data.length);
		http.append("\r\n");
		http.append("\r\n");

		byte[] httpHead = http.toString().getBytes();

		ByteBuffer resultBuffer = ByteBuffer.allocate(httpHead.length + data.length);
		resultBuffer.put(httpHead);
		resultBuffer.put(data);
		((Buffer) resultBuffer).flip();

		return resultBuffer;
	}

	/**
	 * Raw TCP probe. It connects, writes data, reads a 26-byte header and, if the header starts
	 * with the marker, reads the rest of the declared packet and records the client IP. The
	 * connect, upstream, accepy and downstram times are filled in as milliseconds. It returns true
	 * only after setting HSCode_TCP_SUCC; every other exit leaves a failure code and returns
	 * false.
	 */
	private boolean testServerForTcp(WnsReportTestIpInfo info, byte[] data)
	{
		Socket socket = null;
		TestState state = TestState.UNKNOW;

		try
		{
			socket = new Socket();

			// A null payload returns false without changing retCmd; the finally block still closes
			// the socket.
			if(data == null)
			{
				return false;
			}

			String ip = Convert.IPv4ToStr(Convert.intToBytes(info.ip));

			WnsLogUtils.i(TAG, "speed test IP = " + ip + " Domain = " +  info.domain + " port = " + info.port);

			long startTime = System.currentTimeMillis();

			InetSocketAddress inetSockAddr = null;

			// A non-zero ip is used directly; 0 means the domain is resolved by DNS, and a failure
			// there becomes HSCode_UrlError.
			if(info.ip != 0)
			{
				if(isIpFormat(ip)) {
                    inetSockAddr = new InetSocketAddress(InetAddress.getByAddress(Convert.intToBytes(info.ip)), info.port);
                }
				else
					return false;
			}else{
				inetSockAddr = new InetSocketAddress(InetAddress.getByName(info.domain), info.port);
			}

			state = TestState.CONNECT;
			socket.connect(inetSockAddr, (int)testSpeedConnTime);

			long endTime = System.currentTimeMillis();
			// startTime was taken before any name lookup, so for domain targets the connect time
			// includes DNS resolution.
			info.latencyInfo.conect = endTime - startTime;

			// An expired read timeout throws SocketTimeoutException, which is reported as
			// HSCode_ConnTimeout even though it happens during a read.
			socket.setSoTimeout((int)testSpeedReqTimeOut);

			OutputStream os = socket.getOutputStream();

			state = TestState.WRITE;
			startTime = System.currentTimeMillis();
			os.write(data);
			os.flush();

			endTime = System.currentTimeMillis();
			info.latencyInfo.upstream = endTime - startTime;

			byte[] pkgHeadBuffer = new byte[HEADER_LENGTH];
			InputStream is = socket.getInputStream();

			startTime = System.currentTimeMillis();
			int recvLen	= 0;
			int times	= 0;

			for(;;)
			{
					state = TestState.READ;
					byte[] buffer = pkgHeadBuffer;
					int length = HEADER_LENGTH;
                    int bytesCopied;

                    // Each read fills only the space still missing from the header; accepy ends up
                    // as the time from the first read until the header is complete.
                    bytesCopied = is.read(buffer, recvLen, length - recvLen);

					endTime = System.currentTimeMillis();
					info.latencyInfo.accepy = endTime - startTime;

					// A negative count means the stream ended before the header was complete.
					if (bytesCopied < 0 || times > SOCKET_REWRITE_TIMES) {
						WnsLogUtils.e(TAG, "handleRead read package length = " + bytesCopied);
						info.setRetCmd(HSCode_ReadError);
						return false;
					}

					times++;
					recvLen += bytesCopied;

					if (recvLen >= length) {
						break;
					}
			}

			// A reply that looks like HTTP counts as a read error on the raw TCP path; the method
			// then falls through and returns false.
			if (isHttpHead(pkgHeadBuffer)) {
				info.setRetCmd(HSCode_ReadError);
			} else if (isWNSHead(pkgHeadBuffer)) {
				// dataLen is the whole packet length including the header, since recvBuffer holds
				// the header and then the body. It must be at least the 26 bytes already read and
				// at most maxPacketSize. Example: dataLen 40 means 14 more bytes are read.
				int dataLen = Convert.bytesToInt(pkgHeadBuffer, WNS_HEAD_LENGTH);
				if(dataLen < recvLen || dataLen > this.maxPacketSize)
				{
					info.setRetCmd(HSCode_ErrContentLen);
					return false;
				}

				// The 4 bytes at offset 18 of the reply are stored as the client IP.
				info.clientip = Convert.bytesToInt(pkgHeadBuffer, WNS_HEAD_TO_UIN_LENGTH);
				byte[] recvBuffer = new byte[dataLen];
				System.arraycopy(pkgHeadBuffer, 0, recvBuffer, 0, recvLen);
				int totalLen = recvLen;

				// times keeps counting from the header loop, so both loops share one read limit.
				for (;;) {
					byte[] buffer = recvBuffer;
					int length = dataLen;
                    int bytesCopied;

                    bytesCopied = is.read(buffer, totalLen, length - totalLen);

					if (bytesCopied < 0 || times > SOCKET_REWRITE_TIMES) {
						WnsLogUtils.e(TAG, "handleRead read package length = " + bytesCopied);
						info.setRetCmd(HSCode_ReadError);
						return false;
					}

					times++;
					totalLen += bytesCopied;

					if(totalLen >= dataLen)
						break;
				}

				endTime = System.currentTimeMillis();
				// downstram covers everything from the first header read until the last body byte
				// arrives.
				info.latencyInfo.downstram = endTime - startTime;
				info.setRetCmd(HSCode_TCP_SUCC);
				// The socket is closed here and nulled so the finally block does not close it
				// again.
				socket.close();
				socket = null;
				return true;
			}else {
				info.setRetCmd(HSCode_ReadError);
			}
		}
		catch(UnknownHostException e)
		{
			info.setRetCmd(HSCode_UrlError);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(SocketTimeoutException e)
		{
			info.setRetCmd(HSCode_ConnTimeout);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(SocketException e)
		{
			handleError(info, state);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(IOException e)
		{
			handleError(info, state);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(Exception e)
		{
			info.setRetCmd(HSCode_UNKNOWN);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(OutOfMemoryError e)
		{
			info.setRetCmd(HSCode_ReadError);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		finally
		{
			// Closes any socket left open by an early return or an exception.
			if(socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (IOException e) {
					WnsLogUtils.e(TAG, "close socket fail", e);
				}
			}
		}

		return false;
	}

	/**
	 * Reads the HTTP reply for the HTTP probes. It checks that the reply is HTTP, then finds the
	 * Content-Length header and the marker inside the body, and requires the two lengths to agree.
	 * It returns the number of bytes read (at least 216) on success, or 0 after setting a failure
	 * code.
	 */
	private int handleRead(InputStream is, WnsReportTestIpInfo info) throws IOException {
		byte[] pkgHeadBuffer = new byte[HTTP_PACKAGE_HEADER_LENGTH + TCP_PACKAGE_HEADER_LENGTH];
		int recvLen = 0;
		long startTime = System.currentTimeMillis();
		for (;;) {
			byte[] buffer = pkgHeadBuffer;
			int length = TCP_PACKAGE_HEADER_LENGTH;
            int bytesCopied;

            bytesCopied = is.read(buffer, recvLen, length - recvLen);
			recvLen += bytesCopied;
			long endTime = System.currentTimeMillis();
			info.latencyInfo.accepy = endTime - startTime;

			if (bytesCopied < 0 ) {
				WnsLogUtils.w(TAG, "handleRead read package length = " + bytesCopied);
				info.setRetCmd(HSCode_ReadError);
				return 0;
			}

			if (recvLen >= length) {
				break;
			}
		}

		// Only the first 8 bytes are read when this check is made.
		if (!isHttpHead(pkgHeadBuffer)) {
			WnsLogUtils.w(TAG, "no http header");
			info.setRetCmd(HSCode_NotHttp);
			return 0;
		}

		for (;;) {
			byte[] buffer = pkgHeadBuffer;
			int length = HTTP_PACKAGE_HEADER_LENGTH + TCP_PACKAGE_HEADER_LENGTH;
            int bytesCopied;

            bytesCopied = is.read(buffer, recvLen, length - recvLen);
			recvLen += bytesCopied;

			if (bytesCopied < 0) {
				WnsLogUtils.w(TAG, "handleRead read package length = " + bytesCopied);
				info.setRetCmd(HSCode_ReadError);
				return 0;
			}

			// The loop stops once 216 bytes are in, so the last 8 bytes of the 224-byte buffer may
			// still be zero.
			if (recvLen >= HTTP_PACKAGE_HEADER_LENGTH) {
				break;
			}
		}

		String CONTENT_LENGTH = "Content-Length:";
		byte[] cb = new byte[CONTENT_LENGTH.length()];
		byte[] bytes = CONTENT_LENGTH.getBytes();
		copy(cb, 0, bytes, 0, cb.length);
		// The search is case-insensitive through isEqualByte, so "content-length:" is also found.
		int contentLenIdx = findFormByte(pkgHeadBuffer, cb);
		if (contentLenIdx < 0) {
			info.setRetCmd(HSCode_ErrContentLen);
			WnsLogUtils.i(TAG, "HTTP CONTENT : " + Convert.bytesToASCIIString(pkgHeadBuffer, pkgHeadBuffer.length > 512 ? 512 : pkgHeadBuffer.length));
			return 0;
		}

		// contentLenIdx is the index just past the colon.
		int contentLength = readContentLength(pkgHeadBuffer, contentLenIdx);
		// Looks for the 4-byte marker in the body. contentIdx is the index just past it, so
		// headIdx is where the marker starts; if it is not found, headIdx is -5 and the else
		// branch reports HSCode_ErrContentLen.
		int contentIdx = findFormByte(pkgHeadBuffer, new byte[]{(byte) 0x77, (byte) 0x6E, (byte) 0x73, 0});
		int headIdx = contentIdx - WNS_HEAD_LENGTH;
		if (headIdx > -1 && HTTP_PACKAGE_HEADER_LENGTH + TCP_PACKAGE_HEADER_LENGTH >= headIdx) {
			int dataLen = readHead(pkgHeadBuffer, headIdx);
			// The HTTP Content-Length must equal the length field inside the payload, so a proxy
			// that rewrites or truncates the body fails here.
			if(contentLength != dataLen) {
				info.setRetCmd(HSCode_ErrContentLen);
				return 0;
			}

			// Reads the client IP only if all 4 bytes at headIdx + 18 fit in the buffer.
			if (pkgHeadBuffer.length >= headIdx + WNS_HEAD_TO_UIN_LENGTH + 4) {
				info.clientip = Convert.bytesToInt(pkgHeadBuffer, headIdx + WNS_HEAD_TO_UIN_LENGTH);
			}

			long endTime = System.currentTimeMillis();
			info.latencyInfo.downstram = endTime - startTime;
			return recvLen;
		} else {
			info.setRetCmd(HSCode_ErrContentLen);
			return 0;
		}
	}

	/**
	 * HTTP probe. With proxyInfo it connects to the proxy; otherwise it connects straight to the
	 * target. It sends the payload wrapped by httpPack and judges the reply with handleRead. It
	 * returns true only with HSCode_HTTP_SUCC; failures keep the code set by handleRead or by the
	 * exception handlers.
	 */
	private boolean testServerForHttp(WnsReportTestIpInfo info, byte[] data, ProxyInfo proxyInfo)
	{
		Socket socket = null;
		TestState state = TestState.UNKNOW;

		try
		{
			socket = new Socket();
			String domainName = null;
			long startTime = System.currentTimeMillis();
			long endTime = 0;

			if(proxyInfo != null)
			{
				WnsLogUtils.i(TAG, "SendData open socket(HTTP) : mProxyIP = " + proxyInfo.mIP  + " Domain = " +  info.domain + " mProxyPort =" + proxyInfo.mPort);
				// With a proxy, the target is resolved only to fill the request header; a lookup
				// failure here still ends in HSCode_UrlError before any connect.
				domainName = info.ip != 0 ? InetAddress.getByAddress(Convert.intToBytes(info.ip)).getHostAddress() : InetAddress.getByName(info.domain).getHostAddress();

				state = TestState.CONNECT;
                socket.connect(new InetSocketAddress(InetAddress.getByName(proxyInfo.mIP), proxyInfo.mPort), (int)testSpeedConnTime);
            }
			else
			{
				String ip = Convert.IPv4ToStr(Convert.intToBytes(info.ip));
				WnsLogUtils.i(TAG, "SendData open socket(HTTP) : mServerIP = " + ip + " Domain = " +  info.domain + " mServerPort =" + info.port);

                InetAddress inetAddress;
				if (info.ip != 0) {
					if (isIpFormat(ip))
						inetAddress = InetAddress.getByAddress(Convert.intToBytes(info.ip));
					else
						return false;
				} else {
					inetAddress = InetAddress.getByName(info.domain);
				}
				// The textual form of the target address is used as Host, or as x-online-host, in
				// httpPack.
				domainName = inetAddress.getHostAddress();

				state = TestState.CONNECT;
                socket.connect(new InetSocketAddress(inetAddress, info.port), (int)testSpeedConnTime);
            }

			endTime = System.currentTimeMillis();
			info.latencyInfo.conect = endTime - startTime;

			socket.setSoTimeout((int)testSpeedReqTimeOut);

            socket.setSendBufferSize(SOCKET_SEND_BUFFER);
            socket.setReceiveBufferSize(SOCKET_RECV_BUFFER);

			OutputStream os = socket.getOutputStream();
			InputStream is = socket.getInputStream();

			byte[] packageContent = httpPack(data, domainName, info.port, proxyInfo).array();
			state = TestState.WRITE;

			startTime = System.currentTimeMillis();
			os.write(packageContent, 0, packageContent.length);
			os.flush();
			endTime = System.currentTimeMillis();
			info.latencyInfo.upstream = endTime - startTime;

			state = TestState.READ;
			int respLen = handleRead(is, info);
			// handleRead has already set retCmd, so this branch falls through to return false, and
			// the finally block closes the socket.
			if(respLen <= 0) {

			}else{
				socket.close();
				socket = null;
				WnsLogUtils.i(TAG, "SendData close socket (HTTP)");
				info.setRetCmd(HSCode_HTTP_SUCC);

				return true;
			}
		}
		catch(UnknownHostException e)
		{
			info.setRetCmd(HSCode_UrlError);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(SocketTimeoutException e)
		{
			info.setRetCmd(HSCode_ConnTimeout);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(SocketException e)
		{
			handleError(info, state);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(IOException e) {
			handleError(info, state);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(Exception e)
		{
			info.setRetCmd(HSCode_UNKNOWN);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		catch(OutOfMemoryError e)
		{
			info.setRetCmd(HSCode_ReadError);
			WnsLogUtils.e(TAG, "IP:"+ Convert.IPv4ToStr(Convert.intToBytes(info.ip)) + " port = " + info.port, e);
		}
		finally
		{
			if(socket != null)
			{
				try {
					socket.close();
					socket = null;
				} catch (IOException e) {
					WnsLogUtils.e(TAG, "close socket fail", e);
				}
			}
		}

		return false;
	}

	/**
	 * Non-static inner class, so each instance is tied to a SpeedTest; getProxyInfo is the only
	 * place one is built.
	 */
	public class ProxyInfo
	{
		public String mIP;
		public int mPort;

		public ProxyInfo(String ip, int port)
		{
			mIP		=	ip;
			mPort	=	port;
		}
	}

	/**
	 * Below HONEYCOMB the default proxy host comes from android.net.Proxy; otherwise from the
	 * http.proxyHost system property. Both can give null.
	 */
	public String getProxyIp() {
		String ip = null;
		if(android.os.Build.VERSION.SDK_INT < HONEYCOMB)
			ip = Proxy.getDefaultHost();
		else {
			ip = System.getProperty("http.proxyHost");
		}

		return ip;
	}
	/**
	 * When http.proxyPort is unset or not numeric, parseInt throws NumberFormatException and the
	 * port stays -1.
	 */
	public int getProxyPort() {
		int port = -1;
		if(android.os.Build.VERSION.SDK_INT < HONEYCOMB)
			port = Proxy.getDefaultPort();
		else {
			try{
				port = Integer.parseInt(System.getProperty("http.proxyPort"));
			}catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}

		return port;
	}

	/**
	 * Gives a proxy only on a WAP network; otherwise it returns null, and the third attempt in
	 * testServer is another direct HTTP probe.
	 */
	private ProxyInfo getProxyInfo()
	{
		ProxyInfo proxyInfo = null;

		if(NetworkDash.isWap())
		{
			String ip = getProxyIp();
			int	port	= getProxyPort();

			proxyInfo = new ProxyInfo(ip, port);
		}

		return proxyInfo;
	}

	/**
	 * Each attempt overwrites retCmd and the latency fields, so the record ends up showing the
	 * last attempt made. A null record is skipped.
	 */
	private void testServer(WnsReportTestIpInfo info)
	{
		if (info == null)
		{
			return;
		}

		if(testServerForTcp(info, buildPingPackage()))
		{
			return;
		}

		if(testServerForHttp(info, buildPingPackage(), null))
		{
			return;
		}

		if(testServerForHttp(info, buildPingPackage(), getProxyInfo()))
		{
			return;
		}
	}

	private byte[] buildPingPackage()
	{
		return sPingPackage;
	}

	/**
	 * Keeps currentASU updated with the GSM signal strength; the constructor registers this
	 * listener.
	 */
	public PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@SuppressLint("NewApi")
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
         currentASU = signalStrength.getGsmSignalStrength();
         super.onSignalStrengthsChanged(signalStrength);
    }};

    public int currentASU = 0;

    /**
     * On Wi-Fi it describes the Wi-Fi link; otherwise it reports the last GSM value the listener
     * saw, which is 0 until the first callback.
     */
    public String getSignalInfo()
    {
    	if(NetworkDash.isWifi())
    		return getWifiInfo();
    	else
    		return "[ MOBILE SIGNAL = " + currentASU + "]";
    }

	/**
	 * Builds "[level, SSID, N Mbps]", where level is 0..4 from calculateSignalLevel with 5 levels.
	 * It returns "[-]" when the Wi-Fi service or the connection info is missing.
	 */
	public String getWifiInfo()
	{
        WifiManager wifiManager = (WifiManager) Global.getContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return "[-]";
		} else {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo == null) {
				return "[-]";
			} else {
				String name = wifiInfo.getSSID();
                String wifiSignal = String.valueOf(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
				String speed = String.valueOf(wifiInfo.getLinkSpeed()) + " Mbps";

				StringBuffer sb = new StringBuffer();
				sb.append('[');
				sb.append(wifiSignal);
				sb.append(", ");
				sb.append(name);
				sb.append(", ");
				sb.append(speed);
				sb.append(']');

				return sb.toString();
			}
		}
	}

	public final String TIME_FORMAT	= "yyyy-MM-dd";
	/**
	 * Fallback intervals in milliseconds for isTimeExpired.
	 */
	public long 			ONE_DAY				= 1000 * 60 * 60 * 24;
	public long 			ONE_HOUR			= 1000 * 60 * 60;
	/**
	 * Name of the preferences file and the keys under which the last test time and result are
	 * kept.
	 */
	public String 			speedTest 			= "WNSNetSdk_SpeedTest";
	public String 			speedTestDate 		= "speed_test_date";
	public String 			speedTestResult 	= "speed_test_date_result";
	/**
	 * Time of the last recorded outcome and whether it succeeded; the constructor loads them and
	 * updateSpeedTestState changes them.
	 */
	public long 			theOldDate 			= 0;
	public boolean 		theTestResult 		= true;
	public enum TaskState {
		NotDone,
		InProgress,
		Done
	}
	/**
	 * Read by start() while it holds the lock, but written by updateSpeedTestState without it;
	 * volatile makes each write visible to start().
	 */
	public volatile TaskState mState = TaskState.NotDone;

	/**
	 * Needs Global's context to be ready. It registers the signal listener and restores the
	 * persisted date and result; with nothing stored, the date 0 makes the first isTimeExpired
	 * call return true.
	 */
	public SpeedTest(){
        mTelephonyMgr = (TelephonyManager)Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		SharedPreferences prefs = Global.getContext().getSharedPreferences(speedTest, Context.MODE_PRIVATE);
		theOldDate = prefs.getLong(speedTestDate, 0);
		theTestResult = prefs.getBoolean(speedTestResult, true);
	}

	 public static SpeedTest sTest = null;

	 /**
	  * Lazily builds one shared instance; synchronized, so concurrent first calls cannot create
	  * two.
	  */
	 public static synchronized SpeedTest getInstance() {
	        if (sTest == null) {
	            sTest = new SpeedTest();
	        }
	        return sTest;
	 }

	 /**
	  * Returns true once more than the success interval has passed since the last outcome. Inside
	  * that window, it returns true after a failure only when the failure interval has passed.
	  * Example with defaults: a failure 2 hours ago gives true, a success 2 hours ago gives false.
	  * The absolute difference also treats a recorded time in the future as elapsed time.
	  */
	 public boolean isTimeExpired()
		{
			//成功和不成功报IP测速情况时间间隔一般不一样
			long successTime	= SettingQuerier.queryLong("TraceSucReportInterval", 1L, 2147483647L, 86400000L);
			long successTimeIntervals	= ONE_DAY;
			if(successTime > 0)
				successTimeIntervals	= successTime;

			long failTime	= SettingQuerier.queryLong("TraceFailReportInterval", 1L, 2147483647L, 3600000L);
			long failTimeIntervals	= ONE_HOUR;

			if(failTime > 0)
				failTimeIntervals	= failTime;

			long theDate = Math.abs(System.currentTimeMillis() - theOldDate);

			if (theDate > successTimeIntervals) {
				WnsLogUtils.i(TAG, "IP test [time expired]");
				return true;
			}

			WnsLogUtils.i(TAG, "IP test [NO expired]");

			if (theTestResult) {
				return false;
			}

			theDate = Math.abs(System.currentTimeMillis() - theOldDate);
			return theDate > failTimeIntervals;
		}

	 /**
	  * Skips if a test is running. If the window has not elapsed it marks the task Done; otherwise
	  * it sets InProgress before requesting the list, and mState stays InProgress until
	  * updateSpeedTestState changes it.
	  */
	 public void start(long uin, byte apn) {
	        synchronized (SpeedTest.this) {
	            if (mState == TaskState.InProgress) {
					WnsLogUtils.i(TAG, "ip list is testing");
					return;
				}
				if (!isTimeExpired()) {
					mState = TaskState.Done;
					WnsLogUtils.i(TAG, "ip test no time expired");
					return;
				}

				mState = TaskState.InProgress;
				SessionManager.Instance().getTestSpeedIpList(uin, apn);
	        }
		}

	 /**
	  * Under the lock it applies settings, copies every entry into a new report record and empties
	  * the caller's list. The probes then run one after another on a pool thread after the lock is
	  * released, followed by a single report of all records.
	  */
	 public void test(final long uin, final byte apn, final ArrayList<WnsSpeedTestIpInfo> list) {
		synchronized (SpeedTest.this) {
				{
						// Settings are clamped to 1000..3600000 ms; the positive check keeps the
						// built-in default if a non-positive value comes back.
						long connTime				= SettingQuerier.queryInt("TestSpeedConnTime", 1000, 3600000, 30000);
						SpeedTest.this.testSpeedConnTime	= connTime > 0 ? connTime : 30000L;

						long reqTimeOut 			= SettingQuerier.queryInt("TestSpeedReqTimeOut", 1000, 3600000, 20000);
						SpeedTest.this.testSpeedReqTimeOut 	= reqTimeOut > 0 ? reqTimeOut : 20000L;

						long packetSize 			= SettingQuerier.queryLong("MaxPacketSize", 1L, 2147483647L, 2097152L);
						SpeedTest.this.maxPacketSize 		= packetSize > 0 ? packetSize : 2097152L;

						final ArrayList<WnsReportTestIpInfo> reportInfos = new ArrayList<WnsReportTestIpInfo>();

						try
						{
										for(Iterator<WnsSpeedTestIpInfo> itr = list.iterator();itr.hasNext();)
										{
													WnsSpeedTestIpInfo entity = itr.next();
													WnsReportTestIpInfo info = new WnsReportTestIpInfo();

													// Starts at 0, HSCode_UNKNOWN, until a probe sets a
													// real code.
													info.setRetCmd((short) 0);
                                                    info.setApn(apn);
													info.setDomain(entity.getDomain());
													info.setIp(entity.getIp());
													info.setPort(entity.getPort());
													info.setSignal(getSignalInfo());

													WnsSpeedLatencyInfo latInfo = new WnsSpeedLatencyInfo(0, 0, 0, 0);
													info.latencyInfo = latInfo;

													reportInfos.add(info);
										}
						}catch(Exception e)
						{
										WnsLogUtils.e(TAG, "init WnsReportTestIpInfo fail", e);
						}
												list.clear();

						WnsThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, "speed test begin size = " + reportInfos.size());
								for (WnsReportTestIpInfo info : reportInfos) {
									try {
										// Each probe is wrapped so one failing record does not
										// stop the rest of the list.
										testServer(info);
									} catch (Exception e) {
										WnsLogUtils.d(TAG, "speed test fail");
									}
								}

								Log.i(TAG, "speed test end and report speed test result ");
								// Every record is reported, whether its probe succeeded or not.
								SessionManager.Instance().reportSpeedTest(uin, reportInfos);
								reportInfos.clear();
							}
						});
				}

			}
	 }

	/**
	 * Done records success and the current time both in memory and in SharedPreferences. Any other
	 * state records failure and the time in memory only, so after a restart the persisted values
	 * from the last success are loaded again.
	 */
	public void updateSpeedTestState(TaskState state){

		if (state == TaskState.Done)
		{
			SharedPreferences.Editor editor = Global.getContext().getSharedPreferences(speedTest, Context.MODE_PRIVATE).edit();

			theTestResult 	= true;
			theOldDate		= System.currentTimeMillis();

			editor.putLong(speedTestDate, theOldDate);
			editor.putBoolean(speedTestResult, theTestResult);
			editor.commit();

			this.mState = TaskState.Done;

			WnsLogUtils.i(TAG, "IP test success");
		}else
		{
			this.mState = state;

			theTestResult = false;
			theOldDate = System.currentTimeMillis();

			WnsLogUtils.i(TAG, "IP test fail");
		}
	}

	/**
	 * Declared with = null, but field initializers run before the constructor body, so the
	 * constructor's assignment is the value that stays.
	 */
	public TelephonyManager mTelephonyMgr = null;
}
