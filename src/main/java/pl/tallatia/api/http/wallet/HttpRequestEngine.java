package pl.tallatia.api.http.wallet;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Plain HTTP calls to the files manager at {@link HttpEngine#URL_HOST}.
 */
public class HttpRequestEngine {

	/**
	 * Not used by the calls in this class.
	 */
	public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

	/**
	 * A request body that sends what the stream holds.
	 */
	public static RequestBody create(final MediaType mediaType, final InputStream inputStream) {
		// The stream is closed after the first write, so one body can be sent only once.
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Source source = Okio.source(inputStream);
				try {
					sink.writeAll(source);
				} finally {
					source.close();
				}
			}
		};
	}

	/**
	 * POSTs the body to URL_HOST + path and returns the answer's body.
	 */
	public static String postData(String path, RequestBody body) throws IOException {
		// A new client for every call, with 20-second connect and read timeouts.
		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(20, TimeUnit.SECONDS);
		client.setReadTimeout(20, TimeUnit.SECONDS);

		Request request = new Request.Builder()
				.url(HttpEngine.URL_HOST + path)
				.post(body)
				.build();
		// Blocks the calling thread, so this must not run on the main thread.
		Response response = client.newCall(request).execute();
		// The whole answer body is returned whatever the HTTP status; a failed status throws
		// nothing.
		return response.body().string();
	}
}
