/*
 * Shows and posts comments for one item whose id is stored under the "catid" preference. On
 * creation it requests the stored comment list from the comments server and renders each entry
 * (name, text, relative time) through the inner list adapter. Posting checks the session name and
 * a phrase filter, serialises the comment to JSON and walks the send listener through up to three
 * requests, tracked by two boolean flags. Both listeners replace the shared commentList, which the
 * adapter reads directly, and dismiss the shared progress dialog on their finishing paths.
 */
package com.brivelin.okanime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;
import com.waspar.timeago.TimeAgo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javinator9889.localemanager.activity.BaseAppCompatActivity;

public class CommantsActivity extends BaseAppCompatActivity {

	private HashMap<String, Object> mp = new HashMap<>();
	/**
	 * JSON of the newly posted comment, kept so the second send step can append it to the stored
	 * list.
	 */
	private String data = "";
	private String two = "";
	private HashMap<String, Object> params = new HashMap<>();
	private String str = "";
	private double n = 0;
	private double len = 0;
	private String find = "";
	private Calendar time = Calendar.getInstance();

	/**
	 * Replaced, not mutated, on each successful load; Listview1Adapter.getView reads it by index,
	 * so it must be the same list handed to the adapter.
	 */
	private ArrayList<HashMap<String, Object>> commentList = new ArrayList<>();

	private Timer _timer = new Timer();

	/**
	 * Set once a "Finds" reply has triggered a fetch of the stored list; the next send response is
	 * then treated as that list.
	 */
	private Boolean readingOldComments = false;

	private ImageButton button1;
	private ListView listview1;
	private RelativeLayout nocommants;

	private CircleProgressDialog circleProgressDialog;
	private SharedPreferences loginPrefs;
	private SharedPreferences sessionPrefs;
	private TimerTask loh;
	private SharedPreferences catidPrefs;
	private RequestNetwork api;
	private RequestNetwork.RequestListener _api_request_listener;
	private RequestNetwork send;
	private RequestNetwork.RequestListener _send_request_listener;
	private AlertDialog.Builder mydialog;
	private EditText sendt;

