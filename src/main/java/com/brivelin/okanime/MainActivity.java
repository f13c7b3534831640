/*
 * Shows the newest added episodes as a list fetched as JSON from a server, with a navigation
 * drawer that links to the app's other screens. onCreate builds all views and listeners in
 * initialize, then asks for storage permissions and calls initializeLogic only from an accepted
 * callback; that method starts the country, episode-list and update requests, which run
 * independently and report back through their listeners. The list listener replaces the shared map
 * field and binds a Listview1Adapter, whose rows read map by position and save the tapped row's
 * category under "catid" before opening InfoActivity. A display name stored under "ssss" decides
 * whether the drawer's account button logs out or opens the login screen.
 */
package com.brivelin.okanime;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The shortbread annotation declares a launcher shortcut with id "new" whose icon and label point
 * at this activity.
 */
@shortbread.Shortcut(id = "new", shortLabel = "أحدث الحلقات المضافة", icon = R.drawable.ic_fiber_new_black_24dp)
public class MainActivity extends javinator9889.localemanager.activity.BaseAppCompatActivity {
	public static final int DIALOG_QUEST_CODE = 300;
	
	private Timer _timer = new Timer();
	
	private android.support.v4.widget.DrawerLayout _drawer;
	private LinearLayout _drawer_linear1;
	private LinearLayout _drawer_linear2;
	private ImageView _drawer_imageview1;
	private LinearLayout _drawer_linear4;
	private TextView _drawer_textview2;
	private Button _drawer_button2;
	private Button _drawer_button1;
	private Button _drawer_butt;
	private Button _drawer_button3;
	private Button _drawer_button4;
	private Button _drawer_button5;
	
	private android.support.v7.widget.Toolbar _toolbar;
	/**
	 * Swipe-refresh wrapper around the list; initializeLogic turns its spinner on, and the list
	 * listener turns it off on success or on a network error.
	 */
	private android.support.v4.widget.SwipeRefreshLayout sl;
	private LinearLayout linear1;
	private LinearLayout linear3;
	private LinearLayout linear2;
	private TextView textview1;
	private TextView textviewd;
	private ListView listview1;
	/**
	 * Builders kept as fields; error is reused by every connection-error dialog, and each use sets
	 * the title, message and retry button again before create() so no earlier text carries over.
	 */
	private AlertDialog.Builder summary;
	private TimerTask tim;
	private TimerTask afat;
	private SharedPreferences loginPrefs;
	private FirebaseAuth login;
	private SharedPreferences user;
	private SharedPreferences run;
	private SharedPreferences ch;
	/**
	 * Preferences file "shr"; row clicks write the tapped item's category under key "catid" just
	 * before InfoActivity starts.
	 */
	private SharedPreferences animePrefs;
	
	/**
	 * Each RequestNetwork has its own listener: net loads the episode list, countryCheck the
	 * visitor's location, update the version info.
	 */
	private RequestNetwork net;
	private RequestNetwork countryCheck;
	private RequestNetwork apps;
	private RequestNetwork update;
	private com.google.android.gms.ads.InterstitialAd inter;
	private com.google.android.gms.ads.InterstitialAd ads;
	private AlertDialog.Builder error;
	private SharedPreferences catidPrefs;
	/**
	 * Preferences file "ssss"; key "ssss" holds the signed-in display name, and an empty value
	 * means no session.
	 */
	private SharedPreferences sessionPrefs;
	
	private String input = "";
	private String output = "";
	private HashMap<String, Object> map1 = new HashMap<>();
	private String output2 = "";
	private String outpu3 = "";
	private String imag1 = "";
	private String imag2 = "";
	private String imag3 = "";
	private String imag4 = "";
	private String id = "";
	private String id2 = "";
	private String su1 = "";
	private String su2 = "";
	private String su3 = "";
	private String su4 = "";
	private String te = "";
	private String te2 = "";
	private String te3 = "";
	private String te4 = "";
	private String ter = "";
	private String url = "";
	private String names = "";
	private String emails = "";
	private String favorite = "";
	private String imga = "";
	private String ggs = "";
	private String sdd = "";
	
	/**
	 * Rows parsed from the list response, replaced as a whole on each successful load; the
	 * adapter's getView reads this field directly by position.
	 */
	private ArrayList<HashMap<String, Object>> map = new ArrayList<>();
	
