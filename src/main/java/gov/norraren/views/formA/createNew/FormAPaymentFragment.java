package gov.norraren.views.formA.createNew;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.data.server.DoFormASubmit;
import gov.norraren.utils.LocaleHelper;
import gov.norraren.views.formA.FormAReqHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FormAPaymentFragment extends Fragment {
	/**
	 * 900,000 ms, so the countdown takes 900 one-second ticks before it reaches zero.
	 */
	public static final long TIMEOUT = 1000 * 60 * 15; // 15 mins
	public static final long INTERVAL = 1000; // count per sec

	public Timer timer;
	public long remainingMillis; // milliseconds
	public String timeoutTitle = "";
	public boolean isPaymentScreen = true;

	public WebView webView;
	public Activity activity;

	// params
	public String bankCode;
	public String email;

	public PopupWebChromeClient popWebChromeClient;
	public static final String TAG = "FPXwebview";

	private static final String PAYMENT_HOST_URL = "https://secure.payments.example/";

	// whether the page currently shown in the web view comes from the payment host
	private volatile boolean paymentHostPage = false;

	public void closeChildWindow() {
		if (popWebChromeClient != null)
			popWebChromeClient.closeWindow();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The host's save, lock and discard actions do not apply on the payment screen. The menu
		// is also handed to the popup client.
		menu.findItem(R.id.menu_save).setVisible(false);
		menu.findItem(R.id.menu_lock).setVisible(false);
		menu.findItem(R.id.menu_discard).setVisible(false);
		if (popWebChromeClient != null)
			popWebChromeClient.setMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_win_close:
				closeChildWindow();
				return true;
		}
		return false;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payment, container, false);

		activity = requireActivity();
		isPaymentScreen = true;
		LocaleHelper.onAttach(requireActivity());

		// set fragment view name instead of activity
		requireActivity().setTitle(R.string.title_payment);

		final ProgressBar progressBar = view.findViewById(R.id.progressBar);
		progressBar.setMax(100);

		timeoutTitle = App.getResString(R.string.title_timeout) + " ";

		final RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayoutFull);

		// Read from static fields of FPXPaymentFragment, so those must be set before this view is
		// created.
		bankCode = FPXPaymentFragment.tempBankCode;
		email = FPXPaymentFragment.tempEmail;
		final String bankType = FPXPaymentFragment.tempBankType;

		webView = view.findViewById(R.id.webViewPay);

		CookieManager.getInstance().setAcceptCookie(true);
		WebViewClient client = new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(100);

				view.scrollTo(0, 0);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);

				// content printed by a payment host page keeps its standing
				paymentHostPage = url != null
						&& (url.startsWith(PAYMENT_HOST_URL) || (paymentHostPage && url.startsWith("data:")));

				super.onPageStarted(view, url, favicon);

				// start the countdown once the payment host is reached
				if (url.startsWith(PAYMENT_HOST_URL))
					startTimer();

			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@TargetApi(android.os.Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
			}

			@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			}

		};
		webView.setWebViewClient(client);

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press suppresses the web view's selection and context menu.
				return true;
			}
		});
		webView.setLongClickable(false);
		webView.setHapticFeedbackEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page script may open windows. These go to the chrome client set below.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);

		popWebChromeClient = new PopupWebChromeClient(this, relativeLayout, progressBar);
		webView.setWebChromeClient(popWebChromeClient);

		//Inject and create an DisplayInterface
		webView.addJavascriptInterface(new FormAPaymentJavaScriptInterface(getParentFragment()) {
			// The override needs its own annotation to be callable from script. Calls are
			// forwarded to the parent fragment only while paymentHostPage is true.
			@JavascriptInterface
			@Override
			public void acknowledgment(String resultJson) {
				if (paymentHostPage)
					super.acknowledgment(resultJson);
			}
		}, "displayInterface");
		// add droid instance
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "droid");

		// enable HTML5 storage features where the platform still offers them
		try {
			// A method lookup that fails throws into the empty catch and skips the calls after it.
			WebSettings.class.getMethod("setDomStorageEnabled", boolean.class).invoke(webSettings, true);
			WebSettings.class.getMethod("setDatabaseEnabled", boolean.class).invoke(webSettings, true);
			WebSettings.class.getMethod("setAppCacheEnabled", boolean.class).invoke(webSettings, true);
		} catch (Exception ignored) {
		}

		try {
			JSONObject req = (new FormAReqHelper()).buildReqJson();
			req.put("bcd", bankCode);
			req.put("eml", email);
			req.put("fbt", bankType);

			JsonResponseListener listener = new JsonResponseListener() {
				@Override
				public void onGoodJsonResponse(JSONObject jsonObject) {

					String statusCode = jsonObject.optString("sta", "");
					// "0000" is the only success status. The cid must be stored before
					// loadWebview, which reads it back.
					if (statusCode.equals("0000")) {
						FormAStep1InfoFragment.formA.id = jsonObject.optLong("cid");
						loadWebview();
					} else {
						doErrorHandler();
					}

				}

				@Override
				public void onErrorResponse(String error) {
					doErrorHandler();
				}
			};
			//post request and read response
			DoFormASubmit task = new DoFormASubmit(req, listener);
			task.start();
		} catch (Exception e) {
			// Any failure while building or starting the request goes to the error page.
			doErrorHandler();
		}

		return view;
	}

	/**
	 * Posts the redirect request into the web view.
	 * bankCode and email must be set before calling.
	 */
	private void loadWebview() {
		try {

			final JSONObject req = new JSONObject();
			req.put("and", App.getVersion());
			req.put("tok", AuthenticationController.getToken());
			req.put("cid", FormAStep1InfoFragment.formA.id);
			req.put("lan", App.language);
			req.put("bcd", bankCode);
			req.put("eml", email);
			req.put("avr", 2.1);

			// Form body with a single field, e.g. json=%7B%22and%22... URLEncoder turns spaces
			// into '+'.
			String postData = "json=" + URLEncoder.encode(req.toString(), "UTF-8");
			byte[] postBytes = postData.getBytes(StandardCharsets.UTF_8);
			String url = PAYMENT_HOST_URL + "m/s/doFPXRedirect";
			// This URL starts with PAYMENT_HOST_URL, so onPageStarted starts the countdown when it
			// loads.
			webView.postUrl(url, postBytes);
		} catch (UnsupportedEncodingException | JSONException ignored) {
		}
	}

	/**
	 * Rounds to whole seconds. For example, 61,400 ms gives "01:01  " with two trailing spaces.
	 * The maximum is "15:00".
	 */
	private String secondToString(long milliseconds){
		int seconds = (int) Math.round(milliseconds / 1000.0);
		String s = String.valueOf(seconds % 60);
		String m = String.valueOf(seconds / 60);
		if (s.length() < 2) s = "0" + s;
		if (m.length() < 2) m = "0" + m;
		return String.format("%s:%s  ", m, s);
	}

	private void displayText(final long milliseconds) {
		// Timer ticks arrive on a background thread, and the title must be set on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String str = timeoutTitle + secondToString(milliseconds);
				activity.setTitle(str);
			}
		});
	}

	public void doErrorHandler() {
		// The countdown is cancelled first so it cannot fire again while the wizard moves on.
		stopTimer();
		// Acts only under a FormAWizardFragment and before onDetach has cleared isPaymentScreen.
		if (getParentFragment() instanceof FormAWizardFragment && isPaymentScreen) {
			stopLoad();

			// notify the parent wizard
			((FormAWizardFragment) getParentFragment()).gotoBadRespAcknowledgement();
		}
	}

	/**
	 * Starts timer
	 */
	public void startTimer() {
		// only one countdown at a time
		if (timer == null) {
			// Starts at 900,000 ms. A later payment host page load keeps the running countdown
			// instead of restarting it.
			remainingMillis = TIMEOUT;
			TimerTask countdownTask = new TimerTask() {
				@Override
				public void run() {

					// Runs on the Timer thread. After 900 ticks remainingMillis is 0 and shows "00:00".
					// The 901st tick makes it negative.
					remainingMillis -= INTERVAL; // count down
					if (remainingMillis < 0) {
						//Timer has ended
						cancel();

						// Still on the Timer thread. stopLoad posts its web view work to the
						// view's thread.
						doErrorHandler();

					} else {
						// Timer tick
						displayText(remainingMillis);
					}

				}
			};

			timer = new Timer();
			// The first tick comes one INTERVAL after start, then one per second at a fixed rate.
			timer.scheduleAtFixedRate(countdownTask, INTERVAL, INTERVAL);

		}
	}

	/**
	 * Replaces the web content with the local error page and releases the web view.
	 */
	public void stopLoad() {
		try {
			// run on the view's thread
			webView.post(new Runnable() {
				@Override
				public void run() {
					try {
						// show localized error page
						String url = "file:///android_asset/" + "error_en.html";
						webView.loadUrl(url);
						// freed up..
						webView = null;
						popWebChromeClient = null;
					} catch (Exception ignored) {
					}
				}
			});
		} catch (Exception ignored) {
		}
	}

	/**
	 * Stops timer
	 */
	public void stopTimer() {
		try {
			remainingMillis = 0; //reset
			// Clearing timer lets a later startTimer begin a fresh countdown.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onDetach () {
		super.onDetach();
		stopTimer();
		// Stops a late timer or response from navigating the wizard after detach.
		isPaymentScreen = false;
	}

	/**
	 * Lets page script replace the web view content with given HTML.
	 */
	public class MyJavaScriptInterface {
		@JavascriptInterface
		public void print(final String html) {
			// Ignored unless the current page is on the payment host. The data: page that loadData
			// produces keeps that standing only because the page before it had it.
			// stopLoad lets go of the web view, so the one there now is kept for the post.
			final WebView view = webView;
			if (!paymentHostPage || view == null)
				return;
			view.post(new Runnable() {
				@Override
				public void run() {
					view.loadData(html, "text/html", "UTF-8");
				}
			});
		}
	}

}
