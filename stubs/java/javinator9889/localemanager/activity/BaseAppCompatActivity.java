/*
 * Stand-in for the LocaleManager library's AppCompat base activity (not served here):
 * applies the stored language when the screen attaches.
 */
package javinator9889.localemanager.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import javinator9889.localemanager.LocaleManager;

public abstract class BaseAppCompatActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
