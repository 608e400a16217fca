/*
 * Keeps a link to a license server over an HTTP client built from the CA, certificate and key
 * files. The constructor checks its arguments and builds that client with retries. The thread loop
 * then sends a heartbeat every checkInterval, and callers can send one-off license requests
 * through getResponseFromTLS. Outcomes go to the TLSObserver rather than being returned or thrown,
 * and callers get back only a request id to look the result up by. A response is accepted only if
 * its signature checks against the public key file, its status is ok and its timestamp passes the
 * check for its kind. On a successful init a JVM shutdown hook sends one last heartbeat with no
 * resource.
 */
package tls.operation;

import dnw.srvlic.utils.LicUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import tls.FailedMessage;
import tls.LicenseClient;
import tls.LicenseVerifyUtil;
import tls.api.LicenseHeartbeat;
import tls.api.LicenseRequest;
import tls.api.SignedLicenseResponse;
import tls.api.factory.LicenseRequestFactory;
import tls.api.util.TOSConstants;

import toslic.okhttp3.OkHttpClient;

public class CheckTLSThread extends Thread {
	// Public static final parameters
	public static final Log LOG = LogFactory.getLog(CheckTLSThread.class);

	/**
	 * Both intervals go straight to Thread.sleep, so they are milliseconds: 10 s between init
	 * attempts and 60 s between heartbeats.
	 */
	public static final long DEFAULT_INIT_INTERVAL = 10000;
	public static final long DEFAULT_CHECK_INTERVAL = 60000;
	/**
	 * Counts retries after the first attempt, so 3 allows up to four attempts in init.
	 */
	public static final int DEFAULT_INIT_RETRY_MAX_TIMES = 3;

	// Private parameters
	private String caFilePath;
	private String certFilePath;
	private String keyFilePath;
	private String publicKeyPath;
	private String tlsURLStr;

	private LicenseHeartbeat licenseHeartbeat;
	/**
	 * Set to true only by a successful client build; run() reads it to decide whether to retry
	 * init and whether to send a heartbeat.
	 */
	private boolean hasInited = false;
	private OkHttpClient client;

	private TLSObserver tlsObserver;

	// For Heartbeat hook
	private TLSHeartbeatHook tlsHeartbeatHook;

	// For init retry
	private long initInterval = DEFAULT_INIT_INTERVAL;
	private long checkInterval = DEFAULT_CHECK_INTERVAL;
	// How many times you want to retry before you give up.
	private int initRetryMaxTimes = DEFAULT_INIT_RETRY_MAX_TIMES;

	// For valid response
	private long lastResponseTimestamp;
	/**
	 * Both last-seen timestamps start at 0, so the first response of each kind passes its
	 * timestamp check; normal requests and heartbeats are tracked apart.
	 */
	private long lastHBResponseTimestamp;

	public CheckTLSThread(String caFilePath, String certFilePath, String keyFilePath, String publicKeyPath,
			String tlsURLStr, LicenseHeartbeat licenseHeartbeat, TLSObserver tlsObserver) throws IOException {
		this(caFilePath, certFilePath, keyFilePath, publicKeyPath, tlsURLStr, licenseHeartbeat, tlsObserver,
				DEFAULT_INIT_INTERVAL, DEFAULT_CHECK_INTERVAL, DEFAULT_INIT_RETRY_MAX_TIMES);
	}

