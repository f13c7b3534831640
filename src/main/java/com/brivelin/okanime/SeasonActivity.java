/*
 * Lists anime seasons fetched from a remote API and opens a season's anime list when one is
 * tapped. onCreate sets up the toolbar and views. initializeLogic then either restarts the screen
 * under an English locale or shows a progress dialog and posts anime_season=Featured to the
 * season-list endpoint. The request listener parses the JSON array into listmap, binds it through
 * Listview1Adapter and hides the dialog, retrying once when the body reports Not Found; on a
 * network error it shows the error text in a snackbar. Both adapters read rows from listmap, and
 * their click handlers store the chosen values in shared preferences before starting the next
 * activity.
 */
package com.brivelin.okanime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;

public class SeasonActivity extends javinator9889.localemanager.activity.BaseAppCompatActivity {
	
	private Timer _timer = new Timer();
	
	private Toolbar _toolbar;
	
	private LinearLayout linear1;
	private LinearLayout linear99;
	private ListView listview1;
	
	private RequestNetwork api;
	private RequestNetwork.RequestListener _api_request_listener;
	private SharedPreferences animePrefs;
	private AlertDialog.Builder logBuilder;
	private Menu menu;
	private RelativeLayout nofind;
	private SharedPreferences runPrefs;
	private SharedPreferences chPrefs;
	private SharedPreferences chhPrefs;
	
	private CircleProgressDialog circleProgressDialog;
	
