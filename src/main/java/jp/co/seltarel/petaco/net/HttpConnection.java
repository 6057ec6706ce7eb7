/*
 * Builds one HTTP request from a caller's URL, headers, params and files, runs it, and reports
 * each stage as a Message to the caller's Handler. Callers fill in the request, then call get,
 * post, put or delete, which record the method and hand the object to the HttpConnectionManager
 * queue. run sends what 0 at start, builds the request for that method and executes it.
 * handleResponse turns the body into a JSONObject, Bitmap, String or file and sends what 2;
 * failures send what 1 and a cancelled connection sends what -1. A session or activation error in
 * a JSON reply sets pendingAction, and run then re-enqueues the same object once authentication
 * finishes.
 */
package jp.co.seltarel.petaco.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.aviary.android.feather.headless.moa.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ServerEnvironment;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.manager.AuthManager;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バックグランドで実行されるHTTP通信.
 * 
 */
public class HttpConnection implements Runnable {

    /**
     * Host part of the URL, passed to ApiHttpClient.create on each run; it stays null when the
     * constructor cannot parse the URL.
     */
    private String host;
	private String url;
	/**
	 * 32 hex characters from a random UUID with hyphens removed; a response carrying header "C"
	 * with a different value is rejected in run.
	 */
	private String requestKey;
	/**
	 * Keys are matched exactly, so a later put with the same key replaces the earlier value, and
	 * run looks only at the lower-case key "content-type" to choose a JSON body.
	 */
	private Map<String, String> headers = new HashMap<String, String>(0);
	/**
	 * Sent as the query string for GET, as JSON or form fields for POST and PUT, and only logged
	 * for DELETE.
	 */
	private JSONObject params = new JSONObject();

    /**
     * Created anew at the start of each run, and its pool is shut down in run's finally block, so
     * a re-enqueued connection gets a fresh client.
     */
    private ApiHttpClient httpClient;
    /**
     * Created by the first putFileParam; while non-null, a POST whose content-type is not JSON is
     * sent as multipart.
     */
    private HashMap<String, FileBody> fileParams = null;
	/**
	 * Each name listed here is looked up in the response and copied into the result Bundle under
	 * "HTTP_HEADER-" plus the name.
	 */
	private List<String> responseHeaderNames = new ArrayList<String>(0);
	private Handler callbackHandler;
	private File outputFile;
	private boolean aborted;
	private boolean cancelled;
	private boolean enabled = false;
	/**
	 * Set on every response: true for 200 or 206, false otherwise; passed to the caller as
	 * isHttpStatusOk and required to be false before error codes are read.
	 */
	private boolean httpStatusOk = true;

	private RequestMethod requestMethod;
	private long requestDuration;
	boolean handling = false;
	// 1GB
	private int maxFileSize = 1073741824;
	private boolean retryEnabled = false;
	/**
	 * Set by handleResponse from a session or activation error code; while it is not NONE, run
	 * skips the start message and schedules a retry, and the next JSON reply clears it.
	 */
	private PendingAction pendingAction = PendingAction.NONE;

