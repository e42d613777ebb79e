/*
 * Shows a language-specific FAQ page in a WebView with pull-to-refresh, search and collapse. Every
 * change to the action-bar search text is forwarded to the page's JavaScript search function, and
 * closing the search view sends an empty query. The collapse menu item calls CollapseAll on the
 * page. Loading progress drives the refresh spinner, and http links open in an external viewer.
 * webView and faqUrl are set in onCreateView, and each JavaScript call from the menu or search is
 * wrapped so that an exception is ignored.
 */
package gov.norraren.views.smartFAQ;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.clazz.ModuleFragmentExt;

public class SmartFAQFragment extends ModuleFragmentExt implements SearchView.OnQueryTextListener {

	public SwipeRefreshLayout swipeRefreshLayout;

	public String faqUrl;

	public WebView webView;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// The SearchManager may be null, and searchable info is attached only when it exists.
		SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = new SearchView(requireActivity());
		searchView.setQueryHint(App.getResString(R.string.title_search));
		// With no submit button, filtering happens on each keystroke through onQueryTextChange.
		searchView.setSubmitButtonEnabled(false);
		if (searchManager != null)
			searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				try {
					// Sends an empty query to the page; returning false lets SearchView carry out
					// its default clearing on close.
					webView.loadUrl("javascript:search('')");
				} catch (Exception ignored) {
				}
				return false;
			}

		});
		// Menu item ids reuse string resource ids, which is why onOptionsItemSelected compares
		// against R.string.menu_collapse.
		menu.add(Menu.NONE, R.string.menu_search_faq, Menu.NONE, R.string.menu_search_faq)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(Menu.NONE, R.string.menu_collapse, Menu.NONE, R.string.menu_collapse)
				.setIcon(R.drawable.ic_arrow_collapse_white_24dp)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An App.language ending in "EN" picks the English page, and anything else, such as "MY",
		// picks the ms page; the choice is made each time the view is created.
		faqUrl = App.language.endsWith("EN")
				? "https://secure.provider.example/smartfaq/mobile/smartfaq_en.html"
				: "https://secure.provider.example/smartfaq/mobile/smartfaq_ms.html";
		View view = inflater.inflate(R.layout.fragment_web_view, container, false);
		requireActivity().setTitle(R.string.title_smart_faq);
		swipeRefreshLayout = view.findViewById(R.id.SwipeRefreshLayoutWebView);
		webView = view.findViewById(R.id.webView);
		// Passing true also clears disk files, so every opening fetches the page afresh.
		webView.clearCache(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress below 100 shows the spinner, and exactly 100 hides it.
				if (progress < 100)
					swipeRefreshLayout.setRefreshing(true);
				else if (progress == 100)
					swipeRefreshLayout.setRefreshing(false);
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link the page follows whose URL starts with "http", which includes https,
				// opens externally and returns true so the WebView does not load it. Other schemes
				// return false and load in place.
				if (url.startsWith("http")) {
					requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}

		});
		swipeRefreshLayout.setOnRefreshListener(() -> {
			// The spinner is switched off at once; the progress callback turns it back on while
			// load() runs.
			swipeRefreshLayout.setRefreshing(false);
			load();
		});
		swipeRefreshLayout.setColorSchemeColors(Color.RED);
		// JavaScript is needed for the search and CollapseAll calls made through loadUrl.
		webView.getSettings().setJavaScriptEnabled(true);
		load();
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.menu_collapse
		) {
			try {
				webView.loadUrl("javascript:CollapseAll() ");
			} catch (Exception ignored) {
			}
		}
		// The collapse item is handled and still passed to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		try {
			// escape the query so it stays inside the JavaScript string literal
			String query = newText == null ? null : newText.replace("\\", "\\\\").replace("'", "\\'");
			// Example: typing it's becomes javascript:search('it\'s').
			webView.loadUrl(String.format("javascript:search('%s')", query));
		} catch (Exception ignored) {
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to SearchView, since searching already happens on
		// every text change.
		return false;
	}

	private void load() {
		webView.loadUrl(faqUrl);
	}

}