	/**
	 * Read from "catid" once when the screen opens and used in every request URL; later clicks do
	 * not refresh it.
	 */
	private String animeId = "";
	String name = "";
	String userName = "";
	String commants = "";
	String id = "";
	String tm = "";
	/**
	 * Set once the merged list has been submitted to find.php; the next response is taken as the
	 * final list and both flags reset.
	 */
	private Boolean sendingAllComments = false;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.dialog_event);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {

		sendt = findViewById(R.id.sendt);
		button1 = findViewById(R.id.button1);
		listview1 = findViewById(R.id.listview1);
		mydialog = new AlertDialog.Builder(this);
		circleProgressDialog = new CircleProgressDialog(this);
		loginPrefs = getSharedPreferences("logi", Activity.MODE_PRIVATE);
		sessionPrefs = getSharedPreferences("ssss", Activity.MODE_PRIVATE);
		catidPrefs = getSharedPreferences("catid", Activity.MODE_PRIVATE);
		api = new RequestNetwork(this);
		send = new RequestNetwork(this);
		nocommants = findViewById(R.id.nocommants);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Values are re-read from preferences and the input field on every click rather
				// than cached at creation.
				name = loginPrefs.getString("logi", "");
				userName = sessionPrefs.getString("ssss", "");
				commants = sendt.getText().toString();
				id = catidPrefs.getString("catid", "");
				time = Calendar.getInstance();
				// Uses the device's default time zone; the pattern must match the one getView
				// parses, or the relative time cannot be computed.
				tm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(time.getTime());
				// Checks run in order and stop at the first match: no session name blocks posting,
				// then case-sensitive substring tests either refuse the text or only show a reply
				// message, and none of those branches sends anything.
				if (userName.isEmpty()) {
					Toast.makeText(getApplicationContext(), "يرجى التسجيل في التطبيق للتعليق", Toast.LENGTH_SHORT).show();
				} else if (commants.contains("<?php")) {
					showMessage("غير مسموح لك بنشر هذا االتعليق");
				} else if (commants.contains("كلاب")) {
					showMessage("غير مسموح لك بنشر هذا االتعليق");
				} else if (commants.contains("انعل والديكم")) {
					showMessage("غير مسموح لك بنشر هذا االتعليق");
				} else if (commants.contains("Fuck you")) {
					showMessage("غير مسموح لك بنشر هذا االتعليق");
				} else if (commants.contains("تطبيق خايس")) {
					showMessage("غير مسموح لك بنشر هذا االتعليق");
				} else if (commants.contains("خايس")) {
					showMessage("غير مسموح لك بنشر هذا االتعليق");
				} else if (commants.contains("اشكر المطور")) {
					showMessage("شكرا لك لك لقد وصلني تعليقك");
				} else if (commants.contains("شكرا للمطور")) {
					showMessage("شكرا لك لقد وصلني تعليقك");
				} else if (commants.contains("اشكر المطور")) {
					showMessage("شكرا لك لقد وصلني تعليقك");
				} else {
					// Builds an object with keys id, name, commants and tm; only its JSON string
					// is kept in data.
					mp = new HashMap<>();
					mp.put("id", id);
					mp.put("name", userName);
					mp.put("commants", commants);
					mp.put("tm", tm);
					sendt.setText("");
					data = new Gson().toJson(mp);
					// Clearing is harmless because the JSON string has already been built from the
					// map.
					mp.clear();
					nocommants.setVisibility(View.GONE);
					circleProgressDialog.setProgressColor(Color.parseColor("#512da8"));
					circleProgressDialog.setTextColor(Color.parseColor("#512da8"));
					circleProgressDialog.showDialog();
					circleProgressDialog.changeText("جار ارسال تعليقك");
					circleProgressDialog.setCancelable(false);
					// The JSON is URL-encoded into the query string of a GET; the reply reaches
					// the send listener with both flags false, so it starts at the first step.
					send.startRequestNetwork("GET", "https://comments.example/api-c/?id=" + animeId + "&data=" + Uri.encode(data), "", _send_request_listener);
				}
			}
		});

		_api_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				try {
					// The server marks a missing or empty list with "Not Found" or "NotPage" in
					// the body; either shows the empty-state layout instead of the list.
					if (_param2.contains("Not Found")) {
						nocommants.setVisibility(View.VISIBLE);
						circleProgressDialog.dismiss();
					} else {
						if (_param2.contains("NotPage")) {
							nocommants.setVisibility(View.VISIBLE);
							circleProgressDialog.dismiss();
						} else {
							// Stored comments arrive as comma-separated JSON objects without
							// brackets, so wrapping makes an array: {A},{B} parses to a list of
							// two maps. Any parse failure falls into the catch below.
							commentList = new Gson().fromJson("[" + _param2 + "]", new TypeToken<ArrayList<HashMap<String, Object>>>() {
							}.getType());
							listview1.setAdapter(new Listview1Adapter(commentList));
							((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
							circleProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					showMessage("توجد صيانة في التعليقات");
					circleProgressDialog.dismiss();
				}
			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {
				showMessage(_param2);
				circleProgressDialog.dismiss();
			}
		};

		// Sending runs in steps: on "Finds" the existing comments are fetched,
		// then sent to find.php with the new comment appended.
		_send_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				try {
					// Flags are tested from the last step back, so each response is handled by the
					// step that requested it.
					if (sendingAllComments) {
						readingOldComments = false;
						sendingAllComments = false;
						circleProgressDialog.dismiss();
						commentList = new Gson().fromJson("[" + _param2 + "]", new TypeToken<ArrayList<HashMap<String, Object>>>() {
						}.getType());
						listview1.setAdapter(new Listview1Adapter(commentList));
						((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
					} else {
						if (readingOldComments) {
							// The response here is the stored list; the new comment is appended
							// after a comma, so {A},{B} plus {C} becomes {A},{B},{C}, the form the
							// loaders wrap in brackets.
							send.startRequestNetwork("GET", "https://comments.example/api-c/find.php?id=" + animeId + "&data=" + Uri.encode(_param2 + "," + data), "", _send_request_listener);
							sendingAllComments = true;
						} else {
							if (_param2.contains("Finds")) {
								// A "Finds" reply starts a fetch of the stored list through this
								// same listener.
								send.startRequestNetwork("POST", "https://comments.example/api-c/" + animeId + "/data.php?update", "", _send_request_listener);
								readingOldComments = true;
							} else {
								// Any other first reply is taken as the complete list and shown
								// directly.
								circleProgressDialog.dismiss();
								commentList = new Gson().fromJson("[" + _param2 + "]", new TypeToken<ArrayList<HashMap<String, Object>>>() {
								}.getType());
								listview1.setAdapter(new Listview1Adapter(commentList));
								((BaseAdapter) listview1.getAdapter()).notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					showMessage("توجد صيانة في التعليقات");
				}
			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {
				showMessage(_param2);
				circleProgressDialog.dismiss();
			}
		};
	}

	private void initializeLogic() {
		// Same key the click handler reads; if it is absent, requests go to a path with an empty
		// id.
		animeId = catidPrefs.getString("catid", "");
		circleProgressDialog.setProgressColor(Color.parseColor("#512da8"));
		circleProgressDialog.setTextColor(Color.parseColor("#512da8"));
		circleProgressDialog.showDialog();
		circleProgressDialog.changeText("");
		circleProgressDialog.setCancelable(false);
		// Starts the initial load; the dialog is non-cancelable until the listener dismisses it.
		api.startRequestNetwork("POST", "https://comments.example/api-c/" + animeId + "/data.php?update", "", _api_request_listener);
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}

	@Override
	public void onBackPressed() {
		// Removing "catid" means the next launch relies on the caller storing a fresh id.
		catidPrefs.edit().remove("catid").apply();
		finish();
	}
	@Override
	public void onDestroy(){
		catidPrefs.edit().remove("catid").apply();
		_timer.cancel();
		super.onDestroy();
	}

	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}

	@Deprecated
	public int getLocationX(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}

	@Deprecated
	public int getLocationY(View _v) {
		int[] _location = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}

	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Bounds are inclusive: min 1, max 6 gives nextInt(6) in 0..5, plus 1, so 1..6.
		return random.nextInt(_max - _min + 1) + _min;
	}

	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		// Only entries whose value is true are kept, converted to double positions in the array's
		// key order.
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
				_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}

	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels with the display density; at density 2, an input of 8 returns 16.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}

	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Binds each comment map to a row showing name, text and a relative time.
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
		public HashMap<String, Object> getItem(int _index) { return _data.get(_index);
		}

		@Override
		public long getItemId(int _index) { return _index;
		}

		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View _view = _v;
			// A recycled row is reused as is; only a null view triggers inflation.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.comment_item, null);
			}

			final TextView name = _view.findViewById(R.id.name);
			final TextView commants = _view.findViewById(R.id.commants);
			final TextView time = _view.findViewById(R.id.time);


			// Reads commentList rather than _data; they are the same object because every adapter
			// is built from commentList just before it is set.
			String tm = commentList.get(_position).get("tm").toString();
			// These labels are static TimeAgo settings and are set again on every row bind.
			TimeAgo.changeTextDay("Day Ago");
			TimeAgo.changeTextHour("Hour Ago");
			TimeAgo.changeTextMinute("Minute Ago");
			TimeAgo.changeTextSecond("Second Ago");

			// Parses the stored tm with the same pattern used when posting, so both patterns must
			// change together.
			time.setText(TimeAgo.ConvertWithSimpleDateFormat(tm, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")));
			name.setText(commentList.get(_position).get("name").toString());
			commants.setText(commentList.get(_position).get("commants").toString());

			return _view;
		}

	}

}
