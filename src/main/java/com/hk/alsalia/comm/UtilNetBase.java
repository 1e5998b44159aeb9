package com.hk.alsalia.comm;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * POST of a JSON text to the server, answer read as UTF-8 text.
 */
public class UtilNetBase {

	static int timeoutConnection = 10000;
	/**
	 * Read timeout in milliseconds; UtilNet.setReadDataOutTime changes it for every later request.
	 */
	static int timeoutSocketLong = 30000;

	/**
	 * A new client per request, with the timeouts as they are now. Static, so
	 * UtilNetBaseQuick.getHttpClient hides it rather than overriding it.
	 */
	static DefaultHttpClient getHttpClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocketLong);

		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Sends json as the body ("application/json", UTF-8) and returns the answer body. An HTTP
	 * status other than 200 comes back as an IsOK=false JSON with the status in Msg. Network
	 * failures (timeouts, no route) are thrown; the UtilNet callers turn them into the same
	 * error JSON.
	 */
	public static String post(String url, String json) throws Exception {
		DefaultHttpClient client = getHttpClient();
		try {
			HttpPost request = new HttpPost(url);
			// 设置头文件
			request.setHeader("charset", "UTF-8");
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-Type", "application/json; charset=utf-8");

			StringEntity se = new StringEntity(json, "UTF-8");
			se.setContentType("application/json; charset=utf-8");
			request.setEntity(se);

			HttpResponse response = client.execute(request);
			int state = response.getStatusLine().getStatusCode();
			String result = "";
			if (response.getEntity() != null) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}

			// 状态200以外的处理
			if (state != 200) {
				System.out.println("post failed(" + state + "):" + url + "\n" + result);
				String msg;
				if (state == 500) {
					msg = "操作失败(500):" + result.replaceAll("\"", "");
				} else {
					msg = "发生未知错误(700):" + state;
				}
				return UtilNet.createErrorObj(msg).toString();
			}
			return result;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
