/*
 * Sends the text to be synthesized as a series of indexed segment requests, one worker thread per
 * request. b() starts a handler thread. When its looper is ready, the thread builds the handler d,
 * hands it to f and sends itself message 1. Message 1 gets the next index from f, builds a form
 * body with a(int,String) and starts a c worker. The worker answers on d with message 2 (a parsed
 * result, passed to f) or message 3 (an error code, passed to g). The set h and the list i are
 * shared between caller threads and the dispatcher, and every change to them happens under this
 * object's lock.
 */
package com.baidu.speechsynthesizer.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.data.d;
import com.baidu.speechsynthesizer.data.e;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class a {
	private a_2 e_3;
	private Handler d;
	/**
	 * Text to synthesize, set by a(String). Only the index-1 request sends it, so it must be set
	 * before that request is built.
	 */
	private String c_3;
	/**
	 * Indices whose requests have been started and not yet answered. f.a(h) receives this set when
	 * the next index is chosen.
	 */
	private Set<Integer> h;
	/**
	 * Every worker started since the last reset, kept so that c() can abort each of them.
	 */
	private ArrayList<c> i;
	private Context a_4;
	private com.baidu.speechsynthesizer.a.a b_3;
	private com.baidu.speechsynthesizer.data.b f;
	private e g;

	public a(Context context, com.baidu.speechsynthesizer.a.a config,
			com.baidu.speechsynthesizer.data.b dataProvider, e errorReporter) {
		this.a_4 = context;
		this.b_3 = config;
		this.f = dataProvider;
		this.g = errorReporter;
		a();
	}

	/**
	 * Resets state for a new run: clears the text and the pending indices, then aborts and forgets
	 * all workers. The constructor calls it so that h and i are non-null before the dispatcher
	 * first uses them.
	 */
	public synchronized void a() {
		c_3 = "";
		if (h == null) {
			h = new TreeSet<Integer>();
		} else {
			h.clear();
		}

		if (i == null) {
			i = new ArrayList<c>();
		} else {
			// 取消的同时要清空请求队列
			c();
			i.clear();
		}

	}

	public void a(String text) {
		this.c_3 = text;
	}

	/**
	 * 开始线程来不断检查队列是否可以处理
	 */
	public void b() {
		// The first call starts the dispatcher, which sends message 1 itself once its looper is
		// ready. Later calls post message 1 through that looper, which runs it only after
		// onLooperPrepared has created the handler.
		if (e_3 == null) {
			e_3 = new a_2("RequestDispatcherThread");
			e_3.start();
		} else {
			new Handler(e_3.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					d.sendEmptyMessage(1);
				}
			});
		}
	}

	/**
	 * 取消所有请求
	 */
	public synchronized void c() {
		for (c thread : i) {
			thread.a();
		}
	}

	/**
	 * 获取HttpEntity
	 */
	private HttpEntity a(int idx, String sn) {
		HttpEntity requestEntity = null;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 第一段数据必须传的参数
		params.add(new BasicNameValuePair("sn", sn));
		params.add(new BasicNameValuePair("idx", String.valueOf(idx)));
		// 编码
		String encoding = "utf-8";
		// The config value "cod" picks the charset: "0" gives gb18030, "1" gives big5, and any
		// other value gives utf-8. The same charset encodes the tex value and the whole form body.
		String cod = (String) b_3.b().get("cod");
		if (cod.equals("0")) {
			encoding = "gb18030";
		} else if (cod.equals("1")) {
			encoding = "big5";
		}
		String text = c_3;
		// Only index 1 carries tex, ctp, cuid, ver and the common parameters. Any later index
		// sends just sn and idx, for example sn=<sn>&idx=2.
		if (idx == 1) {
			try {
				params.add(new BasicNameValuePair("tex", URLEncoder.encode(
						text, encoding)));
			} catch (UnsupportedEncodingException e) {
				// A failed encoding is reported to g as 2013 and null is returned, and the
				// dispatcher starts no request for a null body.
				g.a(f, 2013);
				e.printStackTrace();
				return requestEntity;
			}
			params.add(new BasicNameValuePair("ctp", "10"));
			params.add(new BasicNameValuePair("cuid", com.baidu.speechsynthesizer.utility.c
					.a(a_4)));
			params.add(new BasicNameValuePair("ver", com.baidu.speechsynthesizer.utility.e.a));
			params.addAll(a(b_3.b()));
		}
		if (SpeechLogger.getLogLevel() <= 3) {
			StringBuffer sb = new StringBuffer();
			for (NameValuePair nvp : params) {
				sb.append(nvp.getName());
				sb.append("=");
				// 不在日志中输出token
				sb.append("tok".equals(nvp.getName()) ? "***" : nvp.getValue());
				sb.append(",");
			}
			SpeechLogger.logI("request params: " + sb);
		}
		try {
			requestEntity = new UrlEncodedFormEntity(params, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return requestEntity;
	}

	/**
	 * tok goes first and only when the config map has no "pdt" key. Every config entry is then
	 * copied as a parameter.
	 */
	private List<NameValuePair> a(Map<String, String> commonParams) {
		List<NameValuePair> commParams = new ArrayList<NameValuePair>();
		if (!commonParams.containsKey("pdt")) {
			commParams.add(new BasicNameValuePair("tok", com.baidu.speechsynthesizer.utility.b.b.a(
					a_4).a()));
		}
		// 添加统一参数
		for (String key : commonParams.keySet()) {
			commParams.add(new BasicNameValuePair(key, commonParams.get(key)));
		}
		return commParams;
	}

	private class a_2 extends HandlerThread {

		public a_2(String name) {
			super(name);
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();
			d = new Handler(getLooper()) {

				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message msg) {
					// a() and c() run on the caller's thread, so h and i change only under this lock.
					synchronized (a.this) {
						switch (msg.what) {
						case 1:
							// The index goes into h only after its worker has started, so when no
							// request is started the index stays free for the next message 1.
							Integer index = f.a(h);
							HttpEntity requestEntity = a.this.a(index.intValue(),
									f.b());
							if (requestEntity != null) {
								c request = new c(
										a_4, index, requestEntity, d,
										b_3.a);
								// When this check fails, 3004 is reported and nothing is started.
								// 3004 is also the code c returns when it finds no network.
								if (!com.baidu.speechsynthesizer.utility.b.a.b(a_4)) {
									g.a(f, 3004);
									break;
								}
								request.start();
								i.add(request);
								h.add(index);
							}
							break;
						case 2:
							d result = (d) msg.obj;
							if (result.e != 0) {
								g.a(f, result.e
										+ com.baidu.speechsynthesizer.utility.e.d);
								SpeechLogger.logI("get response, err_no: "
										+ result.e + ", error_msg: " + result.f);
							} else {
								// A negative idx marks the last segment: its absolute value leaves
								// h and c is set to the text length. For example, idx -3 removes 3
								// from h.
								h.remove(Math.abs(result.a));
								if (result.a < 0) {
									result.c = c_3.length();
								}
								f.a(result);
								SpeechLogger.logI("get response, sn: " + result.d
										+ ", idx: " + result.a + ", err_no: "
										+ result.e);
							}
							break;
						case 3:
							// A worker's failure message carries its index in obj and the error
							// code in arg1.
							h.remove(msg.obj);
							g.a(f, msg.arg1);
							break;
						}
					}

				}

			};
			// f receives the handler before the first request is dispatched.
			f.a(d);
			d.sendEmptyMessage(1);
		}

	}
}
