/*
 * Shows the map module's web page in a WebView and signs the user in automatically when a login
 * and password are stored. On a fresh start, onActivityCreated clears web storage and cookies and
 * reads the page and token URLs from preferences. It then either loads the page directly or posts
 * the credentials to the token endpoint in a background task. That task reshapes the JSON reply
 * into the static jsLocalStorageItemData and loads the page. When loading of that exact URL
 * reaches MIN_PERCENT_PAGE_LOAD, the chrome client writes the data into the page's localStorage
 * and reloads it. isFirstOpen limits this to once, and accepting an SSL warning suppresses it.
 */
package com.solroren.sw.supervisor.map;

import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MapModuleFragment extends Fragment {
	private static final String TAG = "MapModuleFragment";

	/**
	 * Set in onActivityCreated and read by the nested clients and the login task; being static,
	 * the value outlives any one fragment instance.
	 */
	public static String serviceUrl;

	public static String serviceUrlTokenApi;
	/**
	 * Appended to the token API preference with no separator, so the stored preference must
	 * already end with whatever precedes "token" in the endpoint path.
	 */
	public static final String serviceUrlTokenApiPath = "token";

	public static final String jsLocalStorageItemKey = "ls.authorizationData";
	/**
	 * Stays null until a login attempt finishes. A failed request or an unparsable reply leaves it
	 * null, which blocks the localStorage injection.
	 */
	public static String jsLocalStorageItemData;

	/**
	 * Смещение загрузки страницы
	 */
	public static final int MIN_PERCENT_PAGE_LOAD = 15;

	private View rootView;
	public WebView mWebView;

	/**
	 * Флаг первого открытия модуля карт
	 */
	public boolean isFirstOpen = true;

	/**
	 * Пользователь продолжил загрузку, несмотря на ошибку сертификата
	 */
	private boolean mSslErrorAccepted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//
		// Экземпляр фрагмента сохраняется при изменении конфигурации
		//
		setRetainInstance(true);

		Logger.log(Event.WebMapsModule, Activity.Create);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.svm_map_module, container, false);

		//
		// Заголовок вкладки
		//
		final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		// The cast requires the host to be an AppCompatActivity that has a support action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(R.string.svm_navigation_maps_module);

		mWebView = rootView.findViewById(R.id.svm_map_webView);

		//
		// Настройки для модуля карт
		//
		WebSettings webSettings = mWebView.getSettings();

		//
		// Включаем JavaScript
		//
		webSettings.setJavaScriptEnabled(true);

		//
		// Сделать так, чтобы веб вьюха
		// маштабировала контент, как это происходит в обычном браузере
		//
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		//
		// Скроллбар поверх контента, с затуханием
		//
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);

		//
		// Включаем маштабирование
		//
		webSettings.setBuiltInZoomControls(true);

		//
		// Разрешаем доступ к файлам
		//
		webSettings.setAllowFileAccess(true);

		//
		// Разрешить JS вызовы window.open()
		//
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// A WebView's localStorage works only with DOM storage enabled, so the token injection in
		// MapsModuleWebChromeClient depends on this setting.
		webSettings.setDomStorageEnabled(true);

        //
        // Отключить кэширование
        //
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //
        // Устанавливаем клиента для отображения хода загрузки страницы в браузере
        //
        final ProgressBar progressBar = rootView.findViewById(R.id.svm_map_progressBar);
		mWebView.setWebChromeClient(new MapsModuleWebChromeClient(progressBar));

		//
		// Разрешаем открывать страницы в рамках веб вьюхи
		//
		mWebView.setWebViewClient(new MapsModuleWebViewClient());

		//
		// Вешаем событие нажатия на кнопку "Назад" для переходов между страницами
		//
		mWebView.requestFocus(View.FOCUS_DOWN);
		// Only the key-up of Back is consumed; the key-down returns false and passes on. When
		// history is empty, Back finishes the activity; onPageFinished empties it on the reports
		// and login pages.
		mWebView.setOnKeyListener((v, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    getActivity().finish();
                }
                return true;
            }
            return false;
        });

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		SalesWorksTracker.getInstance().activityStart(TAG);

		Logger.log(Event.WebMapsModule, Activity.Open);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A saved state means the page is being restored, so storage, cookies and login are left
		// untouched.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			//
			// Очищаем веб-хранилище
			//
			WebStorage.getInstance().deleteAllData();

			serviceUrl = Preferences.getObj().MAP_MODULE_WEB_URL.get();
			serviceUrlTokenApi = Preferences.getObj().MAP_MODULE_TOKEN_API.get() + serviceUrlTokenApiPath;

			// удаляем старые cookie
			if (Build.VERSION.SDK_INT >= 21) {
				// removeAllCookies exists from API 21 and is given no callback; older versions use
				// removeAllCookie.
				CookieManager.getInstance().removeAllCookies(null);
			} else {
				CookieManager.getInstance().removeAllCookie();
			}

			//
			// Выполняем авторизацию
			//
			final String[] userLoginData = getLoginData();

			// Index 0 is the login and index 1 the password, the order getLoginData returns and
			// doInBackground reads.
			if (TextUtils.isEmpty(userLoginData[0]) || TextUtils.isEmpty(userLoginData[1])) {
				//
				// Нет логина/пароля,
				// загружаем страницу модуля карт без авторизации
				//
				mWebView.loadUrl(serviceUrl);
			} else {
				// The page load waits for onPostExecute, so the login reply is stored before the
				// chrome client checks for it.
				new HttpUrlConnectionLoginData().execute(userLoginData);
			}
		}
	}

	public class HttpUrlConnectionLoginData extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * In milliseconds, used for both the connect and the read timeout.
		 */
		private int TIME_OUT = 15000;

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			StringBuffer buffer = new StringBuffer("");

			BufferedWriter writer;
			BufferedReader reader = null;
			URL url;
			HttpURLConnection urlConnection = null;
			InputStream inputStream;
			OutputStream outputStream;
			String line;
			try {
				url = new URL(serviceUrlTokenApi);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setConnectTimeout(TIME_OUT);
				urlConnection.setReadTimeout(TIME_OUT);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);

				List<NameValuePair> formParams = new ArrayList<>();
				formParams.add(new BasicNameValuePair("username", username));
				// The password is Base64-encoded from its bytes in the platform default charset.
				// The DEFAULT flag ends the output with a newline, which URLEncoder then encodes
				// like any other character.
				formParams.add(new BasicNameValuePair("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT)));
				formParams.add(new BasicNameValuePair("grant_type", "password"));
				formParams.add(new BasicNameValuePair("client_id", "ngAuthApp"));

				outputStream = urlConnection.getOutputStream();
				writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				writer.write(getQuery(formParams));
				writer.flush();
				writer.close();
				outputStream.close();

				urlConnection.connect();

				inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			try {
				return parseJson(buffer.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			jsLocalStorageItemData = result;

			//
			// Загружаем страницу модуля карт с авторизации
			//
			mWebView.loadUrl(MapModuleFragment.serviceUrl);
		}

		/**
		 * For username "a b", the body starts "username=a+b&password=", since URLEncoder turns
		 * spaces into '+' and '&' goes only between pairs.
		 */
		private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			for (NameValuePair pair : params) {
				if (first)
					first = false;
				else
					result.append("&");
				result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			return result.toString();
		}

		/**
		 * Преобразование данных авторизации к виду
		 * пригодному для записи в LS (local storage) JS
		 * <p/>
		 * Данные авторизации необходимые для загрузки:
		 * token, username, refreshToken, useRefreshTokens
		 */
		private String parseJson(String jsonString) throws JSONException {
			// A reply with access_token "t" and userName "u" yields an object with token "t",
			// username "u" and useRefreshTokens true. Absent keys are left out, and a body that is
			// not a JSON object throws JSONException.
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONObject jo = new JSONObject();

			if (jsonObject.has("access_token")) {
				jo.put("token", jsonObject.get("access_token"));
			}

			if (jsonObject.has("userName")) {
				jo.put("username", jsonObject.get("userName"));
			}

			if (jsonObject.has("refresh_token")) {
				jo.put("refreshToken", jsonObject.get("refresh_token"));
			}

			jo.put("useRefreshTokens", true);

			return jo.toString();
		}
	}

    /**
	 * Обработчик событий браузера
	 */
	private class MapsModuleWebChromeClient extends WebChromeClient {

		private final ProgressBar mProgressBar;

        public MapsModuleWebChromeClient(ProgressBar progressBar) {
			mProgressBar = progressBar;
		}

		/**
		 * The condition is checked on every progress callback. isFirstOpen is what stops a second
		 * injection when the reload started by the injection reaches the threshold again.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			//
			// Установка прогресса в прогресс бар
			//
            mProgressBar.setProgress(newProgress);
            mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);

			//
			// Добавление в local storage JS токена авторизации и
			// загрузки страницы после авторизации
			//
			if (MapModuleFragment.this.isFirstOpen
					&& !MapModuleFragment.this.mSslErrorAccepted
					&& view.getUrl().equals(MapModuleFragment.serviceUrl)
					&& MapModuleFragment.jsLocalStorageItemData != null
					&& newProgress >= MapModuleFragment.MIN_PERCENT_PAGE_LOAD) {
				injectDataToJSLocalStorage(view);
				MapModuleFragment.this.isFirstOpen = false;
			}
		}

        /**
         * Добавление данных авторизации
         * в local storage JS для
         * автоматической авторизации
         */
        private void injectDataToJSLocalStorage(WebView view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The JSON is wrapped in single quotes inside the script. evaluateJavascript
                // exists from KitKat; older versions run the same script as a javascript: URL. The
                // page is then reloaded so it starts with the data already in storage.
                view.evaluateJavascript(
                        "localStorage.setItem('" + MapModuleFragment.jsLocalStorageItemKey + "','" + MapModuleFragment.jsLocalStorageItemData + "');",
                        null);
            } else {
                view.loadUrl("javascript:localStorage.setItem('" + MapModuleFragment.jsLocalStorageItemKey + "'," + "'" + MapModuleFragment.jsLocalStorageItemData + "');");
            }
            view.loadUrl(MapModuleFragment.serviceUrl);
        }
	}

	/**
	 * Генерация событий для WebView
	 * при работе с веб страницами
	 */
	private class MapsModuleWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			//
			// Очищаем стек переходов
			// на страницах отчетов и входа
			//
			if (url.endsWith("/reports") || url.endsWith("/login")) {
				view.clearHistory();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			//
			// Просто загружаем страницу
			// в рамках веб вьюхи,
			// когда пользователь перешел
			// на другую страницу
			//
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			// The SSL handler waits until the user picks a button. Continue also sets
			// mSslErrorAccepted, which turns off token injection for the rest of this fragment's
			// life.
			final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setMessage(R.string.svm_web_report_ssl_error);
            builder.setPositiveButton(R.string.label_continue, (dialog, which) -> {
                MapModuleFragment.this.mSslErrorAccepted = true;
                handler.proceed();
            });
            builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> handler.cancel());
			builder.create().show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		//
		// Сохраняем состояние веб вьюхи (чтобы что-то было после поворота экрана и т.п.)
		//
		mWebView.saveState(outState);
	}

	//
	// Логин и пароль пользователя модуля карт из настроек
	//
	private static String[] getLoginData() {
		// Login first, then password. If either is empty, onActivityCreated loads the page without
		// signing in.
		return new String[]{
				UserPrefs.getObj().MAPS_MODULE_USER_LOGIN.get(),
				UserPrefs.getObj().MAPS_MODULE_USER_PASSWORD.get()
		};
	}
}
