/*
 * Sets a User-Agent request header on each connection that HurlStack creates, using the agent
 * string given to the constructor.
 */
package jp.melrovio.logica.media.util;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.melrovio.logica.net.volley.HurlStack;

public class UserAgentHttpConnection extends HurlStack {
  private String userAgent = null;

  public UserAgentHttpConnection(Context context, String userAgent) {
    this.userAgent = userAgent;
  }

  @Override
  protected HttpURLConnection createConnection(URL url) throws IOException {
    HttpURLConnection c = super.createConnection(url);
    // With a null agent, the connection is returned exactly as the superclass built it.
    if (userAgent != null) {
      c.setRequestProperty("User-Agent", userAgent);
    }
    return c;
  }
}
