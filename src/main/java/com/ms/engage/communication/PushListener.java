/*
 * Keeps one push socket open on a background thread, sends a subscribe request, and passes each
 * NUL-terminated message it receives to the registered IPushListener. getInstance stores the
 * connection settings in static fields and builds a listener whose constructor starts a thread
 * that runs connect(). connect() loops while keepReading is true. After an I/O failure with the
 * network up, it waits three seconds and tries again. It stops after a clean close, or when
 * retryCount reaches 2. The write methods and the close methods share the outputStream and socket
 * fields with that thread; closing the socket ends its blocking read.
 */
package com.ms.engage.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.model.Transaction;
import com.ms.engage.processor.EngageHeartbeatProcessor;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Most state is static, so every instance shares the connection settings, retry counter and
 * callbacks. The socket, stream and loop flags belong to each instance.
 */
public class PushListener implements Runnable {

	/**
	 * Replaced in the constructor by Utility.getTag, so the value here only applies to logging
	 * before the first instance exists.
	 */
	private static String tag = "PL";
	private static String userId;

	private OutputStream outputStream;
	private static String clientId;
	private static String sessionKey;
	private static String pushUrl;
	private static int pushPort;
	/**
	 * Counts connect attempts since the last successful subscribe. The finally block in connect()
	 * gives up once it reaches 2.
	 */
	private static int retryCount = 0;

	/**
	 * Set true only after the subscribe request is written and the input stream is open. It stops
	 * the TLS-to-plain fallback once a secure connection has worked.
	 */
	private static boolean connected = false;

	/**
	 * The instance most recently built by getInstance. It is set to null by either close method,
	 * and by connect() when it ends while last_logged_in is true.
	 */
	private static PushListener instance;
	private static SoftReference listenerRef;
	private static SoftReference serviceRef;
	
	public EngageHeartbeatProcessor heartbeatProcessor;

	/**
	 * Controls the connect loop. It stays true across retries and becomes false when a close
	 * method runs or when an attempt ends without retryWithinThread.
	 */
	boolean keepReading = true;
	public static ISocketStateChanged socketStateChangedListener;

	private Socket socket = null;
	private static boolean secure = false;

	/**
	 * Set only in the IOException handler when the network is up. The finally block reads it to
	 * decide whether the loop runs again.
	 */
	private boolean retryWithinThread;
	String subscribeRequest;