	/**
	 * Set from the tapped season's animes_ids just before it is written to the chh preferences.
	 */
	private String animesIds = "";
	/**
	 * Error text from the last failed request, after the host replacement, as shown in the
	 * snackbar.
	 */
	private String changedUrl = "";
	/**
	 * POST parameters for the season request; anime_season is the only key this class ever puts.
	 */
	private HashMap<String, Object> requestParams = new HashMap<>();
	private double limit = 0;
	private HashMap<String, Object> newMap = new HashMap<>();
	private HashMap<String, Object> searchMap = new HashMap<>();
	/**
	 * Rows parsed from the last successful response. Both adapters read from this field at bind
	 * time and at click time, not from the list they were built with.
	 */
	private ArrayList<HashMap<String, Object>> listmap = new ArrayList<>();
	private ArrayList<String> titles = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> mapList = new ArrayList<>();
	private ArrayList<String> gggtList = new ArrayList<>();
	private ArrayList<String> listTitles = new ArrayList<>();
	private ArrayList<HashMap<String, Object>> seriesList = new ArrayList<>();
	/**
	 * Each intent is reused for every launch; setClass is called on it right before each
	 * startActivity.
	 */
	private Intent infoIntent = new Intent();
	private Intent dialogIntent = new Intent();
	private Intent seasonViewIntent = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.season);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	private void initialize(Bundle savedInstanceState) {
		circleProgressDialog = new CircleProgressDialog(this);
		_toolbar =  findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		getSupportActionBar().setHomeButtonEnabled(true);
		// The up arrow calls onBackPressed, so it leaves the screen the same way the back button
		// does.
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		linear1 = findViewById(R.id.linear1);
		linear99 = findViewById(R.id.linear99);
		listview1 = findViewById(R.id.listview1);
		listview1.setHorizontalScrollBarEnabled(false); listview1.setVerticalScrollBarEnabled(false);
		listview1.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		api = new RequestNetwork(this);
		animePrefs = getSharedPreferences("shr", Activity.MODE_PRIVATE);
		logBuilder = new AlertDialog.Builder(this);
		runPrefs = getSharedPreferences("run", Activity.MODE_PRIVATE);
		chPrefs = getSharedPreferences("ch", Activity.MODE_PRIVATE);
		chhPrefs = getSharedPreferences("chh", Activity.MODE_PRIVATE);
		nofind = findViewById(R.id.nofind);
		
		_api_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				// A body containing "Not Found" makes the same request once more, tagged "Featured",
				// with anime_season set to "Featured"; the progress dialog stays up until then.
				if (_param2.contains("Not Found") && _param1.isEmpty()) {
					// The empty-tag check limits the retry to the first request. The retry is
					// tagged Featured, so a second Not Found body goes to the parse branch instead
					// of looping.
					requestParams.put("anime_season", "Featured");
					api.startRequestNetwork("POST", "http://www.media-api.example/animeonline/api_android/anime_season_list.php", "Featured", _api_request_listener);				    
					api.setParams(requestParams, 0);
				}
					
				else {
					// Dismissed before parsing, so the dialog closes even when the body isn't a
					// JSON list.
					circleProgressDialog.dismiss();
					try {
						// The body must be a JSON array of objects; Gson turns each object into a
						// HashMap, with numbers as Double. A malformed body jumps to the catch,
						// which shows a toast and leaves the list hidden.
						listmap = new Gson().fromJson(_param2, new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
						listview1.setVisibility(View.VISIBLE);
						// A fresh adapter is built for each response and wraps the new listmap
						// instance.
						listview1.setAdapter(new Listview1Adapter(listmap));
						((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
					} catch (Exception e) {
						showMessage("خطأ في الأتصال");
					}
				}
			}
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				circleProgressDialog.dismiss();
				// The snackbar shows the error text with the API host name replaced by a numeric
				// address; its action has an empty handler, so tapping it only dismisses the
				// snackbar.
				changedUrl = _param2.replace("www.media-api.example", "203.0.113.13");
				final Snackbar snackbar = Snackbar.make(linear1, changedUrl , Snackbar.LENGTH_LONG);
				snackbar.setAction("أغلاق", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    }
				});
				snackbar.show();
			}
		};
	}
	
	private void initializeLogic() {
		
		// When the device's display language name contains the Arabic name, the locale is switched
		// to English and the activity is started again in place of this one.
		if (Locale.getDefault().getDisplayLanguage().contains("العربية")) {
			// Use SnoApp to change the current Locale.
			SnoApp.localeManager.setNewLocale(this, "en");
			// Finishing before startActivity takes this instance off the back stack, so only the
			// relaunched one remains.
			finish();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					// The activity to restart
					SeasonActivity.class);
			
			startActivity(intent);
			// Returning here skips the dialog and the request in the instance that is closing.
			return;
		}
		circleProgressDialog.setProgressColor(Color.parseColor("#512da8"));
		circleProgressDialog.setTextColor(Color.parseColor("#512da8"));
		// Shown before the request starts; only the response or error listener dismisses it, and
		// cancelling is turned off right after.
		circleProgressDialog.showDialog();
		circleProgressDialog.setCancelable(false);
		setTitle("حسب الموسم");
		requestParams.put("anime_season", "Featured");
		// The first request carries an empty tag, which is how the listener tells it apart from
		// its single retry.
		api.startRequestNetwork("POST", "http://www.media-api.example/animeonline/api_android/anime_season_list.php", "", _api_request_listener);		    
		api.setParams(requestParams, 0);
		// Hidden until a response parses; the listener makes it visible then.
		listview1.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling ends the timer's background thread so it doesn't outlive the activity.
		_timer.cancel();
		super.onDestroy();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// Fills x then y, measured from the window's origin, not the screen's.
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
		// Both bounds are inclusive: for min 1 and max 6, nextInt(6) gives 0 to 5, and adding 1
		// gives 1 to 6. When max is below min the bound isn't positive, and nextInt throws
		// IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The sparse array can hold positions that are no longer checked, so only entries
			// whose value is true are copied, each as a double.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts dp to pixels with the screen density; for example, 16 dp at density 2.0 gives
		// 32.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, metrics);
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Binds each season as a rounded button. getCount uses _data, while getView and the click
	 * handler read listmap, which is the same list when the adapter is built from a response.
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
			// Inflates a row only when the list has no recycled view to reuse.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.seasonlist, null);
			}
			
			final Button button2 = _view.findViewById(R.id.button2);
			// A new white rounded background is built on every bind, even for recycled rows.
			final GradientDrawable d = new GradientDrawable();
			d.setColor(Color.parseColor("#FFFFFF"));
			d.setCornerRadius(100);
			button2.setBackground(d);
			
			// Each row needs season_title and animes_ids; a missing key makes toString throw, and
			// nothing in this adapter catches it.
			button2.setText(listmap.get(_position).get("season_title").toString());
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					
					// _position is final, so the handler reads the row this view was bound to;
					// binding a recycled view again replaces the listener.
					animesIds = listmap.get(_position).get("animes_ids").toString();
					// commit writes synchronously, so the ids are saved before the next activity
					// starts.
					chhPrefs.edit().putString("chh", animesIds).commit();
					seasonViewIntent.setClass(getApplicationContext(), SeasonViewActivity.class);
					startActivity(seasonViewIntent);
				}
			});
			
			return _view;
		}
	}
	
	/**
	 * Binds one anime per row: the name, a line with age, status and video count joined by " || "
	 * separators, the release text and a cover image. Like the season adapter, it reads rows from
	 * listmap.
	 */
	public class Listview2Adapter extends BaseAdapter {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview2Adapter(ArrayList<HashMap<String, Object>> _arr) {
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
			final TextView views = _view.findViewById(R.id.views);
			final LinearLayout linear5 = _view.findViewById(R.id.linear5);
			final LinearLayout linear6 = _view.findViewById(R.id.linear6);
			final TextView textview1 = _view.findViewById(R.id.textview1);
			final TextView textview2 = _view.findViewById(R.id.textview2);
			// A missing key throws on toString; the catch then puts fallback text in both text
			// views and leaves the release text and cover as they were.
			try {
				textview1.setText(listmap.get(_position).get("name").toString());
				textview2.setText(listmap.get(_position).get("anime_age").toString().concat(" || ".concat(listmap.get(_position).get("anime_status").toString().concat(" || ".concat(" || ".concat(listmap.get(_position).get("total_videos").toString()))))));
				views.setText(listmap.get(_position).get("anime_realease").toString());
				// The cover URL is the row's tag plus .jpg under the cover folder; for example,
				// tag abc gives .../anime-cover/abc.jpg. Glide loads it with 8 px rounded corners.
				Glide.with(getApplicationContext()).load(Uri.parse("http://www.media-api.example/animeonline/templates/starzstyle/anime-cover/".concat(listmap.get(_position).get("tag").toString().concat(".jpg")))).apply(RequestOptions.bitmapTransform(new RoundedCorners(8))).into(imageview1);
			} catch(Exception e) {
				textview1.setText("لا تتوفر معلومات");
				textview2.setText("لا تتوفر معلومات");
			}
			
			// Five areas of the row run this same handler: each saves the row's id as catid and
			// its total_videos as zero, then opens InfoActivity.
			linear3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Two separate commits, both synchronous, finish before startActivity runs.
					animePrefs.edit().putString("catid", listmap.get(_position).get("id").toString()).commit();
					animePrefs.edit().putString("zero", listmap.get(_position).get("total_videos").toString()).commit();
					infoIntent.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(infoIntent);
				}
			});
			
			// Same body as the linear3 handler.
			linear6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", listmap.get(_position).get("id").toString()).commit();
					animePrefs.edit().putString("zero", listmap.get(_position).get("total_videos").toString()).commit();
					infoIntent.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(infoIntent);
				}
			});
			
			linear5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", listmap.get(_position).get("id").toString()).commit();
					animePrefs.edit().putString("zero", listmap.get(_position).get("total_videos").toString()).commit();
					infoIntent.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(infoIntent);
				}
			});
			
			linear1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					animePrefs.edit().putString("catid", listmap.get(_position).get("id").toString()).commit();
					animePrefs.edit().putString("zero", listmap.get(_position).get("total_videos").toString()).commit();
					infoIntent.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(infoIntent);
				}
			});
			
			imageview1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Values are read from listmap at click time, so they come from the list as it
					// is when the tap happens.
					animePrefs.edit().putString("catid", listmap.get(_position).get("id").toString()).commit();
					animePrefs.edit().putString("zero", listmap.get(_position).get("total_videos").toString()).commit();
					infoIntent.setClass(getApplicationContext(), InfoActivity.class);
					startActivity(infoIntent);
				}
			});
			
			return _view;
		}
	}
}