	/**
	 * Rejects the paths only when all four are null or empty, so any single path is enough to
	 * pass. The client is built before the constructor returns, so construction blocks the calling
	 * thread through every init retry, up to 40 s of sleeps with the defaults. The thread need not
	 * be started for getResponseFromTLS to work.
	 */
	public CheckTLSThread(String caFilePath, String certFilePath, String keyFilePath, String publicKeyPath,
			String tlsURLStr, LicenseHeartbeat licenseHeartbeat, TLSObserver tlsObserver, long initInterval,
			long checkInterval, int initRetryMaxTimes) throws IOException {
		super();

		if ((caFilePath == null || caFilePath.isEmpty()) && (certFilePath == null || certFilePath.isEmpty())
				&& (keyFilePath == null || keyFilePath.isEmpty())
				&& (publicKeyPath == null || publicKeyPath.isEmpty())) {
			throw new IOException("Can not start the thread to check the TLS because the related file path "
					+ "is invalid. CaFilePath:[" + caFilePath + "] && CertFilePath:[" + certFilePath
					+ "] && KeyFilePath:[" + keyFilePath + "]" + " && PublicKeyPath:[" + publicKeyPath + "]");
		}
		if (tlsObserver == null) {
			throw new IOException("Please register the observer for the thread to check the TLS.");
		}

		this.caFilePath = caFilePath;
		this.certFilePath = certFilePath;
		this.keyFilePath = keyFilePath;
		this.publicKeyPath = publicKeyPath;
		this.tlsURLStr = tlsURLStr;
		this.licenseHeartbeat = licenseHeartbeat;
		this.tlsObserver = tlsObserver;
		this.initInterval = initInterval;
		this.checkInterval = checkInterval;
		this.initRetryMaxTimes = initRetryMaxTimes;

		init();
	}