	/**
	 * serviceRef must already be set, which getInstance does before calling this. The thread
	 * starts immediately at minimum priority and runs connect().
	 */
	private PushListener() {
		tag = Utility.getTag((Context) serviceRef.get(), "PushListener", "PL");
		Thread t = new Thread(this);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	public static class MyTrustManager implements X509TrustManager {
		@Override
		public void checkClientTrusted(X509Certificate[] cert, String s) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] cert, String s) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	public static class MyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	/**
	 * Runs on the listener's own thread and returns only when the loop breaks. Each pass builds
	 * and writes the subscribe request, then blocks reading until the stream ends or fails. The
	 * finally block then tears down the socket and heartbeat and decides whether to retry.
	 */
	private synchronized void connect() {

		Log.d(tag,instance+" socket connect() - begin"+socketStateChangedListener);

		// Read once here, but used after every attempt for the background-job, wipe, disable and
		// last-login checks.
		SharedPreferences sharedprefs = PulsePreferencesUtility.INSTANCE.get((Context)BaseActivity.baseIntsance.get());
		boolean isBgJobTriggered;

		// Moves any status UI to the connecting state before the first attempt.
		if (socketStateChangedListener != null) {
			socketStateChangedListener.resetStatus(3, 3);
			socketStateChangedListener.socketDisconnected();
			socketStateChangedListener.socketConnecting();
		}

		// Exits only through the break at the bottom, which happens once keepReading is false, or
		// through the give-up break for app type 6.
		for (; ; ) {
			if (keepReading) {

				// Cleared on every pass, so only a new IOException with the network up can cause
				// another pass.
				retryWithinThread = false;

				try {
					Log.d(tag,instance+" connect() - url :: "+pushUrl);
					Log.d(tag,instance+" connect() - pushPort :: "+pushPort);

					Log.w(tag,"connect() Device ID:" + Utility.getDeviceId(PushService.getPushService()));
					Log.w(tag,"connect() Device token:" + Utility.getDeviceToken(PushService.getPushService()));
					Log.w(tag,"pt" + pushPort);
					// With an empty or null URL nothing is opened. retryWithinThread stays false,
					// so the finally block ends the loop.
					if (pushUrl != null && pushUrl.trim().length() > 0) {
						boolean isLogin = false;
						// isLogin is "true" only when no login request is pending and no subscribe
						// has succeeded yet.
						if (Cache.isLoginReqSend || Cache.isPushSubscribedSuccessfully)
							isLogin = false;
						else
							isLogin = true;

						// The parameter order here must match what RequestEncoder expects for
						// request code 4. The last two values are the app version and the isLogin
						// flag.
						subscribeRequest = RequestEncoder.getInstance().encode(4,
								new String[]{sessionKey, clientId, userId,
										Utility.getDeviceId(PushService.getPushService()),
										Utility.getDeviceToken(PushService.getPushService()), Utility.getAppID(),
										EngageApp.supportTypingIndicator ? "true" : "false", EngageApp.supportHyperRealTimeIndicator ? "true" : "false", Utility.getAppVersion(PushService.getPushService()), isLogin ? "true" : "false"});
						// The pending-login flag is consumed by this attempt, so later retries
						// send isLogin according to isPushSubscribedSuccessfully alone.
						Cache.isLoginReqSend = false;
						// Port 5223 selects the TLS path. Any other port uses a plain socket.
						if (pushPort == 5223) {
							secure = true;
						} else {
							secure = false;
						}

						// Incremented before the connect call, so a failed first attempt leaves
						// retryCount at 1 and a failed second attempt leaves it at 2.
						retryCount++;
						Log.w(tag,"retry " + retryCount);
						if (secure) {
							SSLContext sslcontext = SSLContext.getInstance("TLS");
							// Default trust managers validate the server certificate chain
							sslcontext.init(null,
									null,
									new java.security.SecureRandom());

							SSLSocketFactory factory = sslcontext.getSocketFactory();
							socket = factory.createSocket();
							socket.connect(new InetSocketAddress(pushUrl, pushPort), 20 * 1000);
							((SSLSocket) socket).startHandshake();
						} else {
							socket = new Socket();
							socket.connect(new InetSocketAddress(pushUrl, pushPort), 20 * 1000);
						}

						// The socket is fully set up before the request is written and the
						// heartbeat starts. Both the heartbeat and the write methods use
						// outputStream from here on.
						socket.setKeepAlive(true);
						socket.setReceiveBufferSize(10240);
						outputStream = socket.getOutputStream();
						outputStream.write(subscribeRequest.getBytes());
						outputStream.flush();
						Log.d(tag,instance +" connect socket() - Written sub request to Socket. Now waiting for push !!!  ");
						Log.d(tag,instance+" connect socket () - keepReading 1 :: "+keepReading);
						startHeartbeat();
						Log.d(tag,instance+" connect socket() - keepReading 2 :: "+keepReading);
						Log.d(tag," socket() connected - socketStateChangedListener:: "+socketStateChangedListener);
						if (socketStateChangedListener != null) {
							socketStateChangedListener.socketConnected();
						} else if (BaseActivity.getBaseInstance()!=null && BaseActivity.baseIntsance.get() != null) {
							BaseActivity.baseIntsance.get().hideSocketNotifMessage();
						}

						if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
							BaseActivity.getBaseInstance().get().dismissProgressDialog();
						}
						Cache.isHTTPFallback = false;
						Cache.isPushSubscribedSuccessfully = true;
						PushService.getPushService().stopUnreadConvPollStatusChecking();

						int noOfBytesRead = 0;

						InputStream inputStream = socket.getInputStream();
						// Resetting retryCount here means a connection that later drops starts a
						// new count of two attempts.
						connected = true;
						retryCount = 0;

						try {
							while (keepReading) {
								byte[] buf = new byte[10240];
								String str = "";
								ByteArrayOutputStream pending = new ByteArrayOutputStream();
								// Reads accumulate in pending until the decoded text ends with a
								// NUL character; only then is the whole message handed to
								// gotRawIM. Example: a read of "ab" is held, then a read of "c\0"
								// makes str "abc\0", which is dispatched and pending is cleared.
								// read returns -1 when the server closes the stream.
								while ((noOfBytesRead = inputStream.read(buf)) != -1) {
									pending.write(buf, 0, noOfBytesRead);
									str = new String(pending.toByteArray(), Charset.defaultCharset());
									Log.d(tag," connect() - GotPush:: "+str);
									if (listenerRef != null) {
										// When listenerRef is null, nothing is dispatched and
										// pending is not reset, so the bytes keep accumulating.
										if (str.charAt(str.length() - 1) == 0) {
											((IPushListener) listenerRef.get()).gotRawIM(str);
											str = "";
											pending.reset();
											buf = new byte[10240];
										} else {
											buf = new byte[10240];
										}
									} else {
										buf = new byte[10240];
									}
								}
								// End of stream: the server closed the connection
								break;
							}
						} catch (Exception e) {
							// A close method closing the socket makes the blocked read throw. This
							// catch absorbs that exception, and control goes to the finally block.
							Log.e("PushListener", "connect: Handled logout exception " );
						}

					} else {
						Log.d(tag,instance+" Empty URL");
						Log.w(tag,"pu" + pushUrl);

					}
				} catch (IOException ioe) {
					Log.e(tag,"ioe");
					ioe.printStackTrace();
					// With no network there is no retry; the finally block then stops the loop.
					if (!isNetworkAvailable()) {
						retryWithinThread = false;
						Log.e(tag,"No Network");

					} else {
						Log.e(tag,"retry true");
						retryWithinThread = true;
						// A TLS attempt that never connected switches the address and port to
						// Engage.pushUrl and Engage.pushPort before the next pass.
						if (secure && !connected) {
							fallbackToUnsecure();
						}
						if (socketStateChangedListener != null) {
							socketStateChangedListener.resetStatus(3, -1);
							socketStateChangedListener.socketConnecting();
						}

						try {
							Thread.sleep(3 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (socketStateChangedListener != null) {
							socketStateChangedListener.socketConnecting();
						}
					}
				} catch (Throwable thr) {

					 Log.e(tag,"thr");
					 thr.printStackTrace();
					 if (socketStateChangedListener != null) {
						 socketStateChangedListener.resetStatus(-1, -1);
					 }
				}
				finally {
					Log.d(tag,instance+" connect() -finally--- isRetryWithinThread = "+retryWithinThread);
					if (PushService.getPushService() != null) {
						PushService.getPushService().stopMessageStatusChecking();
					}
					// Any exit without a network-backed retry, including a clean end of stream,
					// clears keepReading so the loop breaks on its next check.
					if (!retryWithinThread){
						keepReading = false;
						if(!Cache.isPushSubscribedSuccessfully){
							Cache.isPushSubscribedSuccessfully = false;
						}
					}
					Log.d(tag,instance+" connect() -finally--- keepReading = "+keepReading);
					Log.d(tag,"at instance "+instance);

					// The socket is closed and nulled after every attempt, so each pass opens a
					// fresh one.
					if (socket != null) {

						try {
							socket.close();
							Log.d(tag,instance+" connect() - Socket Closed at instance "+instance);
							socket = null;
						} catch (Throwable thr) {
							thr.printStackTrace();
						}
					}

					if (heartbeatProcessor != null) {
						heartbeatProcessor.stopScheduledHeartbeat();
						Log.e(tag,"heartbeat stopped");
					}
					heartbeatProcessor = null;
					Log.e(tag,"socketStateChangedListener--- "+socketStateChangedListener);

					Log.d(tag,"socket finally DISCONNECTED " + socketStateChangedListener+"::"+socket+"::"+instance+" ::"+retryCount+secure);
					// When no BaseActivity instance is alive, the background-job flag is treated
					// as false.
					if (BaseActivity.getBaseInstance()!=null && BaseActivity.baseIntsance.get() != null) {
						isBgJobTriggered = sharedprefs.getBoolean("isBGJobTriggered", false);
					}
					else{
						isBgJobTriggered = false;
					}
					Log.d(tag,"isBgJobTriggered "+isBgJobTriggered);
					// While a background job is flagged, the retry accounting, status callbacks
					// and logout check below are skipped.
					if(!isBgJobTriggered){
						connected = false;
						Log.d(tag,"retry "+retryCount+" isSecure "+secure+" Cache.isHTTPFallback "+Cache.isHTTPFallback);
						// Example: after one failed attempt retryCount is 1, so the UI shows
						// connecting and the loop retries if retryWithinThread is set. At 2 the
						// listener gives up and resets the count to 0.
						if (retryCount < 2) {
							if (socketStateChangedListener != null) {
								socketStateChangedListener.resetStatus(3, -1);
								socketStateChangedListener.socketConnecting();
							}
						} else {

							// For app type 6 with network available, it reports socketNotReachable
							// with the last subscribe request and leaves the loop at once. Other
							// cases report socketDisconnected and leave at the next keepReading
							// check.
							if(EngageApp.getAppType() == 6 && Utility.isNetworkAvailable(EngageApp.baseAppIntsance.get().getApplicationContext())){

								if (BaseActivity.getBaseInstance()!=null && BaseActivity.baseIntsance.get() != null)
									BaseActivity.baseIntsance.get().hideSocketNotifMessage();

								connected = false;
								keepReading = false;
								retryWithinThread = false;
								retryCount = 0;
								if (socketStateChangedListener != null) {
									socketStateChangedListener.socketNotReachable(subscribeRequest);
								}
								break;
							}
							else{
								connected = false;
								keepReading = false;
								retryWithinThread = false;
								retryCount = 0;
								if (socketStateChangedListener != null) {
									socketStateChangedListener.socketDisconnected();
								}
							}
						}

						boolean isDeviceWipedOut = sharedprefs.getBoolean("device_wiped_out", false);
						boolean isDeviceDisabled = sharedprefs.getBoolean("device_disabled",false);
						boolean isLastLoggedIn = sharedprefs.getBoolean("last_logged_in", true);

						Log.d(tag,"Cache.unsubOverSocketSent "+Cache.unsubOverSocketSent);
						Log.d(tag,"Cache.unsubRequestType "+Cache.unsubRequestType);

						// A logout request is sent here only if closeConnection recorded request
						// code 293 over the socket. The device must also be neither wiped nor
						// disabled, and last_logged_in must be false. unsubOverSocketSent is
						// cleared so the logout request is sent once.
						if(!isDeviceDisabled && !isDeviceWipedOut && !isLastLoggedIn) {
							if(Cache.unsubOverSocketSent && Cache.unsubRequestType == 293){
								if (BaseActivity.baseIntsance != null) {
									if (BaseActivity.baseIntsance.get() != null) {
										Log.w(tag, "Logout :: Cache.unsubRequestType " + Cache.unsubRequestType);
										BaseActivity.baseIntsance.get().sendLogoutRequest();
										Cache.unsubOverSocketSent = false;
									}
								}
							}
						}
					}
				}
			} else {
				break;
			}

		}
		// last_logged_in defaults to true, so the shared instance is cleared unless that
		// preference is explicitly false.
		if(sharedprefs.getBoolean("last_logged_in", true)){
			instance = null;
		}
	}

	/**
	 * If PushService is not available, no heartbeat starts, and heartbeatProcessor keeps its
	 * earlier value, which the finally block sets to null.
	 */
	private void startHeartbeat() {
		if (PushService.getPushService() != null) {
			heartbeatProcessor = PushService.getPushService().getHeartbeatProcessor();
			heartbeatProcessor.startScheduledHeartbeat();
		}
	}

	/**
	 * Returns false when serviceRef is null or cleared, when there is no active network, or when
	 * the active network is not connected.
	 */
	private boolean isNetworkAvailable() {
		if (serviceRef != null && serviceRef.get() != null) {
			ConnectivityManager cm = (ConnectivityManager) ((PushService) serviceRef.get()).getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if (ni == null) {
				Log.w(tag,"Network negative");
				return false;
			} else {
				if (ni.isConnected()) {
					Log.d(tag, instance + " NetworkInfo :: info.isConnectedOrConnecting() :: " + ni.isConnected());
					Log.w(tag,"Network possitive");
					return true;
				} else {
					Log.w(tag,"Network negative");
					return false;
				}

			}
		}
		return false;
	}

	/**
	 * Changes only the static address, port and secure flag. The next pass through connect() uses
	 * them when it builds the socket.
	 */
	private void fallbackToUnsecure() {
		Log.w(tag,"Switching to UN-SECURE");
		secure = false;
		if (PushService.getPushService() != null) {
			PushService.getPushService().switchToUnsecure();
		}
		pushUrl = Engage.pushUrl;
		pushPort = Engage.pushPort;
	}

	/**
	 * Each call overwrites the shared settings and builds a new listener whose thread starts
	 * connecting at once. It does not reuse the existing instance.
	 */
	public synchronized static PushListener getInstance(IPushListener listener, String userId, String clientId, String sessionKey, String pushUrl, int pushPort, SoftReference serviceRef, ISocketStateChanged callBack) {
		listenerRef = new SoftReference<>(listener);
		PushListener.userId = userId;
		PushListener.clientId = clientId;
		PushListener.sessionKey = sessionKey;
		PushListener.serviceRef = serviceRef;
		PushListener.pushUrl = pushUrl;
		PushListener.pushPort = pushPort;
		socketStateChangedListener = callBack;
		Log.d(tag,"_instance "+instance);
		socketStateChangedListener = callBack;
		instance = new PushListener();
		return instance;
	}

	public static void setSecure(boolean isSecure) {
		secure = isSecure;
	}

	/**
	 * Only the static retry counter is reset; the loop flags are left as they are.
	 */
	public void cleanupFlags() {
		retryCount = 0;
	}

	/**
	 * Sends an unsubscribe using request code 293 for a logout, or 5 otherwise. It records the
	 * code in Cache.unsubRequestType for the logout check in connect(). It then closes the stream
	 * and socket, which ends the reading thread's blocked read.
	 */
	public void closeConnection(boolean isLogoutRequest) {
		Log.w(tag,instance+" closeConnection() - begin"+isLogoutRequest);
		Cache.isPushSubscribedSuccessfully = false;

		if (socketStateChangedListener != null) {
			socketStateChangedListener.resetStatus(-1, -1);
		}else{
			Log.d(tag," close Socket Connection() socketDisconnected socketStateChangedListener::"+socketStateChangedListener);
		}

		try {
			int requestCode;
			if(isLogoutRequest){
				requestCode = 293;
			}else {
				requestCode = 5;
			}

			if (outputStream != null) {
				NotificationManagerCompat noti = NotificationManagerCompat.from((Context) EngageApp.baseAppIntsance.get());
				String unsubscribeRequest = RequestEncoder.getInstance().encode(requestCode,
						new String[]{sessionKey, clientId, userId,
								Utility.getDeviceId(PushService.getPushService()),
								Utility.getDeviceToken(PushService.getPushService()), ""+isLogoutRequest, Utility.getAppID(),
								Utility.getAppVersion(PushService.getPushService()),String.valueOf(noti.areNotificationsEnabled()),"true"});
				Log.d(tag,instance+" closeConnection() writting req");
				// Recorded before the write, but unsubOverSocketSent becomes true only after the
				// flush and close succeed. The catch sets it back to false.
				Cache.unsubRequestType = requestCode;
				outputStream.write(unsubscribeRequest.getBytes());
				outputStream.flush();
				outputStream.close();
				Cache.unsubOverSocketSent = true;
				Log.d(tag,instance+" closeConnection() closed OS");
			}

			// These flags are reset only when the send succeeds or when there is no stream. After
			// an exception, keepReading keeps its value.
			retryCount = 0;
			connected = false;
			keepReading = false;
			retryWithinThread = false;
		} catch (Throwable th) {
			Cache.unsubOverSocketSent = false;
			Log.e(tag,"thr");
			th.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (heartbeatProcessor != null) {
					heartbeatProcessor.stopScheduledHeartbeat();
				}
				heartbeatProcessor = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			}
			catch (Throwable th)
			{
				Log.e(tag,"thr");
				th.printStackTrace();
			}

			// Runs whatever happened above, so the shared instance is always cleared.
			instance = null;
		}
		Log.d(tag,instance+" closeConnection() - end ");
	}