	/**
	 * Lives on the main looper and only clears handling when a message arrives.
	 */
	private Handler terminateHandler = new Handler(AppGlobalApplication.getInstance().getMainLooper()) {
		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			Logger.debug("termincateHandler get message %s", msg);
			handling = false;
		}
	};

	/**
	 * The URL is parsed only to get its host; a malformed URL prints the stack trace and leaves
	 * host null, but the string is still stored as the request target.
	 */
	public HttpConnection(final String url, final Handler callbackHandler, final Map<String, String> headers) {
        URL validateURL = null;
        try {
            validateURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if ( validateURL != null ) {
            host = validateURL.getHost();
        }

		this.url = url;
		this.callbackHandler = callbackHandler;
		this.requestKey = UUID.randomUUID().toString().replace("-", "");

		putHeaders(headers);
	}

	public final void disableCache() {
		putHeader("Cache-Control", "no-cache");
	}

	public final void putHeader(final String key, final String value) {
		headers.put(key, value);
	}

	public final void putHeaders(Map<String, String> headers) {
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				putHeader(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * A null value is stored as an empty string, so the key is still sent, e.g. as key= in a query
	 * or form body.
	 */
	public final void putParam(final String key, final Object value) {
		try {
			if (value != null) {
				params.put(key, value);
			} else {
				params.put(key, "");
			}
		} catch (Exception e) {
			// 無視
		}
	}

	/**
	 * Unlike putParam, null is stored as JSONObject.NULL, which a JSON body writes as null.
	 */
	public final void putNullableParam(final String key, final Object value) {
		try {
			if (value != null) {
				params.put(key, value);
			} else {
				params.put(key, JSONObject.NULL);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * File and MIME type are wrapped at once, and a second call with the same key replaces the
	 * earlier part.
	 */
	public final void putFileParam(final String key, final FileAttachment attachment) {
		final FileBody bin = new FileBody(attachment.getFile(), attachment.getMimeType());
		if (fileParams == null) {
			fileParams = new HashMap<String, FileBody>();
		}
		fileParams.put(key, bin);
	}

	public final void setOutputFile(final File file) {
		this.outputFile = file;
	}

	public final boolean isAborted() {
		return aborted;
	}

	public final void abort(final boolean withResponse) {
		this.aborted = true;
	}


	/**
	 * run switches on requestMethod, so a connection has to reach the queue through get, post, put
	 * or delete, which set it first.
	 */
	private void enqueue(final RequestMethod method) {
		requestMethod = method;
		HttpConnectionManager.getInstance().enqueue(this);
	}

	/**
	 * Only raises the flag; a run that starts after this sends what -1 and skips the request.
	 */
	public final void cancel(final boolean shouldAbort) {
		cancelled = true;
	}

	/** @see RequestMethod#Get */
	public final void get() {
		enqueue(RequestMethod.Get);
	}

	/** @see RequestMethod#Post */
	public final void post() {
		enqueue(RequestMethod.Post);
	}

	/** @see RequestMethod#Put */
	public final void put() {
		enqueue(RequestMethod.Put);
	}

	/** @see RequestMethod#Delete */
	public final void delete() {
		enqueue(RequestMethod.Delete);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		// A cancelled connection sends only what -1 and returns without creating a client.
		if (cancelled) {
			// ユーザーによるキャンセル
			if (callbackHandler != null) {
				Message message = Message.obtain(callbackHandler, -1);
				callbackHandler.sendMessage(message);
			}
		} else {
			// Skipped on a retry after authentication, so the caller sees what 0 once for the
			// first attempt.
			if (callbackHandler != null && pendingAction == PendingAction.NONE) {
				// 通信開始
				Message message = Message.obtain(callbackHandler, 0);
				callbackHandler.sendMessage(message);
			}
			httpClient = ApiHttpClient.create(headers, host);
			StatusLine responseStatusLine = null;
			try {
				try {
					// A request with this header over plain http fails before sending unless the
					// environment is Alpha; no response exists yet, so the error message carries
					// no status.
					if (headers.get("X-PetacoS") != null && url.startsWith("http://") && AppConfig.environment != ServerEnvironment.Alpha) {
						throw new Exception("secure connection required");
					}

					HttpUriRequest request = null;
					Logger.debug(false, "<request %s> %s", requestMethod, url);

					switch (requestMethod) {
					case Get:
						// GET carries params in the query string built by appendParams.
						request = new HttpGet(appendParams(url));
						break;
					case Post:
						request = new HttpPost(url);
						if (Logger.isLoggable(Log.DEBUG) && params.length() != 0) {
							Logger.debug("<params> %s", params.toString());
						}
						// A JSON body is chosen only for content-type exactly "application/json";
						// otherwise the body is multipart if any file was added, or else a UTF-8
						// form.
						if (headers.get("content-type") != null && headers.get("content-type").equals("application/json")) {
							((HttpPost) request).setEntity(new StringEntity(params.toString(), "UTF-8"));
						} else {
							if (fileParams != null) {
								final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
								for (Map.Entry<String, FileBody> e : fileParams.entrySet()) {
									FileBody body = e.getValue();

									// A file longer than maxFileSize (1073741824 bytes) stops the
									// request; the exception reaches the catch below and goes to
									// the caller as what 1.
									if (body.getFile().length() > maxFileSize) {
										throw new FileTooLargeException();
									}

									StringBuilder sb = new StringBuilder();
									sb.append(e.getKey()).append("=>").append(body.getFile().getAbsolutePath()).append("(").append(body.getFile().length())
											.append("bytes), ");

									Logger.debug("<params(file upload)> %s", sb.toString());
									entity.addPart(e.getKey(), body);
								}
								((HttpPost) request).setEntity(entity);
							} else {
								((HttpPost) request).setEntity(new UrlEncodedFormEntity(toNameValuePairs(params), HTTP.UTF_8));
							}
						}
						break;
					case Put:
						request = new HttpPut(url);
						if (Logger.isLoggable(Log.DEBUG) && params.length() != 0) {
							Logger.debug("<params> %s", params.toString());
						}
						if ("application/json".equals(headers.get("content-type"))) {
							((HttpPut) request).setEntity(new StringEntity(params.toString(), HTTP.UTF_8));
						} else {
							((HttpPut) request).setEntity(new UrlEncodedFormEntity(toNameValuePairs(params), HTTP.UTF_8));
						}
						break;
					case Delete:
						// DELETE sends no body.
						request = new HttpDelete(url);
						if (Logger.isLoggable(Log.DEBUG) && params.length() != 0) {
							Logger.debug("<params> %s", params.toString());
						}
						break;
					}

					long start = System.currentTimeMillis();
					HttpResponse response = httpClient.execute(request);

					// Only execute is timed, e.g. 1530 ms is logged as 1.53 sec.
					requestDuration = System.currentTimeMillis() - start;
					Logger.debug(false, "HTTPResponse received in [%ssec] %s", (float) requestDuration / 1000, url);

					// The status is kept before the key check and body handling, so a later
					// failure can still put httpStatus into the error Bundle.
					responseStatusLine = response.getStatusLine();
					if (responseStatusLine.getStatusCode() == HttpStatus.SC_OK || responseStatusLine.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
						httpStatusOk = true;
					} else {
						httpStatusOk = false;
					}

					// Checked only when the header is present; a different value throws
					// ServerException, which reaches the caller as what 1 with the status code.
					Header responseRequestKey = response.getFirstHeader("C");
					if (responseRequestKey != null) {
						String responseRequestKeyStr = responseRequestKey.getValue();
						if (responseRequestKeyStr != null && !responseRequestKeyStr.equals(requestKey)) {
							final String message = String.format("Mismatched request key %s with %s", requestKey, responseRequestKeyStr);
							Logger.error(message);
							throw new ServerException(message);
						}
					}

					// レスポンスの処理
					handleResponse(response);

				} catch (Exception e) {
					// An unknown host is logged as a warning and any other failure as an error;
					// both reach the caller the same way.
					if (e instanceof UnknownHostException) {
						Logger.warn(String.format("%s %s", e, url));
						Logger.warn(e);
					} else {
						Logger.error(String.format("%s %s", e, url));
						Logger.error(e);
					}
					if (callbackHandler != null) {
						// 通信エラー
						Message message = Message.obtain(callbackHandler, 1, (Object) e);
						// httpStatus and requestUrl are attached only once a response has arrived,
						// so a failed connection carries neither.
						if (responseStatusLine != null) {
							Bundle messageBundle = message.getData();
							messageBundle = messageBundle != null ? messageBundle : new Bundle();
							messageBundle.putInt("httpStatus", responseStatusLine.getStatusCode());
							messageBundle.putString("requestUrl", url);
							message.setData(messageBundle);
						}
						callbackHandler.sendMessage(message);
					}
				}

				// Runs after either a handled response or an error; pendingAction is set only by
				// handleResponse for a JSON error reply, and the block is synchronized on the
				// manager.
				if (pendingAction != PendingAction.NONE) {
					// ActiveならAuthenticateは中断されてないはずなので通知を監視
					// Inactiveの場合は復帰時にAuthenticateを実行
					synchronized (HttpConnectionManager.getInstance()) {
						// When the app is inactive, authentication starts here, and its success
						// callback refreshes the headers from ServerApi and re-enqueues this same
						// object.
						if (AppGlobalApplication.isActive() == false) {
							ApiCallback callback = new ApiCallback(Looper.getMainLooper()) {
								@Override
								public final boolean onSuccess(final CommonReadableObject result) {
									putHeaders(ServerApi.getInstance().getHeaders());
									HttpConnectionManager.getInstance().enqueue(HttpConnection.this);
									return true;
								}
							};
							switch (pendingAction) {
							case SESSION_EXPIRED:
								AuthManager.getInstance().requestSession(callback, Looper.getMainLooper());
								break;
							case NOT_ACTIVATE:
								AuthManager.getInstance().requestLogout(callback, Looper.getMainLooper());
								break;
							default:
								break;
							}
						} else {
							// 認証完了の通知受信時にenqueue
							Handler listener = new Handler(Looper.getMainLooper()) {
								@Override
								public final void handleMessage(Message message) {
									putHeaders(ServerApi.getInstance().getHeaders());
									HttpConnectionManager.getInstance().enqueue(HttpConnection.this);
									NotificationCenter.getInstance().removeObserver(NotificationEvents.authenticationCompleted, HttpConnection.this);
									super.handleMessage(message);
								}
							};
							NotificationCenter.getInstance().addObserver(NotificationEvents.authenticationCompleted, this, listener);
						}
					}
				}
			} finally {
				// Reached on every path that was not cancelled; the pool is shut down here because
				// each run creates its own client.
				HttpConnectionManager.getInstance().onComplete();
				if (httpClient != null) {
					try {
						// アクティブなクライアントが持つpoolの破棄を明示的に行う
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						// 無視
					}
				}
			}
		}
	}


	/**
	 * urlのクエリーを展開して再構成する
	 */
	private String appendParams(String url) {
		boolean isFirst = true;
		StringBuilder queryString = new StringBuilder("");
		for (Iterator<String> i = params.keys(); i.hasNext();) {
			String key = i.next();
			try {
				String value = params.getString(key);
				if (value != null) {
					if (!isFirst) {
						queryString.append("&");
					}
					queryString.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
					isFirst = false;
				}
			} catch (Exception e) {
				// ignore
			}
		}
		// When no pair was built, for example with empty params, the URL is returned unchanged.
		if (!StringUtils.isBlank(queryString.toString())) {
			String paramSrc = null;
			try {
				if (new URI(url).getQuery() != null && !new URI(url).getQuery().equals("")) {
					paramSrc = "&" + queryString.toString();
				} else {
					paramSrc = "?" + queryString.toString();
				}
			} catch (Exception e) {
				// URLがおかしかったとき
				Logger.error(e);
			}
			Logger.debug(false, "<set params> %s", paramSrc);
			url += paramSrc;
		}
		return url;
	}

	/**
	 * Each value is read in string form through getString; a key that cannot be read is logged and
	 * left out.
	 */
	private static List<NameValuePair> toNameValuePairs(final JSONObject obj) {
		List<NameValuePair> contents = new ArrayList<NameValuePair>();
		for (Iterator<String> i = obj.keys(); i.hasNext();) {
			String key = i.next();
			try {
				String value = obj.getString(key);
				if (value != null) {
					contents.add(new BasicNameValuePair(key, value));
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return contents;
	}

	/**
	 * レスポンスのHttpContentTypeごとの処理を行う。
	 */
	private void handleResponse(HttpResponse response) throws IOException, JSONException {
	    // With no entity the result stays null but the callback still fires. An output file takes
	    // priority over any content type; otherwise a lower-cased prefix picks JSON, image/ or
	    // text/, e.g. "Application/JSON; charset=utf-8" is JSON, and any other type goes to
	    // saveToFile with a null result.
	    Object result = null;
        HttpEntity entity = response.getEntity();
        if ( entity != null ) {
	        Header contentType = response.getFirstHeader("Content-Type");
	        if ( outputFile != null ) {
	        	saveToFile(response);
	        } else if ( contentType != null
	                    && contentType.getValue().toLowerCase().startsWith("application/json") ) {
		        String jsonString = readText(response);
	            JSONObject o;
	            // An empty body becomes an empty JSONObject, so a JSON reply gives the caller an
	            // object rather than null.
	            if ( !StringUtils.isEmpty(jsonString) )
	                o = new JSONObject(jsonString);
	            else
	                o = new JSONObject();
	            result = o;
	    		final boolean isErrorResponse = response.getStatusLine().getStatusCode() != HttpStatus.SC_OK;
	    		if (isErrorResponse) {
	    			Logger.warn(false, "<response json> %s%s %s", url, "", o.toString());
	    		} else {
	    			Logger.debug(false, "<response json> %s%s %s", url, "", o.toString());
	    		}

	    		// On the retry after authentication the flag is cleared, and the reply is passed
	    		// on without its error code being read again.
	    		if (pendingAction != PendingAction.NONE) {
	    			// 認証もしくはアクティベーション待ちのAPIの方はここでpendingactionをクリアして処理継続する
	    			pendingAction = PendingAction.NONE;
	    		} else {
	    			// Only non-OK replies with an errors object are read; e.g. a code mapping to
	    			// ExpiredSession sets SESSION_EXPIRED, which run acts on after the callback
	    			// below has been sent.
	    			if (!httpStatusOk && o.has("errors")) {
	    				try {
	    					JSONObject errors = o.getJSONObject("errors");
	    					ApiResultCode resultCode = ApiResultCode.fromCode(errors.getInt("code"));
	    					switch (resultCode) {
	    					case ExpiredSession:
	    						pendingAction = PendingAction.SESSION_EXPIRED;
	    						break;
	    					case RequiredActivateSession:
	    						pendingAction = PendingAction.NOT_ACTIVATE;
	    						break;
	    					default:
	    						break;
	    					}
	    				} catch (JSONException e) {
	    					Logger.error(e);
	    				}
	    			}
	    		}
	    	}
	    	else if (contentType != null
	    			&& contentType.getValue().toLowerCase().startsWith("image/") )
	    	{
	    		Bitmap bitmap = decodeBitmap(response);
	    		result = bitmap;
	    	}
	    	else if (contentType != null
	    			&& contentType.getValue().toLowerCase().startsWith("text/"))
	    	{
	    		result = readText(response);
	    	}
	    	else
	    	{
	    		saveToFile(response);
	    	}
        }

		// callback
		if (callbackHandler != null) {
			// what 2 carries the result, which is null for saved files, missing bodies and
			// unmatched types, together with the URL and the status flag.
			Message message = Message.obtain(callbackHandler, 2, result);
			Bundle messageBundle = message.getData();
			messageBundle = messageBundle != null ? messageBundle : new Bundle();
			messageBundle.putString("requestUrl", this.url);
			messageBundle.putBoolean("isHttpStatusOk",this.httpStatusOk);
			for (String name : responseHeaderNames) {
				final Header h = response.getFirstHeader(name);
				if (h != null) {
					String v = h.getValue();
					messageBundle.putString("HTTP_HEADER-" + name, v);
					Logger.debug("HTTP_HEADER-%s : %s", name, v);
				}
			}

			message.setData(messageBundle);
			callbackHandler.sendMessage(message);
		}
	}

	private void saveToFile(HttpResponse response) throws IOException {
		try {
			// The entity is buffered before copying; when no output file is set, the body is read
			// but not written anywhere.
			InputStream is = new BufferedHttpEntity(response.getEntity()).getContent();
			
			Logger.debug(false, "<response octetStream result> %s", is);

			if (outputFile != null) {
				// The file is overwritten, and it is closed even if the copy fails.
				OutputStream output = new FileOutputStream(outputFile);
				try {
					IOUtils.copy(is, output);
				} finally {
					output.close();
				}
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}

	}

	private String readText(HttpResponse response) {
		String stringResult = null;
		final HttpEntity entity = response.getEntity();
		try {
			// The finally block reaches the stream through httpClient, so this method needs the
			// client that run creates.
			stringResult = a_2.readBody(entity, "UTF-8");
		} finally {
			// streamのcloseを明確に行う
			try {
				HttpEntity lastEntity = httpClient.getLastEntity();
				if (lastEntity != null && lastEntity instanceof StreamEntity) {
					((StreamEntity) lastEntity).getContentStream().close();
				}
			} catch (Exception e) {
				// ignore があっても無くても問題なし
			}
		}
		Logger.debug(false, "<response string result> %s", stringResult);
		return stringResult;
	}

	private static Bitmap decodeBitmap(HttpResponse response) throws IOException {
		// Decoded from a buffered copy; a body that BitmapFactory cannot decode gives null, which
		// reaches the caller as the result.
		InputStream is = new BufferedHttpEntity(response.getEntity()).getContent();
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			// streamのcloseを明確に行う
			try {
				is.close();
			} catch (Exception e) {
				// ignore があっても無くても問題なし
			}
		}
		// Density 240 is set only on a bitmap that decoded.
		if (bitmap != null) {
			bitmap.setDensity(240);
			Logger.debug(false, "<response bitmap> %s", bitmap.toString());
		}
		return bitmap;
	}
}
