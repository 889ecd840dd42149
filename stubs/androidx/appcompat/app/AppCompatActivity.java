// Stand-in for appcompat's AppCompatActivity: WebViewActivity needs only what ComponentActivity gives.
package androidx.appcompat.app;

import androidx.activity.ComponentActivity;

/**
 * Empty body: there is no AppCompatDelegate, unlike appcompat's AppCompatActivity.
 */
public class AppCompatActivity extends ComponentActivity {}
