package com.brivelin.okanime;

/** Opened by an intent of this version's screens; its screen is not in this version. */
public class SeasonViewActivity extends javinator9889.localemanager.activity.BaseAppCompatActivity {
}
