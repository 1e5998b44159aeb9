/*
 * Subclass of UtilNetBase whose HTTP clients use an 8000 ms connect timeout and a 10000 ms read
 * timeout.
 */
package com.hk.alsalia.comm;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UtilNetBaseQuick extends UtilNetBase {

	private static HttpParams httpParameters;
	private static int timeoutConnection = 8000;
	private static int timeoutSocket = 10000;
	protected static DefaultHttpClient getHttpClient() {
		// The parameters are built on the first call and then shared by every client created
		// afterwards, so later changes to the timeout fields have no effect.
		if (httpParameters == null){
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			System.out
					.println("timeoutConnection:" + timeoutConnection + "  timeoutSocket:" + timeoutSocket);
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		return httpClient;
	}
}
