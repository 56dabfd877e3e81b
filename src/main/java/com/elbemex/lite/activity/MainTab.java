/*
 * Hosts the app's main screen: a three-page ViewPager, a left drawer menu, a toolbar whose save,
 * delete and share buttons act on the history page, and Facebook login. onCreate attaches a
 * database adapter to the DB singleton, counts launches for a review prompt, wires one shared
 * click listener, builds the pages, registers the login callback, then loads any stored login row
 * into the LoginInfo singleton before setLoginInfo draws the drawer from it. After a Facebook
 * login, the Graph profile is stored locally, posted to a server by RetriveTask through the
 * postParameters field, and the drawer is redrawn. The save button's visibility doubles as the
 * flag for history edit mode, which the back key and page changes cancel.
 */
package com.elbemex.lite.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.MobileAds;
import com.elbemex.lite.LoginInfo;
import com.elbemex.lite.R;
import com.elbemex.lite.db.DB;
import com.elbemex.lite.db.DBAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainTab extends FragmentActivity {

	/**
	 * Created in onCreate before setFaceBookLoginButton registers with it; onActivityResult feeds
	 * it the login results.
	 */
	private CallbackManager callbackManager;

	private ViewPager mViewPager;
	/**
	 * Page 1 of this adapter is cast to TabFragment3 wherever history actions are forwarded.
	 */
	private TabFragmentAdapter mPagerAdapter;
	private DrawerLayout mDrawerLayout;

	private ImageButton mbtnMore;
	private ImageButton mbtnSave;
	private ImageButton mbtnDelete;
	private ImageButton mbtnShare;
	/**
	 * Filled on the main thread by saveWeb and read by RetriveTask in the background; each saveWeb
	 * call replaces the list.
	 */
	private ArrayList<NameValuePair> postParameters;

	/**
	 * Shown at startup and again while the Facebook profile request runs.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Both thresholds must be met before app_launched shows the review dialog.
	 */
	private static final int DAYS_UNTIL_PROMPT = 3;//Min number of days
	private static final int LAUNCHES_UNTIL_PROMPT = 7;//Min number of launches

	/**
	 * One listener for drawer entries, tab buttons and toolbar buttons, dispatched on the clicked
	 * view's id.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.navi_leftMore: {
				if (mDrawerLayout.isDrawerVisible(Gravity.START) == true)
					mDrawerLayout.closeDrawer(Gravity.START);
				else
					mDrawerLayout.openDrawer(Gravity.START);
				break;
			}
			case R.id.left_menu_logout:
				setLogOut();
				mDrawerLayout.closeDrawer(Gravity.START);
				break;
			// Drawer entries and tab buttons share page indexes: measure and tab 1 go to page 0,
			// history and tab 2 to page 1, help and tab 3 to page 2.
			case R.id.left_menu_measure:
			case R.id.tab_menu1:
				mDrawerLayout.closeDrawer(Gravity.START);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.left_menu_history:
			case R.id.tab_menu2:
				mDrawerLayout.closeDrawer(Gravity.START);
				mViewPager.setCurrentItem(1);
				break;
			case R.id.left_menu_help:
			case R.id.tab_menu3:
				mDrawerLayout.closeDrawer(Gravity.START);
				mViewPager.setCurrentItem(2);
				break;
			case R.id.navi_save:
			case R.id.navi_delete:
			// The view id is passed on so the history page can tell save, delete and share apart.
			case R.id.navi_share: {
				TabFragment3 tab = (TabFragment3) mPagerAdapter.getItem(1);
				tab.clickRightMenu(v.getId());
				break;
			}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the layout holds the Facebook login button and
		// profile picture views.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_main);

		app_launched(this);

		DB db = DB.GetInstance();
		// The adapter is attached only once; later creations of this activity reuse it.
		if (!db.BeingADP())
			db.SetDBADP(new DBAdapter(this));

		//Show waiting process
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.msg_wating));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

		callbackManager = CallbackManager.Factory.create();

		//Set Screen On
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		//Set Navigation View
		mbtnMore = (ImageButton) findViewById(R.id.navi_leftMore);
		mbtnSave = (ImageButton) findViewById(R.id.navi_save);
		mbtnDelete = (ImageButton) findViewById(R.id.navi_delete);
		mbtnShare = (ImageButton) findViewById(R.id.navi_share);

		// Starts outside edit mode: the more button shows and the three history buttons are
		// hidden.
		setViewHistoryMenu(View.GONE);

		//Set Left Menu
		findViewById(R.id.left_menu_measure).setOnClickListener(onClick);
		findViewById(R.id.left_menu_history).setOnClickListener(onClick);
		findViewById(R.id.left_menu_help).setOnClickListener(onClick);
		findViewById(R.id.left_menu_logout).setOnClickListener(onClick);

		//Set Menu Listener
		findViewById(R.id.tab_menu1).setOnClickListener(onClick);
		findViewById(R.id.tab_menu2).setOnClickListener(onClick);
		findViewById(R.id.tab_menu3).setOnClickListener(onClick);

		//Set Navigation Listener
		mbtnMore.setOnClickListener(onClick);
		mbtnSave.setOnClickListener(onClick);
		mbtnDelete.setOnClickListener(onClick);
		mbtnShare.setOnClickListener(onClick);

		//Set Each Tab
		setTab();

		//Set FacebookLogin
		setFaceBookLoginButton();

		// isLogined must run before setLoginInfo, since it is what copies a stored login into
		// LoginInfo; the dialog is dismissed either way.
		if (isLogined() == false)
			progressDialog.dismiss();
		else
			progressDialog.dismiss();

		setLoginInfo();

	}

	/**
	 * Counts launches in the "apprater" preferences and shows ReviewDialog once there have been at
	 * least 7 launches and 3 days since the first; once "dontshowagain" is true nothing is
	 * counted. The dialog receives the same editor.
	 */
	private void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return ;
		}

		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch was recorded, so the current time becomes the start of the
		// waiting period.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int before being added to
			// the long.
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000 )) {
				ReviewDialog dlg = new ReviewDialog(this, editor);
				dlg.setCancelable(false);
				dlg.show();
			}
		}
		// Stores the new count and, on first launch, the start time, whether or not the dialog
		// appeared.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setStatusBarColor and the system-bar background flag exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.colorLukken));
		}

	}

	/**
	 * Reads the first row of the "login" table by column position (name, gender, age, id) into
	 * LoginInfo and returns true if any row exists.
	 */
	private boolean isLogined() {
		boolean res = false;
		DB db = DB.GetInstance();
		db.open();

		String query = String.format("select * from %s", "login");
		Cursor c = db.rawQuery(query, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			res = true;
			String name = c.getString(0);
			int gender = c.getInt(1);
			int age = c.getInt(2);
			String id = c.getString(3);

			LoginInfo info = LoginInfo.getInstance();
			info.setName(name);
			info.setGender(gender);
			info.setAge(age);
			info.setId(id);
		}
		// The cursor is closed before db.close so nothing still reads from the closed database.
		if (c != null)
			c.close();

		db.close();
		return res;
	}

	/**
	 * Asks for profile and birthday access; on success a Graph "me" request fetches id, name,
	 * gender and birthday. Cancel does nothing and an error is only logged.
	 */
	private void setFaceBookLoginButton() {
		LoginButton loginButton = (LoginButton) findViewById(R.id.login_button);

		// Callback registration
		loginButton.setReadPermissions(Arrays.asList("public_profile", "user_birthday"));
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				progressDialog.show();
				//When Facebook is successfully joined
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// Order matters: saveWeb and setLoginInfo read LoginInfo, which
						// saveLoginInfo fills only when its insert succeeds.
						saveLoginInfo(object);
						saveWeb();
						setLoginInfo();
						progressDialog.dismiss();
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id, name, gender, birthday");
				request.setParameters(parameters);
				request.executeAsync();

			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				Log.e("LoginErr", exception.toString());
			}
		});
	}

	/**
	 * Missing fields keep the defaults: empty id and name, gender 1, age 0.
	 */
	private void saveLoginInfo(JSONObject object) {
		String id = "";
		String name = "";
		int gender = 1;
		int age = 0;

		try {
			if (object.has("id"))
				id = object.getString("id");
			if (object.has("name"))
				name = object.getString("name");
			// Only the exact string "male" gives 1; any other value gives 2.
			if (object.has("gender")) {
				String genderStr = object.getString("gender");
				if (genderStr.equals("male"))
					gender = 1;
				else
					gender = 2;
			}

			// The third "/" field is taken as the year and age is the current year minus it,
			// ignoring month and day, so someone born in the last month of a year counts a year
			// older from the start of the next. A birthday with fewer than two slashes throws, and
			// the catch below then skips the insert.
			if (object.has("birthday")) {
				String year = object.getString("birthday").split("/")[2];
				int y = Integer.parseInt(year);
				Calendar cal = Calendar.getInstance();
				int thisY = cal.get(Calendar.YEAR);
				age = thisY - y;
			}

			DB db = DB.GetInstance();
			db.open();
			ContentValues v;

			v = new ContentValues();
			v.put("name", name);
			v.put("gender", gender);
			v.put("age", age);
			v.put("id", id);
			// LoginInfo changes only when Insert reports a positive result.
			if(db.Insert("login", v) > 0) {
				//Login Succeed
				LoginInfo info = LoginInfo.getInstance();
				info.setName(name);
				info.setGender(gender);
				info.setAge(age);
				info.setId(id);
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the member layout with name, logout entry and profile picture when LoginInfo has an
	 * id, otherwise the login layout.
	 */
	private void setLoginInfo() {
		LoginInfo info = LoginInfo.getInstance();
		TextView txtName = (TextView)findViewById(R.id.userName);
		View userLayout = findViewById(R.id.user_layout);
		View memberLayout = findViewById(R.id.member_layout);

		ProfilePictureView imgPhoto = (ProfilePictureView)findViewById(R.id.userImage);

		String name = info.getName();
		String id = info.getId();
		// An empty id means logged out. LoginInfo holds a non-empty id only after a stored or newly
		// inserted login.
		if (id.length() > 0) {
			if (name.length() > 0) {
				txtName.setText(name);
			}
			else {
				txtName.setText("");
			}
			userLayout.setVisibility(View.GONE);
			memberLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.left_menu_logout_layout).setVisibility(View.VISIBLE);
			// The profile picture is looked up by the Facebook id.
			imgPhoto.setProfileId(id);
		}
		else {
			txtName.setText("");
			userLayout.setVisibility(View.VISIBLE);
			memberLayout.setVisibility(View.GONE);
			findViewById(R.id.left_menu_logout_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the stored row, the Facebook session and LoginInfo before setLoginInfo, so the redraw
	 * takes the empty-id branch.
	 */
	private void setLogOut() {
		DB db = DB.GetInstance();
		db.open();
		db.DeleteAll("login");
		db.close();

		LoginManager.getInstance().logOut();
		LoginInfo.getInstance().clear();
		setLoginInfo();
	}

	/**
	 * Reloads the history page, page 1 of the adapter.
	 */
	public void updateHistory() {
		TabFragment3 tab = (TabFragment3) mPagerAdapter.getItem(1);
		tab.refresh();
	}
	/**
	 * Sends the login only when there is an id and Wi-Fi or mobile data is connected; otherwise
	 * nothing is sent.
	 */
	private void saveWeb() {
		LoginInfo info = LoginInfo.getInstance();
		if (info.getId().length() > 0) {
			//Checking Network Active State
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			//Get Country
			String country = getResources().getConfiguration().locale.getCountry();

			//When network is connected
			if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
				postParameters = new ArrayList<>();
				postParameters.add(new BasicNameValuePair("id", info.getId()));
				// Age and gender go as decimal strings, for example gender 2 becomes "2".
				postParameters.add(new BasicNameValuePair("age", String.format("%d", info.getAge())));
				postParameters.add(new BasicNameValuePair("gender", String.format("%d", info.getGender())));
				postParameters.add(new BasicNameValuePair("country", country));
				postParameters.add(new BasicNameValuePair("type", "facebook"));

				// The response is not used: onPostExecute does nothing with it.
				new RetriveTask().execute("http://app.example/ajax/user.ajax.php");
			}
		}
	}


	/**
	 * VISIBLE enters edit mode, showing save, delete and share and hiding more; any other state
	 * shows more and applies that state to the three buttons.
	 */
	public void setViewHistoryMenu(int viewState) {
		if (viewState == View.VISIBLE)
			mbtnMore.setVisibility(View.GONE);
		else
			mbtnMore.setVisibility(View.VISIBLE);

		mbtnSave.setVisibility(viewState);
		mbtnDelete.setVisibility(viewState);
		mbtnShare.setVisibility(viewState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A hidden save button means not in edit mode, so Back asks whether to exit.
			if (mbtnSave.getVisibility() == View.GONE) {
				new AlertDialog.Builder(this)
						.setMessage(getString(R.string.str_exit))
						.setPositiveButton(getString(R.string.str_dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Ends the whole process rather than finishing the activity.
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
						.setNegativeButton(getString(R.string.str_dialog_cancel), null)
						.show();
			}
			else {
				// In edit mode, Back only leaves it; -1 tells the history page no action was
				// picked.
				setViewHistoryMenu(View.GONE);
				TabFragment3 tab = (TabFragment3)mPagerAdapter.getItem(1);
				tab.clickRightMenu(-1);
			}

			// Back is consumed here, so the default handling that would close the activity never
			// runs.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the pager and keeps the tab buttons and indicators in step with the selected page.
	 */
	private void setTab() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new TabFragmentAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// The selected tab's button turns white, the others gray, and only its indicator
				// view stays visible.
				switch (position) {
					case 0:
						((Button)findViewById(R.id.tab_menu1)).setTextColor(getResources().getColor(R.color.colorWhite));
						((Button)findViewById(R.id.tab_menu2)).setTextColor(getResources().getColor(R.color.colorGray2));
						((Button)findViewById(R.id.tab_menu3)).setTextColor(getResources().getColor(R.color.colorGray2));

						findViewById(R.id.first_tab).setVisibility(View.VISIBLE);
						findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);

						// Leaving the history page cancels edit mode the same way the back key
						// does.
						if (mbtnSave.getVisibility() == View.VISIBLE) {
							setViewHistoryMenu(View.GONE);
							TabFragment3 tab = (TabFragment3)mPagerAdapter.getItem(1);
							tab.clickRightMenu(-1);
						}
						break;

					case 1:
						((Button)findViewById(R.id.tab_menu1)).setTextColor(getResources().getColor(R.color.colorGray2));
						((Button)findViewById(R.id.tab_menu2)).setTextColor(getResources().getColor(R.color.colorWhite));
						((Button)findViewById(R.id.tab_menu3)).setTextColor(getResources().getColor(R.color.colorGray2));

						findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.second_tab).setVisibility(View.VISIBLE);
						findViewById(R.id.third_tab).setVisibility(View.INVISIBLE);

						break;

					case 2:
						((Button)findViewById(R.id.tab_menu1)).setTextColor(getResources().getColor(R.color.colorGray2));
						((Button)findViewById(R.id.tab_menu2)).setTextColor(getResources().getColor(R.color.colorGray2));
						((Button)findViewById(R.id.tab_menu3)).setTextColor(getResources().getColor(R.color.colorWhite));

						findViewById(R.id.first_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.second_tab).setVisibility(View.INVISIBLE);
						findViewById(R.id.third_tab).setVisibility(View.VISIBLE);
						// Same cancellation as on page 0, since the toolbar buttons belong to the
						// history page.
						if (mbtnSave.getVisibility() == View.VISIBLE) {
							setViewHistoryMenu(View.GONE);
							TabFragment3 tab = (TabFragment3)mPagerAdapter.getItem(1);
							tab.clickRightMenu(-1);
						}
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this the LoginButton callback would never receive the login result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts postParameters as a UTF-8 form with a 15 s connect and 10 s read timeout and returns
	 * the response body, or null on any failure or empty response.
	 */
	private class RetriveTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... mUrl) {
			//Save User Data on Server
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpClient client = new DefaultHttpClient(httpParams);

			HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 10000);

			HttpPost requestServer = new HttpPost(mUrl[0]);
			HttpResponse response;
			String res = null;

			try {
				requestServer.setEntity(new UrlEncodedFormEntity(postParameters,	"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			try {
				response = client.execute(requestServer);

				if (response.getEntity() != null) {
					try {
						res = EntityUtils.toString(response.getEntity());
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			} catch (UnknownHostException | SocketTimeoutException ce) {

			} catch (ConnectTimeoutException ce) {

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
			} catch (ConnectException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
}
