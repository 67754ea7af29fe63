/*
 * Sends requests to one server URL over HttpURLConnection and turns the replies into Response
 * maps. A request with a file path is either a GET download into a temporary file checked against
 * a checksum or a PUT upload of that file; any other request is POSTed as JSON and its JSON reply
 * is copied into the Response. execute runs on the caller's thread, and executeAsync hands it to a
 * 32-thread executor through RequestTask. Listeners hear of connect, login and disconnect, the
 * active-request count drives the busy state, and failed background requests make later background
 * requests sleep first.
 */
package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Connection {
	/**
	 * Count of execute calls in progress, changed under connectionsLock and read by updateBusy and
	 * IdleCheckTask.
	 */
	int activeRequests;
	/**
	 * Open HttpURLConnections, added once opened and removed in the finally block of execute.
	 */
	private List activeConnections;
	public ScheduledExecutorService executor;
	/**
	 * Guards activeConnections and activeRequests.
	 */
	private Object connectionsLock;
	ConnectionHost host;
	public String channel;
	String email;	
	List listeners;
	private boolean busy;
	/**
	 * Set by close; from then on execute returns null and listener notifications stop.
	 */
	boolean closed;
	boolean connected;
	/**
	 * Set by PingCallback when the ping reply asks for it; while true, execute returns null for
	 * every request.
	 */
	boolean updateRequired;
	String token; 
	String serverUrl;
	/**
	 * True from a failed background request until one succeeds; later background requests first
	 * sleep throttleDelay seconds.
	 */
	private boolean throttled; 
	/**
	 * Seconds to sleep: 1 after the first failure, then doubled per failure and capped, giving 1,
	 * 2, 4, 8, 16, 30.
	 */
	private int throttleDelay; 

	/**
	 * Email, token and channel are restored only when the saved server equals this URL, so
	 * credentials for another server are ignored; with a token, connect notifies listeners and
	 * sends a ping.
	 */
	public Connection(String serverUrl, ConnectionHost host) {
		this.serverUrl = serverUrl;
		this.host = host;
		listeners = new LinkedList();
		activeConnections = new LinkedList();
		connectionsLock = new Object();
		executor = Executors.newScheduledThreadPool(32);
		Map settings;
		settings = this.host.loadSettings();
		if(settings != null && this.serverUrl.equals(settings.get("server"))) {
			email = (String) settings.get("email");
			token = (String) settings.get("token");
			channel = (String) settings.get("channel");
		}
		if(!closed && true != connected && hasToken()) {
			if(connected) {
				notifyDisconnected();
			}
			else {
				connect();
			}
		}
	}

	/**
	 * A null connection is ignored, which happens when openConnection threw before assignment.
	 */
	private void releaseConnection(HttpURLConnection urlConnection) {
		if(null != urlConnection) {
			synchronized(connectionsLock) {
				activeConnections.remove(urlConnection);
			}
		}
	}

	/**
	 * Clears connected before notifying, so a second call does nothing.
	 */
	private void notifyDisconnected() {
		if(connected && listeners != null) {
			connected = false;
			synchronized(listeners) {
				for(Iterator iter = listeners.iterator(); iter.hasNext(); ) {
					ConnectionListener listener = (ConnectionListener) iter.next();
					listener.onDisconnect();
				}
			}
		}
	}

	/**
	 * Busy turns on at once, but turning it off is deferred 500 ms to IdleCheckTask, which
	 * rechecks the count, so back-to-back requests don't flip the state off and on.
	 */
	private void updateBusy() {
		if (!this.closed) {
			boolean busy = (activeRequests > 0);
			if(busy != this.busy) {
				if(busy) {
					setBusy(true);
				}
				else {
					this.executor.schedule(AppUtils.safeRunnable(new IdleCheckTask(this)), 500, TimeUnit.MILLISECONDS);
				}
			}
		}
	}

	/**
	 * Runs one request synchronously and returns its Response, or null when the connection is
	 * closed, an update is required, a non-login request has no token, or a download fails its
	 * checksum. IO errors propagate after the finally block has restored the count.
	 */
	public final Response execute(Request req) throws IOException {
		HttpURLConnection urlConnection = null;
		boolean bufferedResponse = false;
		BufferedReader reader = null;
		String respStr = null;
		File file = null;
		Response response = null;
		String f = null;

		// Only background requests wait; user-initiated ones go straight through, and an interrupt
		// just ends the sleep early.
		if(throttled && !req.m_userInitiated) {
			Class c = getClass();
			c.getSimpleName();
			StringBuilder sb = new StringBuilder();
			sb.append("request throttling for ");
			sb.append(throttleDelay);
			sb.append("s...");
			AppUtils.logWarning();
			try {
				Thread.sleep(throttleDelay * 1000L); 
			} catch(InterruptedException e) {
			}
		}

		// Checked after the sleep, so a close during the wait still stops the request.
		if(closed || (!req.m_isLogin && !hasToken()) || updateRequired) {
			return(response);
		}

		synchronized(connectionsLock) { ++activeRequests; }
		updateBusy();
		// For server S and request type ping this gives S/ping?v=6, then &auth and the token when
		// one is held.
		String url = this.serverUrl + "/" + req.m_requestType + "?v=" + new Integer(6).toString();

		if(hasToken()) {
			url += "&auth=" + this.token;
		}

		// File transfers carry their identifiers in the query: downloads send id, which must be an
		// Integer, and cid, uploads send the checksum entry as hash.
		if(null != req.m_filePath) {
			if(req.m_download) {
				url += "&id=" + ((Integer) req.get("id")).toString() +
						"&cid=" + ((String) req.get("cid"));
			}
			else {
				url += "&hash=" + ((String) req.get("checksum"));
			}
		}

		URL u = new URL(url);
		Class c = getClass();
		c.getSimpleName();
		StringBuilder sb = new StringBuilder();
		sb.append("req: ");
		sb.append(serverUrl.substring(0, 12));
		sb.append(" : ");
		sb.append(req.m_requestType);
		AppUtils.logDebug();

		try {
			urlConnection = (HttpURLConnection) u.openConnection();

			synchronized(connectionsLock) {
				if(null != urlConnection) {
					activeConnections.add(urlConnection);
				}
			}

			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);

			// The body is copied in 1 MB chunks to filePath plus .tmp; bufferedResponse turns true
			// only after a full copy, so the finally block deletes a partial temp file.
			if(null != req.m_filePath) {
				if( req.m_download ) {
					urlConnection.setRequestMethod( "GET" );

					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					f = req.m_filePath + ".tmp";
					OutputStream out = null;
					try {
						out = new BufferedOutputStream( new FileOutputStream(f) );
						byte[] chunk = new byte[1024*1024];
						int chunkLen;
						while((chunkLen = in.read(chunk)) > 0) {
							out.write(chunk, 0, chunkLen);
						}
						out.flush();
						bufferedResponse = true;
					} finally {
						if(null != out) {
							out.close();
						}
						in.close();
						if(!bufferedResponse) {
							new File(f).delete();
						}
					}
				}
				else { 
					// The file itself is the raw PUT body; the reply is read below like any other
					// non-download reply.
					urlConnection.setRequestMethod( "PUT" );
					urlConnection.setRequestProperty( "Content-Type", "application/octet-stream");
					urlConnection.setDoOutput(true);
					OutputStream out = urlConnection.getOutputStream();

					InputStream is = new BufferedInputStream( new FileInputStream(req.m_filePath) );
					try {
						byte[] chunk = new byte[1024*1024];
						int chunkLen;
						while((chunkLen = is.read(chunk)) > 0) {
							out.write(chunk, 0, chunkLen);
						}
						out.flush();
						out.close();
					} finally {
						is.close();
					}
				}
			}
			else { 
				// An empty Request is sent as {} so the POST body is never empty.
				urlConnection.setRequestMethod( "POST" );
				urlConnection.setRequestProperty( "Content-Type", "application/json" );
				String p = null;
				if(req.size() != 0) {
					com.google.gson.Gson gson = new com.google.gson.Gson();
					p = gson.toJson(req);
				}
				if(null == p || 0 == p.length()) {
					p = "{}";
				}

				urlConnection.setDoOutput(true);
				DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());

				out.write( p.getBytes("UTF8") );
				out.flush();
				out.close();
			}

			// Status 400 and above is read from the error stream, because getInputStream throws on
			// error codes; an error without a body has no error stream and reads as empty. Each
			// line gets a leading newline, so any non-empty body has a nonzero length.
			if(!req.m_download) {
				respStr = "";
				InputStream body = urlConnection.getResponseCode() >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(body != null ? body : new java.io.ByteArrayInputStream(new byte[0])));
				String line;
				while ((line = reader.readLine()) != null) {
					respStr += "\n" + line;
				}
				reader.close();
				bufferedResponse = true;
			}
		}
		finally {
			// Runs even when the exchange throws, so the connection list and request count stay
			// balanced and busy can clear.
			releaseConnection(urlConnection);
			synchronized(connectionsLock) { --activeRequests; }
			updateBusy();
		}

		response = new Response(req, urlConnection.getResponseCode());
		c = getClass();
		c.getSimpleName();
		sb = new StringBuilder();
		sb.append(" resp: ");
		sb.append(response.statusCode());
		AppUtils.logDebug();

		// f is set only for downloads, so file stays null otherwise.
		if(null != f) {
			file = new File(f);
		}

		// Success needs a status below 400 and, except for downloads, a non-empty body; for
		// downloads respStr is null, and the m_download test comes first so its length is never
		// read.
		if (bufferedResponse && null != urlConnection && response.statusCode() < 400 &&
				(req.m_download || respStr.length() != 0)) {
			// Any successful background request lifts the throttle, so the next failure starts
			// again at 1 second.
			if (!req.m_userInitiated) {
				throttled = false;
			}
			if( req.m_download ) {
				// The temp file is copied to filePath only when its checksum equals the checksum
				// entry; on a mismatch or null hash it is removed and null is returned instead of
				// a Response.
				String hash = AppUtils.checksum(file);
				if ( hash != null && hash.equals( (String) req.get( "checksum" ) ) ) {
					AppUtils.copyFile(file, new File(req.m_filePath));
					file.delete();
					response.put("success", new Integer(1) );
                } else {
                    AppUtils.checkAssertion( false );
                    if ( file.exists() ) {
                        file.delete();
                    }
                    response = null;
                }
			}
			else {
				com.google.gson.Gson gson = new com.google.gson.Gson();
				// Gson parses JSON numbers as Double, which is why PingCallback reads
				// updateRequired through Record.toInt.
				Map map = gson.fromJson(respStr, HashMap.class);
				Iterator iter = map.keySet().iterator();
				while(iter.hasNext()) {
					String key = (String) iter.next();
					response.put(key, map.get(key));
				}
			}
		} else if ( req.m_allow404 && ( null == urlConnection || 404 == response.statusCode() ) ) {
		} else {
			c = getClass();
			c.getSimpleName();
			sb = new StringBuilder();
			sb.append("\n");
			sb.append(respStr);
			sb.append("\ncode: ");
			sb.append(response.statusCode());
			AppUtils.logWarning();
			// First background failure waits 1 s; the fifth gives 16 and the sixth would give 32,
			// capped to 30.
			if (!req.m_userInitiated) {
				throttleDelay = (throttled) ? throttleDelay * 2 : 1; // double every time after the first
				if (throttleDelay > 30) {
					throttleDelay = 30;
				}
				throttled = true;
			}
		}

		// Removes a leftover temp file, as when a download got an error status.
		if ( null != file ) {
			if ( file.exists() ) {
				file.delete();
			}
		}

		return(response);
	}

	/**
	 * Must not be called after close, which nulls the executor; the callback receives the
	 * Response, possibly null, or onFailure on an exception.
	 */
	public final void executeAsync(Request request, ResponseCallback callback) {
		this.executor.execute(AppUtils.safeRunnable(new RequestTask(this, request, callback)));
	}

	/**
	 * A listener added while connected gets onConnect at once, under the listeners lock, so it
	 * doesn't miss the current state.
	 */
	public final void addListener(ConnectionListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
			if ( connected ) {
				listener.onConnect(this);
			}
		}
	}

	final void setBusy(boolean busy) {
		if (!this.closed && this.busy != busy && listeners != null) {
			this.busy = busy;
			synchronized (listeners) {
				for (Object listener : listeners) {
				}
			}
		}
	}

	/**
	 * A null or empty token counts as not logged in.
	 */
	public final boolean hasToken() {
		return token != null && token.length() > 0;
	}

	public final boolean isActive() {
		return !closed && hasToken();
	}

	/**
	 * Called by LoginTask after the new credentials are stored and before connect.
	 */
	final void notifyLoggedIn() {
		if (!closed) {
			synchronized (listeners) {
				for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
					ConnectionListener listener = (ConnectionListener) iter.next();
					listener.onLogin();
				}
			}
		}
	}

	/**
	 * Does nothing while already connected, so the ping goes out once per connection; PingCallback
	 * sets updateRequired from its reply.
	 */
	final void connect() {
		if (!closed && !connected && listeners != null) {
			connected = true;

			synchronized (listeners) {
				for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
					ConnectionListener listener = (ConnectionListener) iter.next();
					listener.onConnect(this);
				}
			}

			Request request = new Request("ping");
			request.put("v", new Integer(6));
			request.put("p", "android");
			executeAsync(request, new PingCallback(this, this));
		}
	}

	/**
	 * Disconnect is announced before listeners and host are nulled, since notification needs the
	 * list; queued executor tasks still run after shutdown, and their execute calls return null.
	 */
	public final void close() {
		closed = true;
		notifyDisconnected();
		token = null;
		listeners = null;
		host = null;
		if(null != executor) {
			executor.shutdown();
		}
		executor = null;
	}

	/**
	 * The map entries form the JSON body; the m_ fields only steer execute.
	 */
	public static class Request extends HashMap {
		String m_requestType;
		/**
		 * When true, a 404 reply is neither logged nor counted as a throttling failure.
		 */
		boolean m_allow404; 
		boolean m_download;
		/**
		 * Setting a path makes this a file transfer; m_download then chooses GET into the path
		 * over PUT from it.
		 */
		String m_filePath;
		/**
		 * Login requests may be sent without a token.
		 */
		boolean m_isLogin;
		/**
		 * User-initiated requests skip the throttle sleep and never change the throttle state.
		 */
		boolean m_userInitiated;

		public Request(String requestType) {
			this.m_requestType = requestType;
		}

		public Request(String requestType, boolean allow404) {
			this.m_requestType = requestType;
			this.m_allow404 = allow404;
		}

		Request(String requestType, boolean allow404, boolean isLogin, String filePath, boolean download) {
			this.m_requestType = requestType;
			this.m_allow404 = allow404;
			this.m_isLogin = isLogin;
			m_filePath = filePath;
			m_download = download;
		}

		public void setUserInitiated(boolean userInitiated) {
			m_userInitiated = userInitiated;
		}
	}

	/**
	 * Holds the status code and, for successful JSON replies, the reply's top-level entries; the
	 * typed getters return 0 or null when a key is missing or holds another type.
	 */
	public static class Response extends HashMap {
		private String m_error;
		private Request m_request;
		private int m_statusCode;

		Response(Request request, int code) {
			this.m_request = request;
			this.m_statusCode = code;
		}

		public String error() {
			return m_error;
		}

		/**
		 * Only Integer values are returned; any other type, including Double, gives 0.
		 */
		public int intValue(String key) {
			if (null != key) {
				Object value = get(key);
				if (null != value && value instanceof Integer) {
					return (Integer) value;
				}
			}
			return 0;
		}

		public List listValue(String key) {
			if (null != key) {
				Object value = get(key);
				if (null != value) {
					if (value instanceof List) {
						return (List) value;
					}
				}
			}
			return null;
		}

		public Map mapValue(String key) {
			if (null != key) {
				Object value = get(key);
				if (null != value) {
					if (value instanceof Map) {
						return (Map) value;
					}
				}
			}
			return null;
		}

		public Request request() {
			return m_request;
		}

		void setError(String error) {
			m_error = error;
		}

		public int statusCode() {
			return m_statusCode;
		}

		public String stringValue(String key) {
			if (null != key) {
				Object value = get(key);
				if (null != value) {
					if (value instanceof String) {
						return (String) value;
					}
				}
			}
			return null;
		}

		/**
		 * Only exactly 200 counts here, while execute accepts any status below 400.
		 */
		public boolean success() {
			return 200 == m_statusCode;
		}
	}
}
