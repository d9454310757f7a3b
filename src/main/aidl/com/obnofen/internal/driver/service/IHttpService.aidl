package com.obnofen.internal.driver.service;

import com.obnofen.internal.mapcore.KHttpData;

/**
 * Binder interface of HttpService: post starts a request, close cancels it.
 */
interface IHttpService {
	void post(in KHttpData d_http);
	void close(in KHttpData d_http);
}
