package com.almelia.news

import android.webkit.WebChromeClient

/**
 * The chrome client of AdDetailVideoWebActivity's WebView. Setting one lets the page's JavaScript
 * dialogs, title and progress go through WebView's default chrome handling; the activity reads
 * the title itself when a page finishes.
 */
internal class WebChromeClientImpl : WebChromeClient()