	/**
	 * Tries to build the client until it works, a sleep is interrupted, or the retry count passes
	 * initRetryMaxTimes. With 3, failures raise the count to 1, 2, 3 and 4, and the loop stops at
	 * 4, so there are at most four attempts, each failure followed by an initInterval sleep. Sleep
	 * is static, so it pauses whichever thread calls init, which is the constructor's caller on
	 * the first run.
	 */
	private void init() {
		int currentRetryTimes = 0;

		boolean isInterrupted = false;
		boolean exceptionHappened;
		do {
			hasInited = false;
			// Reset on each attempt, so after the loop it tells whether the last attempt failed;
			// an interrupt leaves it true, and that is reported as a failure.
			exceptionHappened = false;

			try {
				client = LicenseClient.createHttpClient(caFilePath, certFilePath, keyFilePath);
				hasInited = true;
			} catch (Exception e) {
				LOG.warn("Can not create the http client for tls. Has retired " + currentRetryTimes
						+ " times. " + "Exception call stack: " + LicUtils.stringifyException(e));
				currentRetryTimes++;
				exceptionHappened = true;

				try {
					super.sleep(initInterval);
				} catch (InterruptedException e1) {
					LOG.warn("Catch the Interrupted Exception and quit.");
					e1.printStackTrace();
					isInterrupted = true;
				}
			}
		} while (!hasInited && !isInterrupted && currentRetryTimes <= initRetryMaxTimes);

		if (exceptionHappened) {
			String appendMsg = " Client related file: CaFilePath:[" + caFilePath + "] && CertFilePath:[" + certFilePath
					+ "] && KeyFilePath:[" + keyFilePath + "].";
			LOG.warn(FailedMessage.CREATE_CLIENT_FAILED.getMessage() + appendMsg);
			// Reported under the fixed init id instead of a fresh one, since no request id exists
			// yet.
			tlsObserver.notifyCheckTLSFailed(TOSConstants.INIT_REQUEST_ID, FailedMessage.CREATE_CLIENT_FAILED, appendMsg, null);
			close();
		} else {
			// Each successful init adds another hook. The hook reads the licenseHeartbeat field
			// when it runs, so a later setLicenseHeartbeat changes what it sends; with the
			// resource cleared, the log below names it the RELEASE request.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					licenseHeartbeat.setResource(null);
					licenseHeartbeat.setTimestamp(System.currentTimeMillis());
					getResponseFromTLSHeartbeat(licenseHeartbeat);

					LOG.info("Execute the shutdown hook to send the RELEASE request");
				}
			});
		}
	}

	@Override
	public void run() {
		// Loops for the life of the thread; an interrupt only cuts the current wait short and the
		// next cycle follows.
		while (true) {
			// First check whether it's inited.
			if (!hasInited && client == null) {
				init();
			}

			// To check whether it's inited successfully
			if (hasInited) {
				// Restamped each cycle so that every heartbeat carries its own send time.
				licenseHeartbeat.setTimestamp(System.currentTimeMillis());

				// The hooks run on this thread around the send, and the send never throws, so the
				// post hook runs whenever the pre hook returns normally.
				if (tlsHeartbeatHook != null) {
					tlsHeartbeatHook.heartbeatPreHook();
				}

				getResponseFromTLSHeartbeat(licenseHeartbeat);

				if (tlsHeartbeatHook != null) {
					tlsHeartbeatHook.heartbeatPostHook();
				}
			}

			try {
				super.sleep(checkInterval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public String getResponseFromTLS(LicenseRequest licenseRequest) {
		return getResponseFromTLS(licenseRequest, true);
	}

	public String getResponseFromTLSHeartbeat(LicenseHeartbeat licenseHeartbeat) {
		return getResponseFromTLS(licenseHeartbeat, true);
	}

	/**
	 * Sends the request synchronously and reports the outcome to the observer before returning.
	 * The returned id is new on every call and is the key under which a normal request's outcome
	 * reaches the observer, while heartbeat outcomes go to the heartbeat callbacks with no id.
	 * replaceCompSize is passed on only with an accepted normal response.
	 */
	public String getResponseFromTLS(LicenseRequest licenseRequest, boolean replaceCompSize) {
		String requestId = LicenseRequestFactory.getUuid();
		if (licenseRequest == null) {
			// A null request is reported through the normal-request callback, even when it comes
			// from the heartbeat path.
			tlsObserver.notifyCheckTLSFailed(requestId, FailedMessage.LICENSE_PARAM_NOT_INITIALIZED, "", null);
			return requestId;
		}
		boolean isHeartbeat = licenseRequest instanceof LicenseHeartbeat;
		try {
			URL tlsServer;
			try {
				tlsServer = new URL(tlsURLStr);

				try {
					// A missing client is reported, but the send is still attempted.
					if (client == null) {
						tlsObserver.notifyCheckTLSFailed(requestId, FailedMessage.CREATE_CLIENT_FAILED,
								" The client is still by empty.", null);
					}
					LOG.info("Send the " + (isHeartbeat ? "HEARTBEAT" : "NORMAL") + " request: " + licenseRequest);
					SignedLicenseResponse response = LicenseClient.verifyWithLicenseServer(client, tlsServer,
							licenseRequest);
					if (response != null) {
						String token = response.Sig;

						// Verify the token
						if (LicenseVerifyUtil.isTokenValid(token, publicKeyPath, response.Response)) {
							if (response.Response.Status.equals("ok")) {
								// Check timestamp
								if (isHeartbeat) {
									// Heartbeats must be strictly newer, while normal responses
									// may repeat a timestamp: with a last value of 100, a
									// heartbeat at 100 fails and a normal response at 100 passes.
									// Either way the new timestamp is stored, whether accepted or
									// not.
									if (response.Response.Timestamp <= lastHBResponseTimestamp) {
										tlsObserver.notifyCheckTLSHeartBeatFailed(
												FailedMessage.RESPONSE_TIMESTAMP_INVALID, "", null);
									} else {
										tlsObserver.notifyCheckTLSHeartBeatSuccessfully(response.Response);
									}
									// Update the new HB
									lastHBResponseTimestamp = response.Response.Timestamp;
								} else {
									if (response.Response.Timestamp < lastResponseTimestamp) {
										tlsObserver.notifyCheckTLSFailed(requestId,
												FailedMessage.RESPONSE_TIMESTAMP_INVALID, "", null);
									} else {
										tlsObserver.notifyCheckTLSSuccessfully(requestId, response.Response,
												replaceCompSize);
									}
									// Update
									lastResponseTimestamp = response.Response.Timestamp;
								}
							} else {
								// A signed response whose status is not ok still updates the
								// timestamp for its kind.
								String appendMsg = " Status: " + response.Response.Status + " Message: "
										+ response.Response.Message;
								LOG.warn(FailedMessage.RESPONSE_INVALID.getMessage() + appendMsg);
								if (isHeartbeat) {
									tlsObserver.notifyCheckTLSHeartBeatFailed(FailedMessage.RESPONSE_INVALID, appendMsg, null);
									lastHBResponseTimestamp = response.Response.Timestamp;
								} else {
									tlsObserver.notifyCheckTLSFailed(requestId, FailedMessage.RESPONSE_INVALID,
											appendMsg, null);
									lastResponseTimestamp = response.Response.Timestamp;
								}
							}
						} else {
							String appendMsg = " Public key file path:[" + publicKeyPath + "].";
							LOG.warn(FailedMessage.RESPONSE_SIGN_CHECK_INVALID.getMessage() + appendMsg);
							if (isHeartbeat) {
								tlsObserver.notifyCheckTLSHeartBeatFailed(FailedMessage.RESPONSE_SIGN_CHECK_INVALID,
										appendMsg, null);
							} else {
								tlsObserver.notifyCheckTLSFailed(requestId, FailedMessage.RESPONSE_SIGN_CHECK_INVALID,
										appendMsg, null);
							}
						}
					} else {
						// In this branch response is null, so the detail text is empty.
						LOG.warn(FailedMessage.RESPONSE_STATUS_FAILED.getMessage() + " Response: " + (response == null
								? "" : response.toString()));
						if (isHeartbeat) {
							tlsObserver.notifyCheckTLSHeartBeatFailed(FailedMessage.RESPONSE_STATUS_FAILED,
									response == null ? "" : response.toString(), null);
						} else {
							tlsObserver.notifyCheckTLSFailed(requestId, FailedMessage.RESPONSE_STATUS_FAILED,
									response == null ? "" : response.toString(), null);
						}
					}
				} catch (Throwable e) {
					String appendMsg = " License Server Url: [" + tlsURLStr + "]. "
							+ "Client related file: CaFilePath:[" + caFilePath + "] && CertFilePath:[" + certFilePath
							+ "] && KeyFilePath:[" + keyFilePath + "].";
					LOG.warn(FailedMessage.GET_RESPONSE_FAILED.getMessage() + appendMsg + ". Exception callstack: "
							+ LicUtils.stringifyException(e));
					// The observer takes an Exception, so Errors and other Throwables are wrapped
					// in a RuntimeException.
					Exception throwE = e instanceof Exception ? (Exception) e : new RuntimeException(e);
					if (isHeartbeat) {
						tlsObserver.notifyCheckTLSHeartBeatFailed(FailedMessage.GET_RESPONSE_FAILED, appendMsg,
								throwE);
					} else {
						tlsObserver.notifyCheckTLSFailed(requestId, FailedMessage.GET_RESPONSE_FAILED, appendMsg,
								throwE);
					}
				}
			} catch (MalformedURLException e) {
				String appendMsg = " Url: [" + tlsURLStr + "].";
				LOG.warn(FailedMessage.MALFORMED_URL.getMessage() + appendMsg);
				if (isHeartbeat) {
					tlsObserver.notifyCheckTLSHeartBeatFailed(FailedMessage.MALFORMED_URL, appendMsg, e);
				} else {
					tlsObserver.notifyCheckTLSFailed(requestId, FailedMessage.MALFORMED_URL, appendMsg, e);
				}
			}
		} catch (Throwable e) {
			// Any failure while notifying is ignored; the request id is still returned.
		}
		return requestId;
	}

	public void close() {

	}

	// Getter && Setter

	public void registerHeartbeatHook(TLSHeartbeatHook tlsHeartbeatHook) {
		// Null is ignored, so once a hook is set it cannot be cleared.
		if (tlsHeartbeatHook != null) {
			this.tlsHeartbeatHook = tlsHeartbeatHook;
		}
	}

	/**
	 * Both run() and the shutdown hook read this field at the time they use it, so the change
	 * reaches them too.
	 */
	public void setLicenseHeartbeat(LicenseHeartbeat licenseHeartbeat) {
		this.licenseHeartbeat = licenseHeartbeat;
	}

	public boolean isInitedSuccesfully() {
		return hasInited;
	}
}
