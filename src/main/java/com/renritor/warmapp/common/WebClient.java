/*
 * Sends JSON POST and GET requests over HTTP or HTTPS and wraps each reply in an HttpResponse
 * holding the status code and body text. getToken logs in, takes the "sid" part of Set-Cookie and
 * saves it in the spf1 preferences and in the IM helper. Each connection built afterwards reads
 * that saved token into its Cookie header. postMessage and getMessage re-login and retry once on
 * 401, then pass the result through noSupportVer, which turns code 999 into an update prompt and a
 * null result. HTTPS connections get their socket factory from checkHttps, and downLoadFile
 * streams a URL into a temporary file before renaming it.
 */
package com.renritor.warmapp.common;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renritor.warmapp.Constant;
import com.renritor.warmapp.WLOG;
import com.renritor.warmapp.WarmApplication;
import com.renritor.warmapp.entity.VersionInfo;
import com.renritor.warmapp.helper.HttpsHelper;
import com.renritor.warmapp.helper.WarmImHelper;
import com.renritor.warmapp.util.DateUtils;
import com.renritor.warmapp.util.FileUtils;
import com.renritor.warmapp.util.StringUtils;
import com.renritor.warmapp.util.SystemUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class WebClient {

	private static final String TAG = "com.imeap.chocolate.common.WebClient";
	/**
	 * Milliseconds used as both the connect and the read timeout by all four connection builders;
	 * downLoadFile does not use it.
	 */
	private static final int connectionOutTime = 15000;

	// 获取token
	public static HttpResponse getToken(String url, String name, String passWord) {
		// On any exception the stack trace is printed and res is returned with whatever code and
		// body had been set so far.
		HttpResponse res = new HttpResponse();
		try {
			Map<String, String> map = new HashMap<>();
			map.put("username", name);
			map.put("password", passWord);

			// The body is a JSON object with "username" and "password" keys, and sendPost also
			// sends the previously stored token as a Cookie.
			HttpURLConnection postConnection = sendPost(url, JSON.toJSONString(map));
			res.code = postConnection.getResponseCode();
			if (res.code == 200) {
				Map<String, List<String>> headerFields = postConnection.getHeaderFields();
				// Each cookie containing "sid" is split on ';' and the last piece containing "sid"
				// is kept, so "sid=abc; Path=/; HttpOnly" gives session "sid=abc".
				List<String> cookies = headerFields.get("Set-Cookie");
				String session = null;
				if (cookies != null) {
					for (String cookie : cookies) {
						if (cookie.contains("sid")) {
							String[] split = cookie.split(";");
							for (String string : split) {
								if (string.contains("sid")) {
									session = string;
								}
							}
						}
					}
				}
				// A newly found sid replaces the stored token. If none came back but an older
				// token is stored, login continues with that token. Only when both are missing
				// does the method return 1001 without reading the body.
				if (StringUtils.isNotNull(session)) {
					FileUtils.addMessage(WarmApplication.spf1, Constant.token, session);
					// 在IM中设置token
					WarmImHelper.getInstance().setToken(session);
					WLOG.e("设置Token addMessage:" + FileUtils.getMessage(WarmApplication.spf1, Constant.token));
				} else if (!StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.token))) {
					res.code = 1001;
					WLOG.re("登录出错获取sid失败");
					return res;
				}
				// The body is read only after the cookie is handled. A body that is not JSON
				// throws at parsing and skips all the flag and time saving below.
				res.body = inputStreamToString(postConnection.getInputStream());
				JSONObject jobj = new JSONObject(res.body);
				// The content tester value is saved exactly as the server sent it.
				if (jobj.has(Constant.isContentTester)) {
					String contentTesterLevel = jobj.getString(Constant.isContentTester);
					// 保存isContentTester字段
					FileUtils.addMessage(WarmApplication.spf1, Constant.isContentTester, contentTesterLevel);
				}
				// An isComMember of "true" stores "2" unless "1" is already stored; any other
				// value stores "0". When the key is absent, the stored value is left as it was.
				if (jobj.has("isComMember")) {
					if ("true".equals(jobj.getString("isComMember"))) {
						// 已经为"1"时不覆盖
						if (!FileUtils.getMessage(WarmApplication.spf1, Constant.isContentComMember).equals("1")) {
							FileUtils.addMessage(WarmApplication.spf1, Constant.isContentComMember, "2");
						}
					} else {
						FileUtils.addMessage(WarmApplication.spf1, Constant.isContentComMember, "0");
					}
				}
				// Stays empty when the server omits lastLoginTime, and then the stored
				// lastLoginTime is not overwritten.
				String lastLoginTimeStr = "";
				if (jobj.has("lastLoginTime")) {
					lastLoginTimeStr = jobj.getString("lastLoginTime");
				}
				// 将当前登录时间保存到本地
				FileUtils.addMessage(WarmApplication.spf1, Constant.currentLoginTime,
						DateUtils.parseString(new Date(), "yyyy-MM-dd hh:mm:ss"));
				if (!"".equals(lastLoginTimeStr) && lastLoginTimeStr != null)
					FileUtils.addMessage(WarmApplication.spf1, Constant.lastLoginTime, lastLoginTimeStr);
			} else {
				// A failed login clears the saved last login time, and the error stream becomes
				// the body so the caller can show the server's message.
				FileUtils.addMessage(WarmApplication.spf1, Constant.lastLoginTime, "");
				res.body = inputStreamToString(postConnection.getErrorStream());
			}
			postConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;

	}

	// 发送消息
	@SuppressWarnings("resource")
	public static HttpResponse postMessage(String url, String jsonVal) {

		// Always non-null here, but noSupportVer may still turn it into null before it is
		// returned.
		HttpResponse result = new HttpResponse();
		HttpURLConnection postConnection = null;
		try {
			postConnection = sendPost(url, jsonVal);
			// 获取返回码
			result.code = postConnection.getResponseCode();
			// reLogin runs before the retry because each new connection reads the stored token
			// when it is built. There is only one retry, so a second 401 is returned as it is.
			if (result.code == 401) {// session过期
				reLogin();
				// 登录成功再发送一次
				postConnection = sendPost(url, jsonVal);
				result.code = postConnection.getResponseCode();
			}
			if (result.code == 200) {// ok
				result.body = inputStreamToString(postConnection.getInputStream());
			} else {
				result.body = inputStreamToString(postConnection.getErrorStream());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (postConnection != null) {
				try {
					result.code = postConnection.getResponseCode();
					if (result.code == 401) {// session过期
						reLogin();
						// 登录成功再发送一次
						postConnection = sendPost(url, jsonVal);
						result.code = postConnection.getResponseCode();
					}
					if (result.code == 200) {// ok
						result.body = inputStreamToString(postConnection.getInputStream());
					} else {
						result.body = inputStreamToString(postConnection.getErrorStream());
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			// Disconnects whichever connection is current, which after a retry is the second one.
			if (postConnection != null) {
				postConnection.disconnect();
			}
		}

		// Callers must handle null, which is returned when the server answers 999.
		return noSupportVer(result);
	}

	/**
	 * 如果版本过低.无法支持使用功能的处理
	 */
	private static HttpResponse noSupportVer(HttpResponse result) {
		// 如果返回的参数是999说明版本过低
		if (result != null && result.code == 999) {

			// 999 is the server's signal that this app version is too old for the requested
			// feature.
			WLOG.d("rCode:" + result.code + ",body:" + result.body);
			// 需要获取最新版本,发送广播提示是否更新
			VersionInfo vInfo = WarmApplication.webInterface.checkVersion();
			// With version info, the SHOW_UPDATE_VERSION broadcast carries it so a receiver can
			// offer the update. Otherwise only the toast below appears.
			if (vInfo != null && StringUtils.isNotNull(vInfo.getLatestVersion() + "")) {
				Intent in = new Intent();
				in.setAction(Constant.SHOW_UPDATE_VERSION);
				in.putExtra(Constant.VERSION_INFO, vInfo);
				WarmApplication.applicationContext.sendBroadcast(in);
			} else {
				// Requests run on worker threads, so the toast is shown from the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(WarmApplication.applicationContext, "当前APP版本过低无法使用此功能!请您尝试更新后重试!", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			// Nulling the result means callers cannot tell a 999 reply apart from other null
			// returns.
			result = null;
		}
		return result;
	}

	/**
	 * Picks the builder from the URL scheme prefix, connects, then writes the body using
	 * String.getBytes() with the platform default charset. With a null jsonVal no body is written,
	 * and the request goes out when the caller reads the response code.
	 */
	private static HttpURLConnection sendPost(String url, String jsonVal) throws IOException {
		URL u = new URL(url);

		HttpURLConnection postConnection = null;
		if (url.startsWith("http://")) {
			postConnection = createPostConn(u);
		} else if (url.startsWith("https://")) {
			postConnection = createPostConnHttps(u);
		}
		postConnection.connect();
		if (jsonVal != null) {
			OutputStream os = postConnection.getOutputStream();
			os.write(jsonVal.getBytes());
			os.flush();
			os.close();
		}

		return postConnection;
	}

	/**
	 * A stored thirdId means a third-party account, so login gets that id and a null password.
	 * Otherwise the saved username and password are used.
	 */
	public static void reLogin() {
		WLOG.d("RES 401:" + "reLogin");
		// 调用自动登录功能
		if (StringUtils.isNotNull(FileUtils.getMessage(WarmApplication.spf1, Constant.thirdId))) {// 第三方登录
			WarmApplication.webInterface
					.login(FileUtils.getMessage(WarmApplication.spf1, Constant.thirdId), null);
		} else {// 普通登录
			String account = FileUtils.getMessage(WarmApplication.spf1, Constant.mUsername);
			String password = FileUtils.getMessage(WarmApplication.spf1, Constant.mPassword);
			WarmApplication.webInterface.login(account, password);
		}
	}

	/**
	 * Only configures the connection; sendPost calls connect, so every request property must be
	 * set here first.
	 */
	private static HttpURLConnection createPostConn(URL u) throws IOException, ProtocolException {
		HttpURLConnection postConnection;
		postConnection = (HttpURLConnection) u.openConnection();
		// 设置连接超时时间
		postConnection.setConnectTimeout(connectionOutTime);
		// 设置读取数据超时时间
		postConnection.setReadTimeout(connectionOutTime);

		postConnection.setDoOutput(true);
		postConnection.setDoInput(true);
		postConnection.setRequestMethod("POST");

		postConnection.setRequestProperty("Content-type", "application/json;charset=utf-8");
		// User-Agent combines the app version name with the Android release, device model and
		// incremental build number.
		String warmAgent = "WarmHeart/" + SystemUtils.getAppVersionName() + " (Liunx;U;Android "
				+ Build.VERSION.RELEASE + ";" + Build.MODEL + " Build/" + Build.VERSION.INCREMENTAL + ")";
		String requestHeaderWarmAgent = SystemUtils.getRequestHeaderWarmAgent();
		postConnection.setRequestProperty("User-Agent", warmAgent);
		postConnection.setRequestProperty("Warm-User-Agent", requestHeaderWarmAgent);
		postConnection.setUseCaches(false);
		postConnection.setInstanceFollowRedirects(true);
		// The Cookie value is whatever token is stored when the connection is built, which is how
		// a token saved by reLogin reaches the retry.
		postConnection.addRequestProperty("Cookie", FileUtils.getMessage(WarmApplication.spf1, Constant.token));
		return postConnection;
	}

	/**
	 * Same timeouts and headers as the POST builder, but without output enabled, because a GET
	 * sends no body.
	 */
	private static HttpURLConnection createGetConnection(URL url) throws IOException, ProtocolException {
		HttpURLConnection postConnection;
		postConnection = (HttpURLConnection) url.openConnection();
		// 设置连接超时时间
		postConnection.setConnectTimeout(connectionOutTime);
		// 设置读取数据超时时间
		postConnection.setReadTimeout(connectionOutTime);
		postConnection.setRequestMethod("GET");
		postConnection.setDoInput(true);
		postConnection.setRequestProperty("Content-type", "application/json;charset=utf-8");
		String warmAgent = "WarmHeart/" + SystemUtils.getAppVersionName() + " (Liunx;U;Android "
				+ Build.VERSION.RELEASE + ";" + Build.MODEL + " Build/" + Build.VERSION.INCREMENTAL + ")";
		String requestHeaderWarmAgent = SystemUtils.getRequestHeaderWarmAgent();
		postConnection.setRequestProperty("User-Agent", warmAgent);
		postConnection.setRequestProperty("Warm-User-Agent", requestHeaderWarmAgent);
		postConnection.addRequestProperty("Cookie", FileUtils.getMessage(WarmApplication.spf1, Constant.token));
		postConnection.setUseCaches(false);
		postConnection.setInstanceFollowRedirects(true);
		return postConnection;
	}

	private static HttpsURLConnection createPostConnHttps(URL u) throws IOException, ProtocolException {
		HttpsURLConnection postConnection;
		HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
		// checkHttps installs the certificate checking and hostname verifier before any request
		// property is set.
		postConnection = checkHttps(conn);
		// 设置连接超时时间
		postConnection.setConnectTimeout(connectionOutTime);
		// 设置读取数据超时时间
		postConnection.setReadTimeout(connectionOutTime);

		postConnection.setDoOutput(true);
		postConnection.setDoInput(true);
		postConnection.setRequestMethod("POST");

		postConnection.setRequestProperty("Content-type", "application/json;charset=utf-8");
		String warmAgent = "WarmHeart/" + SystemUtils.getAppVersionName() + " (Liunx;U;Android "
				+ Build.VERSION.RELEASE + ";" + Build.MODEL + " Build/" + Build.VERSION.INCREMENTAL + ")";
		String requestHeaderWarmAgent = SystemUtils.getRequestHeaderWarmAgent();
		postConnection.setRequestProperty("User-Agent", warmAgent);
		postConnection.setRequestProperty("Warm-User-Agent", requestHeaderWarmAgent);
		postConnection.setUseCaches(false);
		postConnection.setInstanceFollowRedirects(true);
		postConnection.addRequestProperty("Cookie", FileUtils.getMessage(WarmApplication.spf1, Constant.token));
		return postConnection;
	}

	private static HttpURLConnection createGetConnectionHttps(URL url) throws IOException, ProtocolException {
		HttpsURLConnection postConnection;
		HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
		// Gives GET requests the same HTTPS trust setup as POST requests.
		postConnection = checkHttps(conn);
		// 设置连接超时时间
		postConnection.setConnectTimeout(connectionOutTime);
		// 设置读取数据超时时间
		postConnection.setReadTimeout(connectionOutTime);

		postConnection.setRequestMethod("GET");
		postConnection.setDoInput(true);
		postConnection.setRequestProperty("Content-type", "application/json;charset=utf-8");
		String warmAgent = "WarmHeart/" + SystemUtils.getAppVersionName() + " (Liunx;U;Android "
				+ Build.VERSION.RELEASE + ";" + Build.MODEL + " Build/" + Build.VERSION.INCREMENTAL + ")";
		String requestHeaderWarmAgent = SystemUtils.getRequestHeaderWarmAgent();
		postConnection.setRequestProperty("User-Agent", warmAgent);
		postConnection.setRequestProperty("Warm-User-Agent", requestHeaderWarmAgent);
		postConnection.addRequestProperty("Cookie", FileUtils.getMessage(WarmApplication.spf1, Constant.token));
		postConnection.setUseCaches(false);
		postConnection.setInstanceFollowRedirects(true);
		return postConnection;
	}

	@SuppressWarnings("resource")
	public static HttpResponse getMessage(String url, String jsonVal) {

		// Stays null if sendGet or connect throws before a connection exists, and noSupportVer
		// then returns that null.
		HttpResponse result = null;
		HttpURLConnection postConnection = null;
		try {
			postConnection = sendGet(url, jsonVal);
			// sendGet only builds the connection, so connect is called here and again after a
			// retry.
			postConnection.connect();
			result = new HttpResponse();
			// 获取返回码
			result.code = postConnection.getResponseCode();
			if (result.code == 401) {// session过期
				reLogin();
				// 登录成功再发送一次
				postConnection = sendGet(url, jsonVal);
				postConnection.connect();
				result.code = postConnection.getResponseCode();
			}
			if (result.code == 200) {// ok
				result.body = inputStreamToString(postConnection.getInputStream());
			} else {
				result.body = inputStreamToString(postConnection.getErrorStream());
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (postConnection != null) {
				try {
					// A fresh HttpResponse is needed here because the exception may have happened
					// before result was created.
					result = new HttpResponse();
					result.code = postConnection.getResponseCode();
					if (result.code == 401) {// session过期
						reLogin();
						// 登录成功再发送一次
						postConnection = sendGet(url, jsonVal);
						postConnection.connect();
						result.code = postConnection.getResponseCode();
					}
					if (result.code == 200) {// ok
						result.body = inputStreamToString(postConnection.getInputStream());
					} else {
						result.body = inputStreamToString(postConnection.getErrorStream());
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		} finally {
			if (postConnection != null) {
				postConnection.disconnect();
			}
		}

		return noSupportVer(result);
	}

	private static HttpURLConnection sendGet(String url, String jsonVal) throws IOException {
		URL u = new URL(url);

		HttpURLConnection getConnection = null;
		if (url.startsWith("http://")) {
			getConnection = createGetConnection(u);
		} else {
			getConnection = createGetConnectionHttps(u);
		}

		return getConnection;
	}

	/**
	 * Decodes the stream as UTF-8 and joins its lines without separators, so "a\nb" becomes "ab".
	 * A null stream, such as an empty error stream, gives "".
	 */
	private static String inputStreamToString(InputStream input) throws IOException {
		StringBuilder str = new StringBuilder();
		if (input != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line);
			}
		}
		return str.toString();
	}

	private static void showlog(String text) {
		Log.d(WebClient.class.getSimpleName(), text);
	}

	/**
	 * 从输入流中读取全部数据,并以字节数组返回
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, len);
		}
		outputStream.close();
		inStream.close();
		return outputStream.toByteArray();
	}

	// 设置https信任
	public static HttpsURLConnection checkHttps(HttpsURLConnection conn) {
		SSLContext sc;
		try {
			// 系统默认的证书信任管理器
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trusted certificates. The
			// first X509TrustManager found is kept for the final chain check.
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager manager : tmf.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
			final X509TrustManager systemTrustManager = found;
			// 校验证书有效期,并交由系统校验证书链的manager
			TrustManager[] tm = { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {

				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					// When HttpsHelper.checkHttpsClient() is true, an empty or null chain is
					// rejected and each certificate's validity dates are checked against the
					// current time, rethrowing expired or not-yet-valid errors.
					if (HttpsHelper.checkHttpsClient()) {
						if (chain == null || chain.length == 0) {
							WLOG.d("服务器X509验证失败!");
							throw new IllegalArgumentException("服务器X509验证失败!");
						}
						for (X509Certificate cert : chain) {
							try {
								cert.checkValidity();
							} catch (CertificateExpiredException | CertificateNotYetValidException e) {
								WLOG.d("证书验证出错:" + e.getMessage());
								throw e;
							}

						}
					}
					// The system chain check runs whether or not the date checks were enabled, and
					// a missing system manager makes every handshake fail.
					if (systemTrustManager == null) {
						throw new CertificateException("no system trust manager");
					}
					systemTrustManager.checkServerTrusted(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
			// The context uses the wrapped trust manager, and its socket factory replaces the
			// connection's default one.
			sc = SSLContext.getInstance("TLS");
			sc.init(null, tm, null);
			conn.setSSLSocketFactory(sc.getSocketFactory());
			conn.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			// This call replaces the verifier set on the line above, so hostnames are checked by
			// the platform default verifier.
			conn.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		} catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * 下载文件: 先在目录下生成空的 .lo 临时文件,<br/>
	 * 用inputstream读取数据,并用fileoutstream写入到临时文件,<br/>
	 * 完成后重命名为目标文件名.
	 * 
	 * @param url
	 *            :从此网址获取文件
	 * @param path
	 *            :存放文件目录
	 * @param fileName
	 *            :文件名
	 */
	public static void downLoadFile(String url, String path, String fileName) {
		// The path is joined to the file name directly, so it must end with a separator. For
		// example, "/sdcard/app/" and "a.apk" give the temporary file "/sdcard/app/a.apk.lo".
		String temp = fileName + ".lo";
		String tempPath = path + temp;

		File downloadDirectory = new File(path);// 下载目录
		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdirs();
		}
		// 创建临时文件
		File f = new File(tempPath);
		// 创建前先删除,下载完成后再重命名
		if (f.exists()) {
			// Removes any temporary file left from an earlier download so the new copy starts
			// empty.
			f.delete();
		}
		// 下载
		try {
			URL url2 = new URL(url);
			// A plain connection with no timeouts, custom headers or token cookie.
			URLConnection uc = url2.openConnection();
			// 文件大小
			uc.getContentLength();
			// 准备好读取流
			InputStream is = uc.getInputStream();
			// 字节数组
			byte[] buf = new byte[1024];
			// 定义文件输出流
			OutputStream os = null;
			// 获取执行读入字节数
			int length = 0;
			// Copies the reply in 1024-byte chunks into the temporary file.
			os = new FileOutputStream(tempPath);
			while ((length = is.read(buf)) != -1) {
				os.write(buf, 0, length);
			}
			os.close();
			is.close();
			// 下载完成后重命名
			FileUtils.renameFile(path, temp, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