	private RequestNetwork.RequestListener _net_request_listener;
	private RequestNetwork.RequestListener _countryCheck_request_listener;
	private RequestNetwork.RequestListener _apps_request_listener;
	private RequestNetwork.RequestListener _update_request_listener;
	private com.google.android.gms.ads.AdListener _ads_ad_listener;
	private com.google.android.gms.ads.AdListener _inter_ad_listener;
	
	private Intent logii = new Intent();
	private Intent info = new Intent();
	private Intent animeli = new Intent();
	private ObjectAnimator animes = new ObjectAnimator();
	private Intent home = new Intent();
	private Intent log = new Intent();
	private Intent homeActivity = new Intent();
	private Intent news = new Intent();
	private Intent ru = new Intent();
	private Intent logout = new Intent();
	private Intent ned = new Intent();
	private Intent down = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// Creates the app's download folder under the external storage root before the layout is
		// set.
		FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("SnoAnime"));
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		setTitle("أحدث الحلقات المضافة");
		// OneSignal shows pushes as normal notifications even while the app is in the foreground,
		// and unsubscribes the device when the user turns notifications off.
		OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
		// initialize must finish before the permission prompt, because initializeLogic, run from
		// the accepted callback, uses the views, preferences and listeners it creates.
		initialize();
		
		// Asks for storage read and write access; a denial shows a toast and asks again, up to
		// three prompts in all, and after the third denial only a toast appears and
		// initializeLogic never runs, so the list stays empty.
		com.github.florent37.runtimepermission.RuntimePermission.askPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
				.ask(new com.github.florent37.runtimepermission.callbacks.PermissionListener() {
					@Override
					public void onAccepted(com.github.florent37.runtimepermission.RuntimePermission permission, List<String> accepted)
					{initializeLogic();
					}					
					@Override
					public void onDenied(com.github.florent37.runtimepermission.RuntimePermission permission, List<String> denied, List<String> blocked)
					{
						Toast.makeText(getApplicationContext(), "يرجى السماح للصلاحيات لمتابعة أستخدام التطبيق", Toast.LENGTH_SHORT).show();
						com.github.florent37.runtimepermission.RuntimePermission.askPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
								.ask(new com.github.florent37.runtimepermission.callbacks.PermissionListener() {
									@Override
									public void onAccepted(com.github.florent37.runtimepermission.RuntimePermission permission, List<String> accepted)
									{initializeLogic();
									}					
									@Override
									public void onDenied(com.github.florent37.runtimepermission.RuntimePermission permission, List<String> denied, List<String> blocked)
									{
										Toast.makeText(getApplicationContext(), "يرجى السماح للصلاحيات لمتابعة أستخدام التطبيق", Toast.LENGTH_SHORT).show();
										com.github.florent37.runtimepermission.RuntimePermission.askPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
												.ask(new com.github.florent37.runtimepermission.callbacks.PermissionListener() {
													@Override
													public void onAccepted(com.github.florent37.runtimepermission.RuntimePermission permission, List<String> accepted)
													{initializeLogic();
													}					
													@Override
													public void onDenied(com.github.florent37.runtimepermission.RuntimePermission permission, List<String> denied, List<String> blocked)
													{Toast.makeText(getApplicationContext(), "حسنا يبدو أنك لاتود أستخدام التطبيق", Toast.LENGTH_SHORT).show();
													}
												});
									}
								});
					}
				});
	}
	
	private void initialize() {
		
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {					@Override					public void onClick(View _v) 
			{						onBackPressed();					}				});
		
		_drawer = findViewById(R.id._drawer);
		// The toggle ties the toolbar's menu icon to the drawer; syncState sets the icon to match
		// whether the drawer is currently open.
		android.support.v7.app.ActionBarDrawerToggle _toggle = new android.support.v7.app.ActionBarDrawerToggle(MainActivity.this, _drawer, _toolbar, R.string.app_name, R.string.app_name);
		_drawer.addDrawerListener(_toggle);
		_toggle.syncState();
		LinearLayout _drawer_nav_view = findViewById(R.id._nav_view);
		
		linear1 = findViewById(R.id.linear1);
		linear3 = findViewById(R.id.linear3);
		linear2 = findViewById(R.id.linear2);
		textview1 = findViewById(R.id.textview1);
		textviewd = findViewById(R.id.textviewd);
		listview1 = findViewById(R.id.listview1);
		// Drawer widgets are looked up inside the nav view because ids such as linear1 and linear2
		// are also used in the main layout, and a lookup from the activity could return the wrong
		// view.
		_drawer_linear1 = _drawer_nav_view.findViewById(R.id.linear1);
		_drawer_linear2 = _drawer_nav_view.findViewById(R.id.linear2);
		_drawer_imageview1 = _drawer_nav_view.findViewById(R.id.imageview1);
		_drawer_linear4 = _drawer_nav_view.findViewById(R.id.linear4);
		_drawer_textview2 = _drawer_nav_view.findViewById(R.id.textview2);
		_drawer_button2 = _drawer_nav_view.findViewById(R.id.button2);
		_drawer_button1 = _drawer_nav_view.findViewById(R.id.button1);
		_drawer_butt = _drawer_nav_view.findViewById(R.id.butt);
		_drawer_button3 = _drawer_nav_view.findViewById(R.id.button3);
		_drawer_button4 = _drawer_nav_view.findViewById(R.id.button4);
		_drawer_button5 = _drawer_nav_view.findViewById(R.id.button5);
		ch = getSharedPreferences("ch", Activity.MODE_PRIVATE);
		net = new RequestNetwork(this);
		summary = new AlertDialog.Builder(this);
		animePrefs = getSharedPreferences("shr", Activity.MODE_PRIVATE);
		user = getSharedPreferences("user", Activity.MODE_PRIVATE);
		loginPrefs = getSharedPreferences("logi", Activity.MODE_PRIVATE);
		loginPrefs = getSharedPreferences("signout", Activity.MODE_PRIVATE);
		sessionPrefs = getSharedPreferences("ssss", Activity.MODE_PRIVATE);
		run = getSharedPreferences("run", Activity.MODE_PRIVATE);
		catidPrefs = getSharedPreferences("catid", Activity.MODE_PRIVATE);
		error = new AlertDialog.Builder(this);
		countryCheck = new RequestNetwork(this);
		apps = new RequestNetwork(this);
		update = new RequestNetwork(this);
		sl = findViewById(R.id.swipe);
		// Pull-to-refresh hides the list and fetches it again; the list becomes visible only when
		// the list listener gets a parsable response.
		sl.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listview1.setVisibility(View.GONE);
				net.startRequestNetwork("GET", "http://www.video-server.example/animeonline/api_android/home_n.php", "", _net_request_listener);
			}
		});
		
		// Reads the update JSON; getString throws for any missing key, and the outer catch then
		// drops the response silently so no dialog appears.
		_update_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				try
				{
					final JSONObject p = new JSONObject(_param2);
					// The value is discarded; the call only makes a response without an "update"
					// key abort before any dialog.
					p.getString("update");
					final String vv = p.getString("version");
					final String tt = p.getString("title");
					// The "NOUP" marker is stripped only from the shown text: message "Please
					// update NOUP" displays "Please update ".
					final String um = p.getString("message").contains("NOUP")? p.getString("message").replaceAll("NOUP", "") : p.getString("message");
					final String ul = p.getString("url");
					// The dialog appears when the server's version string does not contain the
					// installed versionName: with server "1.2,1.3" and installed "1.3" nothing is
					// shown, with installed "1.1" the dialog opens.
					if (!vv.contains(getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
						
						AlertDialog.Builder updateDialog = new AlertDialog.Builder(MainActivity.this);
						updateDialog.setTitle(tt);
						updateDialog.setMessage(um);
						// The raw message is kept so the button can still see the marker that was
						// removed from the displayed text.
						final String noup = p.getString("message");
						updateDialog.setPositiveButton("حسنا", new DialogInterface.OnClickListener () {
							@Override
							public void onClick(DialogInterface _dialog, int _which)
							{
								// Only messages without "NOUP" start a download on OK; with the
								// marker the dialog is purely informational.
								if (!noup.contains("NOUP")) 
								{
									DownloadADM(ul);
								}
							}
						});
						updateDialog.setNegativeButton("أغلاق", new DialogInterface.OnClickListener () {
							@Override
							public void onClick(DialogInterface _dialog, int _which)
							{
								
							}
						});
						updateDialog.create().show();
					}
				}
				catch (Exception x)
				{
					
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_apps_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		// Handles the episode list; any exception while checking or parsing the body falls to the
		// catch, which shows the same non-cancelable retry dialog.
		_net_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				try
				{
					// A body containing this phrase is treated as an error page from the server
					// rather than data, and a retry dialog is shown instead.
					if (_param2.contains("Origin is unreachable")) 
					{
						error.setTitle("خطأ في الأتصال");
						error.setMessage("توجد مشكلة في محاولة الاتصال بالسيرفر، تأكد ان لديك أتصال بالأنترنت ثم حاول مرة أخرى");
						error.setPositiveButton("حاول مجددا", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								net.startRequestNetwork("GET", "http://www.video-server.example/animeonline/api_android/home_n.php", "", _net_request_listener);
							}
						});
						error.setCancelable(false);
						error.create().show();
					}
					else
					{
						
						listview1.setVisibility(View.VISIBLE);
						sl.setRefreshing(false);
						// Gson turns the JSON array into a list of maps; JSON numbers become
						// Double values, and a body that is not an array throws and ends in the
						// retry dialog.
						map = new Gson().fromJson(_param2, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						listview1.setAdapter(new Listview1Adapter(map));
						((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
						listview1.setHorizontalScrollBarEnabled(false);
						listview1.setVerticalScrollBarEnabled(false);
						listview1.setOverScrollMode(View.OVER_SCROLL_NEVER);
						linear1.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					error.setTitle("خطأ في الأتصال");
					error.setMessage("توجد مشكلة في محاولة الاتصال بالسيرفر، تأكد ان لديك أتصال بالأنترنت ثم حاول مرة أخرى");
					error.setPositiveButton("حاول مجددا", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							net.startRequestNetwork("GET", "http://www.video-server.example/animeonline/api_android/home_n.php", "", _net_request_listener);
						}
					});
					error.setCancelable(false);
					error.create().show();
				}
			}
			
			// Network failure: the spinner is stopped and the failure text is shown after the
			// server host name in it is replaced; retry turns the spinner back on and repeats the
			// request.
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				try
				{
					sl.setRefreshing(false);
					output = _param2.replace("www.video-server.example", "203.0.113.13");
					error.setTitle("خطأ في الأتصال");
					error.setMessage(output);
					error.setPositiveButton("حاول مجددا", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							sl.setRefreshing(true);
							net.startRequestNetwork("GET", "http://www.video-server.example/animeonline/api_android/home_n.php", "", _net_request_listener);
						}
					});
					error.setCancelable(false);
					error.create().show();
				}
				catch (Exception e)
				{
					sl.setRefreshing(false);
					error.setTitle("خطأ في الأتصال");
					error.setMessage("توجد مشكلة في التحقق  من الشبكة يرجى المحاولة فيما بعد");
					error.setPositiveButton("حاول مجددا", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface _dialog, int _which) {
							sl.setRefreshing(true);
							net.startRequestNetwork("GET", "http://www.video-server.example/animeonline/api_android/home_n.php", "", _net_request_listener);
						}
					});
					error.setCancelable(false);
					error.create().show();
				}
			}
		};
		
		// Looks up the "country" field of the geolocation reply; a value containing either listed
		// country name hides the whole drawer layout and shows a 20-second snackbar, since
		// setDuration overrides LENGTH_SHORT, and any other value shows both list and drawer.
		_countryCheck_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				try
				{
					JSONObject _json = new JSONObject(_param2);
					
					String country = _json.getString("country");
					if (country.contains("United States")) {
						_drawer.setVisibility(View.GONE);
						Snackbar.make(linear1, "Your country is not allowed to use this app", Snackbar.LENGTH_SHORT).setAction("أغلاق", new View.OnClickListener() {
							@Override
							public void onClick(View _view) {
								
							}
						}).setDuration(20000).show();
					}
					else
					{
						if (country.contains("United Kingdom")) {
							_drawer.setVisibility(View.GONE);
							Snackbar.make(linear1, "Your country is not allowed to use this app", Snackbar.LENGTH_SHORT).setAction("أغلاق", new View.OnClickListener() {
								@Override
								public void onClick(View _view) {
									
								}
							}).setDuration(20000).show();
						}
						else
						{
							listview1.setVisibility(View.VISIBLE);
							_drawer.setVisibility(View.VISIBLE);
						}
					}
				}
				catch (Exception e)
				{
					
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_ads_ad_listener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClosed() {

			}
			
			@Override
			public void onAdFailedToLoad(int _param1) {

			}
			
			@Override
			public void onAdLoaded() {

			}
			
			@Override
			public void onAdOpened() {

			}
		};
		
		_inter_ad_listener = new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdClosed() {

			}
			
			@Override
			public void onAdFailedToLoad(int _param1) {

			}
			
			// The interstitial is displayed as soon as it finishes loading, with no wait for a
			// user action.
			@Override
			public void onAdLoaded() {
				inter.show();
			}
			
			@Override
			public void onAdOpened() {

			}
		};
		// The button's label doubles as login state: initializeLogic sets the logout label when a
		// session name exists, and this handler branches on that text.
		_drawer_button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (_drawer_button2.getText().toString().contains("تسجيل الخروج")) {
					// Logout clears the stored session keys, marks the sign-out, then restarts
					// this activity and finishes the current one so initializeLogic runs again
					// with an empty session.
					loginPrefs.edit().remove("logi").apply();
					sessionPrefs.edit().remove("ssss").apply();
					loginPrefs.edit().putString("signout", "out").apply();
					_drawer_button2.setText("تسجيل دخول او انشاء حساب");
					logout.setClass(getApplicationContext(), MainActivity.class);
					startActivity(logout);
					finish();
				}
				else
				{
					log.setClass(getApplicationContext(), LoginCardLight.class);
					startActivity(log);
				}
			}
		});
		
		// Home restarts this activity and finishes the current instance, which reloads the list
		// and every check from scratch.
		_drawer_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				home.setClass(getApplicationContext(), MainActivity.class);
				startActivity(home);
				finish();
			}
		});
		
		_drawer_butt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				animeli.setClass(getApplicationContext(), AnimeliActivity.class);
				startActivity(animeli);
				// Closes the drawer so it is already shut when the user comes back from the list
				// screen.
				_drawer.closeDrawer(Gravity.START);
			}
		});
		
		_drawer_button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ned.setClass(getApplicationContext(), NewdActivity.class);
				startActivity(ned);
			}
		});
		
		_drawer_button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				homeActivity.setClass(getApplicationContext(), HomeActivity.class);
				startActivity(homeActivity);
			}
		});
	}
	
	/**
	 * Runs only after storage permission is granted; it fills the version label, starts the three
	 * requests without waiting on any of them, then updates the drawer header from the stored
	 * session.
	 */
	private void initializeLogic() {
		try {
			String v = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName; textviewd.setText("Version " + v);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The spinner stays on until the list listener stops it.
		sl.setRefreshing(true);
		countryCheck.startRequestNetwork("GET", "http://ip-api.com/json/", "", _countryCheck_request_listener);
		net.startRequestNetwork("GET", "http://www.video-server.example/animeonline/api_android/home_n.php", "", _net_request_listener);
		final String texta = sessionPrefs.getString("ssss", "");
		
		update.startRequestNetwork("POST", " ", "", _update_request_listener);
		// The welcome message is shown only once; the marker directory records that it was shown
		if (!FileUtil.isDirectory(FileUtil.getPackageDataDir(getApplicationContext()).concat("/Welcome/"))) {
				FileUtil.writeFile(FileUtil.getPackageDataDir(this).concat("/Welcome/"), "/Welcome");
				new BottomDialog.Builder(this)
				            .setTitle("رسالة الادارة")
				            .setContent("شكرا لتنزيلك تطبيقنا ان شاء الله التطبيق سوف ينال أعجابك هذه الرسالة سوف تظهر لك مرة واحدة فقط ")
				            .build()
				            .show();
		}
		// A stored name fills the drawer header and switches the account button to its logout
		// label, which its click handler checks.
		if (!texta.isEmpty()) {
			names = sessionPrefs.getString("ssss", "");
			_drawer_textview2.setText(names);
			_drawer_button2.setText("تسجيل الخروج");
		}
	}
	

	
	/**
	 * Binds the episode rows; _data only supplies the count and getItem, while getView reads the
	 * outer map field, which holds the same list because the adapter is always built from map.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// Reuses a recycled row view when the list hands one back and inflates a fresh row
			// otherwise.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.list, null);
			}
			
			final LinearLayout linear9 = _view.findViewById(R.id.linear9);
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final LinearLayout linear2 = _view.findViewById(R.id.linear2);
			final LinearLayout linear4 = _view.findViewById(R.id.linear4);
			final LinearLayout linear3 = _view.findViewById(R.id.linear3);
			final LinearLayout linear8 = _view.findViewById(R.id.linear8);
			final ImageView imageview1 = _view.findViewById(R.id.imageview1);
			final LinearLayout linear5 = _view.findViewById(R.id.linear5);
			final LinearLayout linear6 = _view.findViewById(R.id.linear6);
			final TextView textview1 = _view.findViewById(R.id.textview1);
			final TextView textview2 = _view.findViewById(R.id.textview2);
			final TextView views = _view.findViewById(R.id.views);
			
			// Each row must have category_name, yt_thumb, site_views and video_title_shrink; a
			// missing key gives null, and toString on it throws.
			textview1.setText(map.get(_position).get("category_name").toString());
			// Glide loads the thumbnail asynchronously and rounds its corners by 8 pixels.
			Glide.with(getApplicationContext()).load(Uri.parse(map.get(_position).get("yt_thumb").toString())).apply(RequestOptions.bitmapTransform(new RoundedCorners(8))).into(imageview1);
			views.setText("المشاهدات ".concat(map.get(_position).get("site_views").toString()));
			textview2.setText(map.get(_position).get("video_title_shrink").toString());
			
			// Five areas of the row share one action: save the row's category under "catid" with
			// commit, which writes synchronously, then open InfoActivity.
			linear3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", map.get(_position).get("category").toString()).commit();
					info.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(info);
				}
			});
			
			linear6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", map.get(_position).get("category").toString()).commit();
					info.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(info);
				}
			});
			
			linear5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", map.get(_position).get("category").toString()).commit();
					info.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(info);
				}
			});
			
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", map.get(_position).get("category").toString()).commit();
					info.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(info);
				}
			});
			
			imageview1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", map.get(_position).get("category").toString()).commit();
					info.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(info);
				}
			});
			
			return _view;
		}
	}
	

	/**
	 * Offers the link only to share targets whose package name contains the given identifier: all
	 * activities that accept text/plain ACTION_SEND are queried and an explicit intent carrying
	 * the link is built for each match.
	 */
	public void DownloadADM(final String link) {
	   List<Intent> targetShareIntents = new ArrayList<Intent>();
	    Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain"); //set required mime type for your intent

		PackageManager pm = getPackageManager();
	    List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);
	    if (!resInfos.isEmpty()){
			System.out.println("Have package");
	    	for (ResolveInfo resInfo : resInfos) {
				String packageName = resInfo.activityInfo.packageName;
				Log.i("Package Name", packageName);
				if (packageName.contains("com.dv.adm")) {
	                Intent intent = new Intent();
	                intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
	                intent.setAction(Intent.ACTION_SEND);
	                intent.setType("text/plain");
	                intent.putExtra(Intent.EXTRA_TEXT, link);
					intent.setPackage(packageName);
	                targetShareIntents.add(intent);
	            }
	        }
			// The first match becomes the chooser's main intent and the rest are added as initial
			// intents; with two matches the chooser lists both, and with none nothing happens.
			if (!targetShareIntents.isEmpty()) {
			System.out.println("Have Intent");
				Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "اختر طريقة تنزيل التحديث");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
				startActivity(chooserIntent);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Back closes an open drawer first and leaves the activity only when the drawer is already
	 * shut.
	 */
	@Override
	public void onBackPressed() {
		if (_drawer.isDrawerOpen(Gravity.START)) _drawer.closeDrawer(Gravity.START);
		else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Opens this app's store page through the market scheme; with no app to handle it,
	 * ActivityNotFoundException leads to the same page in a browser.
	 */
	public void favorite(View _view) {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// The flags open the store in its own task and keep it off the back stack once the user
		// leaves it.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try
		{
			startActivity(goToMarket);
		}
		catch (ActivityNotFoundException e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}
	
	
	public void newslink(View _view) {
		news.setClass(getApplicationContext(), NewsActivity.class);
		startActivity(news);
	}
	
	
	public void shareapp(View _view) {
		// The promotional text and the store link are joined with no separator between them.
		final String x = "تطبيق Okanime افضل تطبيق لمشاهدة الانمي بدون حجب" + "http://play.google.com/store/apps/details?id=".concat(getPackageName());
		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, x);
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, "Choose sharing method"));
	}
	
	
	public void seasonlist(View _view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SeasonActivity.class);
		startActivity(intent);
	}
	
	
	public void last(View _view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LastActivity.class);
		startActivity(intent);
	}
	
	
	public void telegram(View _view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(" ")));
	}
	
	
	public void animetype(View _view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), TypeActivity.class);
		startActivity(intent);
	}
	
	
	public void imagevi(View _view) {
		
	}
	
	public void tester(View _view) {
		
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	@Deprecated
	public float getDip(int _input) {
		Resources r = getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, r.getDisplayMetrics());
	}
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