	/**
	 * Same teardown as closeConnection, but it sends no unsubscribe request. The loop flags are
	 * cleared before the socket is closed, so the reading thread's finally block ends the loop.
	 */
	public void closeSocketConnection() {

		Log.d(tag,instance+" closeSocketConnection() - begin");
		connected = false;
		keepReading = false;
		retryWithinThread = false;
		retryCount = 0;
		if (socketStateChangedListener != null) {
			socketStateChangedListener.resetStatus(-1, -1);
		}else{
			Log.d(tag," closeSocket Connection() socketDisconnected socketStateChangedListener::"+socketStateChangedListener);
		}

		try {
			outputStream = null;

			if (heartbeatProcessor != null) {
				heartbeatProcessor.stopScheduledHeartbeat();
			}
			heartbeatProcessor = null;

			if (socket != null) {
				socket.close();
				socket = null;
			}
		}
		catch (Throwable th)
		{
			Log.e(tag,"thr");
			th.printStackTrace();
		}

		instance = null;
		Log.d(tag,instance+" closeSocketConnection() - end ");

	}


	/**
	 * Reports keepReading, which is also true during retries and before the socket connects, not
	 * only while connected.
	 */
	public boolean isConnectionON() {
		return keepReading;
	}

	@Override
	public void run() {
		connect();
	}

