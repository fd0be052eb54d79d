/*
 * Shows one page fragment inside a host FragmentActivity, which passes its lifecycle and key
 * callbacks on to this helper. The page type comes from an int extra, and a "pageType" query
 * parameter in the intent's data URI can replace it. For the end and web pages, the URI's other
 * query parameters are first copied into extras and then read back into the fragment. Each page is
 * added to the frame layout in its own transaction that is pushed on the back stack, so onCreate
 * and every onNewIntent stack a new page. Back presses pop that stack one page at a time and
 * finish the activity when only one entry is left.
 */
package com.dm.llbx.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dm.codelib.utils.LOG;
import com.dm.llbx.common.App;

public class EntranceActivityUtil {
	/**
	 * Page type codes read from the FragmnetType extra and matched by the switch in
	 * setFragmentView. Any other value falls to the default branch, which shows the find page
	 * without arguments.
	 */
	public static final int Fragment_FindCenter = 1;//发现中心
	public static final int Fragment_EndView = 2;//优化结束页
	public static final int Fragment_BaseWebView = 3;//基础
	
	public static final int Fragment_AppCenter = 5;//应用中心
	public static final int Fragment_GameCenter = 6;//游戏中心
	public static final int Fragment_ReadCenter = 7;//阅读中心
	public static final int Fragment_ShopCenter = 8;//商城中心
	/**
	 * Intent extra key holding one of the page type codes above; when it is absent, the find page
	 * (1) is used.
	 */
	public static final String FragmnetType = "FRAGMNET_TYPE";//Intent带入参数，打开页面Fragment类型
	/**
	 * Host activity whose window, fragment manager and intent this helper works on. onCreate
	 * should run from the host's onCreate before anything else, because it sets the content view
	 * that holds the frame layout the fragments go into.
	 */
	private FragmentActivity  mFragmentActivity = null;
	public EntranceActivityUtil(FragmentActivity mFragmentActivity) {
		super();
		this.mFragmentActivity = mFragmentActivity;
	}
	/**
	 * Last instance created for each page type. Each is replaced on every call of setFragmentView
	 * that picks that type, and all are cleared in onDestroy.
	 */
	private FindFragMent findFragMent = null;
	private EndViewFragment endViewFragment = null;
	private BaseWebViewFragment baseWebViewFragment = null;
	
	private AppCenterFragment appCenterFragment = null;
	private GameCenterFragment gameCenterFragment = null;
	private ReadCenterFragment readCenterFragment = null;
	
			
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or the platform throws.
		mFragmentActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFragmentActivity.setContentView(App.getIdByName(mFragmentActivity, "layout", "dm_entrance"));
		
