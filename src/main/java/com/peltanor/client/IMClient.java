/*
 * Two threads share the socket field. The thread started by connect() opens, reads and closes each
 * connection, and a one-thread executor does the writes. Both end a connection through
 * closeSocket, which clears the field before closing, so a send made after a close sees null. The
 * volatile stopped flag is checked after each blocking step, so disconnect() ends the loop without
 * counting a reconnection attempt.
 */
package com.peltanor.client;

import com.peltanor.client.listener.ChatServiceListener;
import com.peltanor.client.mode.SocketConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Line-based TCP client of the push server. Each message is one line of UTF-8 text ended by "\n"
 * (a received "\r\n" is accepted too). connect() starts a background thread that connects to the
 * SocketConfig host and port, reports onServiceStatusConnectChanged(1), and hands every received
 * line, passed through decode(), to onMessageResponse. When the connection fails or closes it
 * reports 0 and, unless disconnect() was called, connects again after reconnectionDelay ms, at
 * most reconnectNum times in a row (reset by each successful connection). The count starts as
 * SocketConfig.reconnectionMaxTimes and can be changed with setReconnectNum.
 *
 * sendMsgToServer writes on its own thread, in call order, so it may be called from the main
 * thread; a message sent while not connected is dropped.
 */
public abstract class IMClient {

	/**
	 * A connect attempt that times out fails like any other attempt and counts toward
	 * reconnectNum.
	 */
	private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
	private static final String LINE_END = "\n";
	private static final String CHARSET = "UTF-8";

	private SocketConfig socketConfig;
	private ChatServiceListener listener;
	/**
	 * -1 means not set yet, so setSocketConfig takes config.reconnectionMaxTimes only if
	 * setReconnectNum has not already set a non-negative value.
	 */
	private volatile int reconnectNum = -1;

	private volatile boolean stopped = false;
	private volatile Socket socket;
	private Thread readThread;
	/**
	 * One worker with an unbounded queue runs writes one at a time in submission order; execute
	 * never blocks or rejects.
	 */
	private final ThreadPoolExecutor writer = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	{
		// the writer thread ends when idle, so a dropped client leaves no thread behind
		writer.allowCoreThreadTimeOut(true);
	}

	public void setSocketConfig(SocketConfig config) {
		this.socketConfig = config;
		if (reconnectNum < 0) {
			reconnectNum = config.reconnectionMaxTimes;
		}
	}

	public void setChatistener(ChatServiceListener listener) {
		this.listener = listener;
	}

	public void setReconnectNum(int num) {
		this.reconnectNum = num;
	}

	/**
	 * Text of a message body before sending; the subclass defines the escaping.
	 */
	public String encode(String msg) {
		return msg;
	}

	/**
	 * Inverse of encode, applied to every received line.
	 */
	public String decode(String msg) {
		return msg;
	}

	/**
	 * Starts the connection thread and returns at once. Does nothing while a connection thread
	 * is still running.
	 */
	public synchronized IMClient connect() {
		// A second connect() while the thread is alive returns without starting another
		// connection.
		if (readThread != null && readThread.isAlive()) {
			return this;
		}
		// Clearing the flag lets a client that was disconnected earlier connect again.
		stopped = false;
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				connectLoop();
			}
		}, "IMClient");
		readThread.start();
		return this;
	}

	/**
	 * Closes the connection; the connection thread ends without reconnecting.
	 */
	public void disconnect() {
		// stopped is set before closing, so the read loop, woken by the closed socket, exits
		// instead of reconnecting; the interrupt cuts short a reconnection sleep.
		stopped = true;
		closeSocket();
		if (readThread != null) {
			readThread.interrupt();
		}
	}

	public void sendMsgToServer(final String msg) {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				// Reads the volatile field once, so a concurrent closeSocket cannot clear it
				// between the check and the write.
				Socket s = socket;
				// The socket is published before connect() finishes, so a message sent while
				// connecting fails this check and is dropped.
				if (s == null || !s.isConnected()) {
					return;
				}
				try {
					OutputStream out = s.getOutputStream();
					out.write((msg + LINE_END).getBytes(CHARSET));
					out.flush();
				} catch (IOException e) {
					// the read loop sees the broken connection and reconnects
					closeSocket();
				}
			}
		});
	}

	private void connectLoop() {
		int attempts = 0;
		while (!stopped) {
			boolean connected = false;
			try {
				Socket s = new Socket();
				// Publishing the socket before connect lets disconnect() close it and abort a
				// connect still in progress.
				socket = s;
				s.connect(new InetSocketAddress(socketConfig.host, socketConfig.port), CONNECT_TIMEOUT_MS);
				// Covers disconnect() being called while connect() was blocking.
				if (stopped) {
					break;
				}
				connected = true;
				// A successful connection resets the failure count, so each outage gets the full
				// number of retries.
				attempts = 0;
				notifyStatus(ChatServiceListener.STATUS_CONNECT_SUCCESS);
				BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), CHARSET));
				String line;
				// readLine strips "\n" or "\r\n"; null means the server closed the stream, which
				// leads to a reconnect.
				while (!stopped && (line = reader.readLine()) != null) {
					if (listener != null) {
						listener.onMessageResponse(decode(line));
					}
				}
			} catch (IOException e) {
				// connection failed or broke
			} finally {
				// Runs on every exit from the try, including exceptions, so the socket never
				// outlives this attempt.
				closeSocket();
			}
			if (stopped) {
				break;
			}
			// A connection that had succeeded reports CLOSED; one that never connected reports
			// ERROR.
			notifyStatus(connected ? ChatServiceListener.STATUS_CONNECT_CLOSED : ChatServiceListener.STATUS_CONNECT_ERROR);
			// With reconnectNum 3 there is one first attempt plus three retries; after the fourth
			// failure attempts is 3 and the loop ends. With reconnectNum 0 there are no retries.
			if (attempts >= reconnectNum) {
				break;
			}
			attempts++;
			try {
				Thread.sleep(socketConfig.reconnectionDelay);
			} catch (InterruptedException e) {
				// An interrupt only comes from disconnect(), which has already set stopped, so
				// CLOSED is reported below.
				break;
			}
		}
		// After disconnect() the listener gets exactly one CLOSED, whatever state the loop was in.
		if (stopped) {
			notifyStatus(ChatServiceListener.STATUS_CONNECT_CLOSED);
		}
	}

	private void notifyStatus(int status) {
		if (listener != null) {
			listener.onServiceStatusConnectChanged(status);
		}
	}

	private void closeSocket() {
		Socket s = socket;
		// Clearing the field first means that, when the reader and the writer both fail, only one
		// of them closes the socket and later sends are dropped.
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