	/**
	 * Returns true when the bytes were flushed, and also when there is no stream, in which case
	 * nothing is written. On a write failure it drops the stream and closes the socket, which ends
	 * the reading thread's current attempt.
	 */
	public boolean sendRequest(byte[] request) {
		Log.d(tag,"sendRequest() - begin ");
		try {
			if (outputStream != null) {
				outputStream.write(request);
				Log.d(tag,"sendRequest() - request written ");
				outputStream.flush();
				// Each successful write also sets the heartbeat processor's lastHeartbeatSentAt to
				// 0.
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
				Log.d(tag,"sendRequest() - request flushed ");
			}
		} catch (SocketException th) {
			th.printStackTrace();
			Log.e(tag,"soe");
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable th2) {
				th2.printStackTrace();
			}
			Log.d(tag,"sendRequest() - end ");
			return false;
		} catch (Throwable th) {
			Log.e(tag,"th");
			th.printStackTrace();
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable th2) {
				th2.printStackTrace();
			}
			Log.d(tag,"sendRequest() - end ");
			return false;
		}
		Log.d(tag,"sendRequest() - end ");
		return true;
	}


	/**
	 * Encodes params as request code 36. Its return values and failure handling are the same as
	 * sendRequest.
	 */
	public boolean updatePresence(String[] params) {

		Log.d(tag,instance+" updatePresence() - begin");
		try {
			String updatePresenceReq = RequestEncoder.getInstance().encode(36, params);
			Log.d(tag,instance+" updatePresence() writting req");
			if (outputStream != null) {
				outputStream.write(updatePresenceReq.getBytes());
				outputStream.flush();
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0;
			}
		} catch (Throwable th) {
			th.printStackTrace();
			Log.e(tag,"thr");
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable th2) {
				Log.e(tag,"thr");
			}
			Log.d(tag,"updatePresence() - end");
			return false;
		}
		Log.d(tag,"updatePresence() - end");
		return true;

	}

	/**
	 * May return null before the first getInstance call or after a close.
	 */
	public synchronized static PushListener getInstance() {
		Log.d(tag,"getInstance "+instance);
		return instance;
	}

	/**
	 * Encodes the transaction's type and parameters, and writes them when a stream is open. For
	 * request type 12, a missing stream or a failed write puts IM_ACK=1 into the transaction's
	 * response. The boolean result is true except on a write failure.
	 */
	public boolean sendRequest(Transaction transaction) {
		Log.d(tag,"sendRequest() - begin " + transaction);
		String request = RequestEncoder.getInstance().encode(transaction.requestType, transaction.requestParam);
		try {
			if (outputStream != null) {
				outputStream.write(request.getBytes());
				Log.d(tag,"sendRequest() - request written ");
				outputStream.flush();
				EngageHeartbeatProcessor.lastHeartbeatSentAt = 0l;

				// The analytics event depends on parameter 3: "chat" counts a coworker
				// conversation, and any other value, including null, counts a team conversation.
				if(transaction.requestType == 12){
					if(transaction.requestParam[3] != null && transaction.requestParam[3].equals("chat")){
						AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation", "messages_stats", "send_msg_count");
					}else{
						AnalyticsUtility.sendEventOnScreen("a_team_conversation", "conversation", "messages_stats", "send_msg_count");
					}

				}
				Log.d(tag,"sendRequest() - request flushed ");
				// extraInfo is cast to EngageMMessage, and its ackStatus is set to 4 only after a
				// successful flush.
				if (transaction.extraInfo != null) {
					((EngageMMessage) transaction.extraInfo).ackStatus = 4;
					Log.d(tag,"sendRequest() - ((EngageMMessage) transaction.extraInfo).ackStatus " + ((EngageMMessage) transaction.extraInfo).ackStatus);
				}
			}else if(transaction.requestType == 12){
				transaction.mResponse.response.put("IM_ACK",1);
			}
		} catch (IOException soe) {
			soe.printStackTrace();
			Log.e(tag,"soe");
			if(transaction.requestType == 12){
				transaction.mResponse.response.put("IM_ACK",1);
			}
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable th2) {
				th2.printStackTrace();
			}
			Log.d(tag,"sendRequest() - end ");
			return false;
		} catch (Throwable th) {
			Log.d(tag,instance+" sendRequest() -  " + th.getMessage());
			Log.e(tag,"th");
			th.printStackTrace();
			if(transaction.requestType == 12){
				transaction.mResponse.response.put("IM_ACK",1);
			}
			try {
				outputStream = null;
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Throwable th2) {
				th2.printStackTrace();
			}
			Log.d(tag,"sendRequest() - end ");
			return false;
		}
		Log.d(tag,"sendRequest() - end ");
		return true;
	}
}
