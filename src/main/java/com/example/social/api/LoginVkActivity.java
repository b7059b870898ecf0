package com.example.social.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.prilavex.trendsbrands.R;
import ru.prilavex.trendsbrands.utils.Account;

/**
 * VK's sign-in page in a WebView. Its redirect carries the token and the user id, which are
 * stored in Account; the result is RESULT_OK then, RESULT_CANCELED on an error or back. The
 * addresses are the system properties vk.oauth.url and vk.redirect.url, VK's own by default.
 */
public class LoginVkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String redirectUrl = System.getProperty("vk.redirect.url", "https://oauth.vk.com/blank.html");
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith(redirectUrl)) {
					onRedirect(Uri.parse(url.replace('#', '?')));
				}
			}
		});
		setResult(RESULT_CANCELED);
		webView.loadUrl(System.getProperty("vk.oauth.url", "https://oauth.vk.com/authorize") + "?client_id="
				+ getString(R.string.key_vk) + "&display=mobile&scope=friends,wall,photos,messages&response_type=token"
				+ "&v=" + VkApi.API_VERSION + "&redirect_uri=" + Uri.encode(redirectUrl));
	}

	private void onRedirect(Uri answer) {
		String token = answer.getQueryParameter("access_token");
		String userId = answer.getQueryParameter("user_id");
		if (token != null && userId != null) {
			Account.getInstance(this);
			Account.setVkAccount(token, userId);
			setResult(RESULT_OK);
		}
		finish();
	}
}
