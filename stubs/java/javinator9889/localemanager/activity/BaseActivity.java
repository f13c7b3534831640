/*
 * Stand-in for the LocaleManager library's plain base activity (not served here):
 * applies the stored language when the screen attaches.
 */
package javinator9889.localemanager.activity;

import android.app.Activity;
import android.content.Context;

import javinator9889.localemanager.LocaleManager;

public abstract class BaseActivity extends Activity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
