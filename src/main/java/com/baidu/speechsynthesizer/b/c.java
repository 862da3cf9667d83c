/*
 * Runs one synthesis request on its own thread. It posts the prepared form body to the URL in e.b,
 * turns the reply into a d result and reports back through the given handler. On success it sends
 * message 2 with the result. On failure it sends message 3 with the error code in arg1 and its
 * index in obj. Connect and read timeouts come from the Bundle keys when present, otherwise from
 * e.e and e.f. A JSON reply holds only error fields, while any other reply is split on a boundary
 * into a JSON header and audio bytes. Calling a() marks the request cancelled and aborts the post,
 * so run returns -1 and sends nothing.
 */
package com.baidu.speechsynthesizer.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.speechsynthesizer.data.d;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.e;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class c extends Thread {
	private Context a_4;
	private HttpPost g;
	private Handler c;
	private d e_3;
	/**
	 * Holds the last JSON text parsed, for the log lines. It stays "no response" when nothing was
	 * parsed.
	 */
	private String i = "no response";
	/**
	 * Set by a() before the abort, so the exception that the abort raises in b() is read as a
	 * cancellation.
	 */
	private boolean f;
	private Bundle d;
	private Integer b;
	private a h;

	public c(Context context, Integer index,
			HttpEntity requestEntity, Handler handler, Bundle params) {
		this.a_4 = context;
		this.b = index;
		g = new HttpPost(e.b);
		SpeechLogger.logD("server url is " + e.b);
		g.setEntity(requestEntity);
		this.c = handler;
		this.d = params;
	}

	public void a(a callback) {
		this.h = callback;
	}

	@Override
	public void run() {
		// Result codes: 0 success, -1 cancelled, the HTTP status when it is not 200, 3002 connect
		// timeout, 3003 read timeout, 3001 or 3004 I/O failure with or without network, 3500 bad
		// body, and 3997 to 3999 for a missing status line, entity or content type.
		int requestResult = b();
		// -1 为请求被取消时的返回值，此时不再给外界返回回调
		if (requestResult != -1) {
			if (requestResult == 0) {
				SpeechLogger.logD("request success!");
				a(2, e_3);
			} else {
				SpeechLogger.logE("request failed!");
				a(3, requestResult, b);
			}
			// The callback runs after the message is posted, and only when not cancelled.
			if (h != null) {
				h.a(requestResult);
			}
		}
	}

	private int b() {
		ProxyHttpClient client = new ProxyHttpClient(a_4,
				new ConnectManager(a_4));
		int CONNECT_TIMEOUT = e.e;
		if (d != null) {
			CONNECT_TIMEOUT = d.getInt(
					"com.baidu.tts.connection.timeout",
					e.e);
		}
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				CONNECT_TIMEOUT);
		int SO_TIMEOUT = e.f;
		if (d != null) {
			SO_TIMEOUT = d.getInt("com.baidu.tts.so.timeout",
					e.f);
		}
		HttpConnectionParams.setSoTimeout(client.getParams(), SO_TIMEOUT);
		try {
			HttpResponse httpResponse = client.execute(g);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine == null) {
				SpeechLogger.logE("getStatusLine null");
				return 3997;
			}
			int statusCode = statusLine.getStatusCode();
			// A non-200 status is returned unchanged, so a 404 reaches the dispatcher as error 404
			// in arg1.
			if (statusCode != 200) {
				return statusCode;
			} else {
				HttpEntity entitiy = httpResponse.getEntity();
				if (entitiy == null) {
					SpeechLogger.logE("getEntity null");
					return 3998;
				}

				Header contentTypeHeader = entitiy.getContentType();
				if (contentTypeHeader == null) {
					SpeechLogger.logE("getContentType null");
					return 3999;
				}
				if (contentTypeHeader.getValue().equals("application/json")) {
					// 收到错误信息
					e_3 = a(EntityUtils.toString(entitiy, "utf-8"));
					SpeechLogger.logD("get response with errorcode: "
							+ i);
				} else {
					// 收到二进制信息
					e_3 = a(EntityUtils.toByteArray(entitiy),
							"--BD**TTS++LIB");
					SpeechLogger.logD("get response with audio: " + i);
				}
				// A null result means a boundary marker was missing. A zero err_no without audio
				// is treated as a bad response too.
				if (e_3 == null) {
					SpeechLogger.logE("get bad response: " + i);
					return 3500;
				} else {
					/*
					 * 如果err_no为0，但没有返回audio，认为是bad
					 * response
					 */
					if (e_3.e == 0 && e_3.b == null) {
						SpeechLogger
								.logE("get bad response, please check server response");
						return 3500;
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			if (f) {
				return -1; // -1用来区分是被取消与客户端错误
			}
			SpeechLogger.logE("ConnectTimeoutException");
			return 3002;
		} catch (SocketTimeoutException e) {
			if (f) {
				return -1; // -1用来区分是被取消与客户端错误
			}
			SpeechLogger.logE("SocketTimeoutException");
			return 3003;
		} catch (IOException e) {
			if (f) {
				return -1; // -1用来区分是被取消与客户端错误
			}
			SpeechLogger.logE("IOException type: " + e.getClass());
			// An I/O failure is split by the current network state.
			if (ConnectManager.isNetworkConnected(a_4)) {
				return 3001;
			} else {
				return 3004;
			}
		} catch (JSONException e) {
			SpeechLogger.logE("get bad response, expect json, get: "
					+ i);
			return 3500;
		} finally {
			// Runs on every path, including the early returns inside the try.
			client.close();
		}
		return 0;
	}

	/**
	 * The flag is set first so that the exception caused by the abort returns -1 instead of an
	 * error code.
	 */
	public void a() {
		f = true;
		g.abort();
	}

	/**
	 * With a null handler the result is dropped without an error.
	 */
	private void a(int msgWhat, Object obj) {
		if (c != null) {
			c.sendMessage(c.obtainMessage(msgWhat, obj));
		}
	}

	private void a(int msgWhat, int arg1, Object obj) {
		if (c != null) {
			c.sendMessage(c.obtainMessage(msgWhat, arg1, 0, obj));
		}
	}

	/**
	 * The separator is "--" plus the boundary, giving "----BD**TTS++LIB" for the boundary used in
	 * b(). The JSON is taken between the first and second markers, and audio between the second
	 * and third. A negative marker means absent: a missing first or second marker yields null, and
	 * a missing third leaves b unset.
	 */
	private d a(byte[] responseData, String boundary)
			throws JSONException, UnsupportedEncodingException {
		d result = null;
		String separator = "--" + boundary;
		byte[] separatorBytes = separator.getBytes("utf-8");
		// 查找第一个分隔符
		int firstSeparatorMarker = com.baidu.speechsynthesizer.utility.b.a.a(responseData, separatorBytes, 0);
		if (firstSeparatorMarker < 0) {
			SpeechLogger.logE("firstSeparatorMarker ＝ "
					+ firstSeparatorMarker);
			SpeechLogger.logE("responseData ＝ "
					+ new String(responseData));
			SpeechLogger.logE("boundary ＝ "
					+ new String(boundary));
			return result;
		}

		// 查找第二个分隔符
		int secondSeparatorMarker = com.baidu.speechsynthesizer.utility.b.a.a(responseData,
				separatorBytes, firstSeparatorMarker + separatorBytes.length);
		if (secondSeparatorMarker < 0) {
			SpeechLogger.logE("secondSeparatorMarker ＝ "
					+ secondSeparatorMarker);
			SpeechLogger.logE("responseData ＝ "
					+ new String(responseData));
			SpeechLogger.logE("boundary ＝ "
					+ new String(boundary));
			return result;
		}
		byte[] jsonData = com.baidu.speechsynthesizer.utility.b.a.a(responseData,
				firstSeparatorMarker + separatorBytes.length,
				secondSeparatorMarker);
		// 获取json串
		String jsonString = new String(jsonData, "utf-8");
		result = a(jsonString);

		// 查找第三个分隔符
		int thirdSeparatorMarker = com.baidu.speechsynthesizer.utility.b.a.a(responseData,
				separatorBytes, secondSeparatorMarker + separatorBytes.length);
		if (thirdSeparatorMarker >= 0) {
			// 有音频
			byte[] audioData = com.baidu.speechsynthesizer.utility.b.a.a(responseData,
					secondSeparatorMarker + separatorBytes.length,
					thirdSeparatorMarker);
			result.b = audioData;
		}
		return result;
	}

	private d a(String jsonString) throws JSONException {
		i = jsonString;
		d result = new d();
		JSONObject jo = new JSONObject(jsonString);
		String err_no = jo.getString("err_no");
		// A non-zero err_no fills only the code and message. Zero fills sn, idx and percent, and
		// percent defaults to 0 with a warning when it is 0 or less.
		if (Integer.valueOf(err_no).intValue() != 0) {
			result.e = jo.getInt("err_no");
			result.f = jo.getString("err_msg");
		} else {
			result.e = jo.getInt("err_no");
			result.d = jo.getString("sn");
			result.a = jo.getInt("idx");
			result.c = jo.optInt("percent", 0);
			if (result.c <= 0) {
				SpeechLogger.logW("server progress may be wrong: 0");
			}
		}
		return result;
	}

	/**
	 * 请求返回回调
	 * 
	 */
	public interface a {
		public void a(int errno);
	}

}
