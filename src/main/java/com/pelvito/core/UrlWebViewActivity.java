/*
 * Adds nothing to ServicesDetailActivity and runs its behaviour under this class.
 */
package com.pelvito.core;

public class UrlWebViewActivity extends ServicesDetailActivity {
}
