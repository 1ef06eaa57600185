/*
 * Checks which failing HTTP statuses are reported to the server. A local HttpServer answers each
 * request with the status named in its path. request makes a JSON request through
 * WeltarenServer.doGetJSON and waits for its error. It then waits for one more request so the
 * report made for the failure has finished. The test finally searches StandIn.reports() for each
 * calling URL.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

	/**
	 * Answers /<status>/... with that status and an empty JSON body.
	 */
	private HttpServer mServer;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which request reads back.
		mServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The first path segment is the status, so /404/abc is answered with 404.
				int status = Integer.parseInt(exchange.getRequestURI().getPath().split("/")[1]);
				// -1 tells HttpServer that no body follows, which is used for 204; other statuses
				// declare the two bytes of {}.
				exchange.sendResponseHeaders(status, status == 204 ? -1 : 2);
				exchange.getResponseBody().write("{}".getBytes("UTF-8"));
				exchange.close();
			}
		});
		mServer.start();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void unexpectedStatusesAreReportedWithTheirCodeAndCallingUrl() throws Exception {
		Activity host = StandIn.initialisedHost(StandIn.APP_ID);
		String reported404 = request(host, 404);
		String reported204 = request(host, 204);
		String notReported500 = request(host, 500);
		String notReported300 = request(host, 300);

		String reports = StandIn.reports();
		// 404 and 204 are reported with the error code and the encoded calling URL; 500 and 300
		// are not reported at all. Each URL holds its own UUID, so a match can only come from that
		// request.
		assertEquals(true, reports.contains("/TAS/v1/report/response?errorCode=404&callingUrl=" + Uri.encode(reported404)));
		assertEquals(true, reports.contains("errorCode=204&callingUrl=" + Uri.encode(reported204)));
		assertEquals(false, reports.contains(Uri.encode(notReported500)));
		assertEquals(false, reports.contains(Uri.encode(notReported300)));
	}

	/**
	 * Asks for JSON that the server answers with status, then waits until the last report is in.
	 */
	private String request(Activity host, int status) throws Exception {
		final String url = "http://localhost:" + mServer.getAddress().getPort() + "/" + status + "/" + UUID.randomUUID();
		// An array lets the anonymous listener set the failure that the waiting code reads.
		final Exception[] failure = new Exception[1];
		WeltarenServer.doGetJSON(host, url, new WeltarenServer.JSONTaskFinishedListener() {
			@Override
			public void finishedLoadingJSON(JSONObject json) {
			}

			@Override
			public void error(Exception exception) {
				failure[0] = exception;
			}
		});
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failure[0] != null;
			}
		});
		// Every status used here ends in error, with the message CONNECTION_ERROR followed by the
		// status.
		assertEquals("CONNECTION_ERROR " + status, failure[0].getMessage());
		// The report is a request of its own; one more empty request lets it finish first.
		final boolean[] done = new boolean[1];
		WeltarenServer.doGet(host, "https://api.offers-sdk.example/reports", new WeltarenServer.GETTaskFinishedListener() {
			@Override
			public void finishedLoading(String data) {
				done[0] = true;
			}

			@Override
			public void error(Exception exception) {
				done[0] = true;
			}
		});
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
		return url;
	}
}