		// A recreated activity gets its pages back from the saved state.
		if (savedInstanceState == null) {
			setFragmentView(mFragmentActivity.getIntent(),mFragmentActivity);
		}
		
	}
	


	/**
	 * Each new intent adds another page on top, so a link opened twice leaves two entries on the
	 * back stack.
	 */
	public void onNewIntent(Intent intent) {
		setFragmentView(intent, mFragmentActivity);
	}
	
	public void setFragmentView(Intent intent,FragmentActivity activity){
		
		// Example: extras {FRAGMNET_TYPE=6} with data ?pageType=EndView&iconid=x gives type 2, and
		// iconid falls back to 0 because "x" fails to parse.
		int type = intent.getIntExtra(FragmnetType, Fragment_FindCenter);
		Uri uri = intent.getData();
		// the "pageType" query parameter of a link overrides the fragment type from the extras
		if (uri != null) {
			String pageType = uri.getQueryParameter("pageType");
			if (pageType != null) {
				if (pageType.equals("FindCenter")) {
					type = Fragment_FindCenter;
				}
				else if(pageType.equals("EndView")){
					type = Fragment_EndView;
					// URI values are written into the intent's extras so the switch below reads
					// end-page arguments the same way for links and for plain extras. A missing
					// parameter writes its default here, which overwrites any extra of the same
					// name.
					int endType = getIntFromUri(uri,"type",EndViewFragment.TYPE_NOTITLE);
					intent.putExtra("type", endType);
					int iconid = getIntFromUri(uri,"iconid",0);
					intent.putExtra("iconid",iconid);
					String title = getStringFromUri(uri,"title","示例工作室");
					intent.putExtra("title",title);
					String con = getStringFromUri(uri,"con","");
					intent.putExtra("con",con);
					boolean hideSpeed = getBoolFromUri(uri, "hideSpeed",false);
					intent.putExtra("hideSpeed",hideSpeed);
					
				}
				else if(pageType.equals("BaseWebView")){
					type = Fragment_BaseWebView;
					String title = getStringFromUri(uri,"title","示例工作室");
					String url = getStringFromUri(uri,"url","http://www.baidu.com/");
					intent.putExtra("title",title);
					intent.putExtra("url",url);
				}
				else if(pageType.equals("AppCenter")){
					type = Fragment_AppCenter;
				}
				else if(pageType.equals("GameCenter")){
					type = Fragment_GameCenter;
				}
				else if(pageType.equals("ReadCenter")){
					type = Fragment_ReadCenter;
				}
				else if(pageType.equals("ShopCenter")){
					type = Fragment_ShopCenter;
				}
			}
		}
		
		// One transaction covers whichever page is chosen. The custom animations set only the exit
		// and pop-exit animations and leave enter and pop-enter at 0, meaning none.
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(0, App.getIdByName(activity, "anim","dm_activity_downup_close"), 0, App.getIdByName(activity, "anim","dm_activity_downup_close"));
		switch (type) {
		case Fragment_FindCenter:
			findFragMent = new FindFragMent();
			Bundle findbundle = new Bundle();
			// The find page gets its type code as an argument here, while the default branch below
			// adds the same fragment class with no arguments.
			findbundle.putInt("type", type);
			findFragMent.setArguments(findbundle);
			if (findFragMent != null && !findFragMent.isAdded()) {
				transaction.add(App.getIdByName(activity, "id", "dm_entrance_framelayout"), findFragMent);
			}
			break;
		case Fragment_EndView:
			
			// Read from the extras, which the link branch above already filled, so links and
			// direct intents reach the same values.
			int endType = intent.getIntExtra("type", EndViewFragment.TYPE_NOTITLE);
			if (endType==EndViewFragment.TYPE_Service) {
				// Only for the service end type is the activity transition replaced with the
				// left-right open animation; the call goes to the stored host activity, not to the
				// activity parameter.
				mFragmentActivity.overridePendingTransition(App.getIdByName(activity, "anim","dm_activity_leftright_open"), 0);
			}
			int iconid = intent.getIntExtra("iconid", 0);
			String title = intent.getStringExtra("title");
			String con = intent.getStringExtra("con");
			boolean hideSpeed = intent.getBooleanExtra("hideSpeed", false);
			endViewFragment = new EndViewFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", endType);
			bundle.putInt("iconid", iconid);
			bundle.putString("title", title);
			bundle.putString("con", con);
			bundle.putBoolean("hideSpeed", hideSpeed);
			endViewFragment.setArguments(bundle);
			if (endViewFragment != null && !endViewFragment.isAdded()) {
				transaction.add(App.getIdByName(activity, "id", "dm_entrance_framelayout"), endViewFragment);
			}
			break;	
		case Fragment_BaseWebView:
			String baseWebViewTitle = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			// The web page is the only one added with a tag, "basewebview", which onKeyDown uses
			// to find it and offer it the back key.
			baseWebViewFragment = new BaseWebViewFragment(baseWebViewTitle, url);
			if (baseWebViewFragment != null && !baseWebViewFragment.isAdded()) {
				transaction.add(App.getIdByName(activity, "id", "dm_entrance_framelayout"), baseWebViewFragment,"basewebview");
			}
			
			break;
		case Fragment_AppCenter:
			appCenterFragment = new AppCenterFragment();
			if (appCenterFragment != null && !appCenterFragment.isAdded()) {
				transaction.add(App.getIdByName(activity, "id", "dm_entrance_framelayout"), appCenterFragment);
			}
			break;
		case Fragment_GameCenter:
			gameCenterFragment = new GameCenterFragment();
			if (gameCenterFragment != null && !gameCenterFragment.isAdded()) {
				transaction.add(App.getIdByName(activity, "id", "dm_entrance_framelayout"), gameCenterFragment);
			}
			break;
		case Fragment_ReadCenter:
			readCenterFragment = new ReadCenterFragment();
			if (readCenterFragment != null && !readCenterFragment.isAdded()) {
				transaction.add(App.getIdByName(activity, "id", "dm_entrance_framelayout"), readCenterFragment);
			}
			break;
		case Fragment_ShopCenter:
			
			break;
		default:
			findFragMent = new FindFragMent();
			if (findFragMent != null && !findFragMent.isAdded()) {
				transaction.add(App.getIdByName(activity, "id", "dm_entrance_framelayout"), findFragMent);
			}
			break;
		}
		// Every transaction pushes one back-stack entry named after the type code, for example "3"
		// for the web page; backFragment counts these entries.
		transaction.addToBackStack(""+type);
		// commitAllowingStateLoss lets the transaction run even after the activity state was
		// saved, as when a new intent arrives while the activity is stopped. Such a change can be
		// lost if the activity is later recreated.
		transaction.commitAllowingStateLoss();
	}
		
	
	
	/**
	 * Only this helper's references are dropped; the fragments stay with the fragment manager.
	 */
	public void onDestroy() {
		LOG.v("onDestroy");
		if (findFragMent!=null) {
			findFragMent = null;
		}
		if (endViewFragment!=null) {
			endViewFragment = null;
		}
		if (baseWebViewFragment!=null) {
			baseWebViewFragment = null;
		}
		if (appCenterFragment!=null) {
			appCenterFragment = null;
		}
		if (gameCenterFragment!=null) {
			gameCenterFragment = null;
		}
		if (readCenterFragment!=null) {
			readCenterFragment = null;
		}
	}
	
	/**
	 * Lifecycle hooks forwarded by the host that do nothing here.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}
	
	public void onRestart() {
	}

	public void onStart() {
	}

	public void onResume() {

	}

	public void onPause() {

	}

	public void onStop() {
	}
	public void onConfigurationChanged(Configuration newConfig) {
	}
	 
	
	/**
	 * Back is always consumed by returning true. A visible tagged web page that implements
	 * OnKeyDown gets the key first, and one page is popped only if it returns false; in every
	 * other case backFragment runs directly. Other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = mFragmentActivity.getSupportFragmentManager().findFragmentByTag("basewebview");
		 	if (fragment!=null && fragment.isVisible()) {
		 		if (fragment instanceof OnKeyDown) {
		 			boolean havehandle = ((OnKeyDown)fragment).onKeyDown(keyCode, event);
		 			if (havehandle) {
		 				return true;
					}
		 			else {
		 				backFragment();
		 				return true;
					}
				} else {
					backFragment();
	 				return true;
				}
			}
		 	else {
		 		backFragment();
 				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false, reporting every touch as not consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		
		return false;
	}
	
	
	 
	/**
	 * More than one entry means an earlier page lies beneath, so the top one is popped. At one
	 * entry, popping would undo the first page's add and leave the frame empty, so the activity
	 * finishes instead.
	 */
	public void backFragment(){
		FragmentManager mfm = mFragmentActivity.getSupportFragmentManager();
		if (mfm.getBackStackEntryCount()>1) {
			mfm.popBackStack();
		} else {
			mFragmentActivity.finish();
		}
	}
	
	
	/**
	 * Implemented by a page that wants the back key before the pop; returning true means it
	 * handled the key and nothing is popped.
	 */
	public interface OnKeyDown{
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}
	
	/**
	 * Returns defValue when the parameter is missing or is not a decimal int. For example, "12"
	 * gives 12, while "12a" prints the stack trace and gives the default.
	 */
	private int getIntFromUri(Uri uri,String KeyStr,int defValue){
		String valueStr =  uri.getQueryParameter(KeyStr);
		if (valueStr!=null) {
			try {
				return Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}
	
	/**
	 * Any value that is present is returned as it is; the default applies only when the parameter
	 * is absent.
	 */
	private String getStringFromUri(Uri uri,String KeyStr,String defValue){
		String valueStr =  uri.getQueryParameter(KeyStr);
		if (valueStr!=null) {
			return valueStr;
		}
		return defValue;
	}
	
	/**
	 * Only the exact lowercase text "true" gives true. "True" or "1" give false rather than the
	 * default, which is used only when the parameter is absent.
	 */
	private boolean getBoolFromUri(Uri uri,String KeyStr,boolean defValue){
		String valueStr =  uri.getQueryParameter(KeyStr);
		if (valueStr!=null) {
			return valueStr.equals("true");
		}
		return defValue;
	}
	
}
