/*
 * Shows a web page with JavaScript enabled inside a WebView, with back, refresh and forward
 * buttons that act on the WebView's history. onCreateView builds everything in order: it inflates
 * the layout, installs a WebViewClient, starts loading the page named by the find_link string
 * resource, wires the three buttons, then syncs their enabled state. updateNavButtons is the one
 * place that state is set, from canGoBack and canGoForward. It runs after the initial setup, when
 * a link is intercepted and when a page finishes. It reads the lateinit button fields, so it must
 * never run before they are assigned in onCreateView.
 */
package il.co.calvitra.find.ui.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import il.co.calvitra.find.R

import studio.evvadex.ahal.ui.AhalFragment

class BookFragment : AhalFragment() {

    /**
     * Assigned only in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mWebView: WebView
    lateinit var mBtnBack: View
    lateinit var mBtnRefresh: View
    lateinit var mBtnForward: View

    override fun handleError(throwable: Throwable?) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.book_fragment, container, false)

        mWebView = view.findViewById(R.id.webview)

        val webSettings = mWebView.settings

        webSettings!!.javaScriptEnabled = true

        // The client keeps navigation inside this WebView and refreshes the button state as
        // history changes.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // This runs before the new page is committed, so the buttons still show the old
                // history; onPageFinished corrects them once the load ends.
                updateNavButtons()
                // The base implementation returns false, so the WebView loads the URL itself
                // instead of handing it to another app.
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.e("started", "onPageStarted: ")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                Log.e("finished", "onPageFinished: ")
                // After a page completes, a back or forward step may have become possible, for
                // example after following the first link.
                updateNavButtons()
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
            }
        }

        // Loading starts before the buttons are found, but the client's callbacks refresh them
        // later, once the page finishes.
        mWebView.loadUrl(getString(R.string.find_link))

        mBtnBack = view.findViewById(R.id.btnBack)
        mBtnRefresh = view.findViewById(R.id.btnRefresh)
        mBtnForward = view.findViewById(R.id.btnForward)
        mBtnBack.setOnClickListener {
            Log.e("Book", "goBack")
            mWebView.goBack()
        }

        mBtnRefresh.setOnClickListener {
            Log.e("Book", "reload")
            mWebView.reload()
        }

        mBtnForward.setOnClickListener {
            Log.e("Book", "goForward")
            mWebView.goForward()
        }

        // This first call disables back and forward, since nothing is in history yet; it comes
        // after all three lateinit buttons are assigned.
        updateNavButtons()

        return view
    }

    private fun updateNavButtons() {
        mBtnBack.isEnabled = mWebView.canGoBack()
        mBtnForward.isEnabled = mWebView.canGoForward()
    }

    companion object {
        /**
         * The arguments Bundle is always empty; the fragment reads no arguments.
         */
        fun newInstance(): BookFragment {
            val args = Bundle()
            val fragment = BookFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
