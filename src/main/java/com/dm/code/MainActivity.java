/*
 * Host launcher screen that swaps the fragment container between a home page built here and the
 * find-center fragment returned by DMSDK, setting the title to match the page shown. onCreate
 * registers the app with DMSDK and adds one extra find-center column before it asks DMSDK for the
 * find fragment. The home page, MainFragment, sends each of its twenty buttons to a single DMSDK
 * call and uses its hosting activity as the context.
 */
package com.dm.code;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.host.listen.ChooseListener;
import com.dm.host.listen.ColumnOnclickListener;
import com.dm.llbx.sdk.DMSDK;

/**
 * 宿主应用的启动页：首页的每个按钮调用一个DMSDK功能，发现页展示SDK的查找中心
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Page title, rewritten by showFragment each time a page is swapped in.
	 */
	private TextView tv_title;
	/**
	 * Both fragments are built once in onCreate and reused, so each switch puts the same instance
	 * back into the container rather than a new one.
	 */
	private Fragment homeFragment;
	private Fragment findFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_main);
		tv_title = (TextView) findViewById(R.id.dm_main_tv_title);
		findViewById(R.id.dm_main_text_home_page).setOnClickListener(this);
		findViewById(R.id.dm_main_text_find_center).setOnClickListener(this);

		// setAppInfo and initMax run before every other DMSDK call made here; the values are
		// passed through as given.
		DMSDK.setAppInfo(this, 1001, "dm");
		DMSDK.initMax(this);
		// The column's click handler receives the activity as a parameter and shows the full view
		// on that activity rather than on the captured MainActivity.
		DMSDK.addFindCenterColumn(this, R.drawable.dm_icon_endview_appone, "手机加速", new ColumnOnclickListener() {
			@Override
			public void onclick(View v, Activity activity) {
				DMSDK.showFullView(activity, R.drawable.dm_icon_endview_ok, "加速完成", "手机已经很快了", true);
			}
		});

		homeFragment = new MainFragment();
		findFragment = DMSDK.getFindFragment(this);
		// The home page is shown first each time the activity is created.
		showFragment(homeFragment, "首页");
	}

	private void showFragment(Fragment fragment, String title) {
		tv_title.setText(title);
		// replace removes whatever fragment the container holds. commitAllowingStateLoss lets the
		// switch go through even after the state has been saved, but the change is then not part
		// of that saved state.
		getSupportFragmentManager().beginTransaction().replace(R.id.dm_main_framelayout, fragment).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view match neither branch and do nothing.
		if (v.getId() == R.id.dm_main_text_home_page) {
			showFragment(homeFragment, "首页");
		} else if (v.getId() == R.id.dm_main_text_find_center) {
			showFragment(findFragment, "发现");
		}
	}

	/**
	 * Home page of feature buttons, all sharing this fragment as their click listener and
	 * dispatched by view id.
	 */
	public static class MainFragment extends Fragment implements View.OnClickListener {
		private LinearLayout lin_main;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_main, container, false);
			// Every id listed must exist in fragment_main, because findViewById's result is used
			// without a null check.
			int[] ids = { R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4, R.id.openlanch,
					R.id.closelanch, R.id.startMNT, R.id.closeMNT, R.id.startPNT, R.id.regTooltip, R.id.closeTooltip,
					R.id.startThread, R.id.showcloseDialog, R.id.showLoadingView, R.id.showAppStartView,
					R.id.showBomBannerView, R.id.showHengView, R.id.showAppFindView, R.id.showFullView,
					R.id.showNoTitleFullView };
			for (int id : ids) {
				view.findViewById(id).setOnClickListener(this);
			}
			// Banners from the showHengView button are appended to the parent of bannerview, not
			// to bannerview itself, and each tap adds one more.
			lin_main = (LinearLayout) view.findViewById(R.id.bannerview).getParent();
			return view;
		}

		@Override
		public void onClick(View v) {
			// Read on each click and made final so the dialog callback below can finish the same
			// activity.
			final Activity context = getActivity();
			int id = v.getId();
			if (id == R.id.radioButton1) {
				DMSDK.setFlViewMode(context, DMSDK.FL_MODE_SINGLE);
			} else if (id == R.id.radioButton2) {
				DMSDK.setFlViewMode(context, DMSDK.FL_MODE_LAUNCHER);
			} else if (id == R.id.radioButton3) {
				DMSDK.setFlViewMode(context, DMSDK.FL_MODE_ALL);
			} else if (id == R.id.radioButton4) {
				DMSDK.setFlViewMode(context, DMSDK.FL_MODE_SINGLE_LAUNCHER);
			} else if (id == R.id.openlanch) {
				DMSDK.startFLView(context);
			} else if (id == R.id.closelanch) {
				DMSDK.closeFLView(context);
			} else if (id == R.id.startMNT) {
				DMSDK.startMNTView(context);
			} else if (id == R.id.closeMNT) {
				DMSDK.closeMNTView(context);
			} else if (id == R.id.startPNT) {
				DMSDK.showPushView(context);
			} else if (id == R.id.regTooltip) {
				DMSDK.startXFCView(context);
			} else if (id == R.id.closeTooltip) {
				DMSDK.closeXFCView(context);
			} else if (id == R.id.startThread) {
				DMSDK.showShortBanner(context);
			} else if (id == R.id.showcloseDialog) {
				// Choosing ok finishes the host activity; cancel leaves everything as it is.
				DMSDK.showHintDialog(context, "确定要退出吗？", new ChooseListener() {
					@Override
					public void ok() {
						context.finish();
					}

					@Override
					public void cancel() {
					}
				}, true);
			} else if (id == R.id.showLoadingView) {
				// The dialog is shown first and its texts are set afterwards.
				DMSDK.getLoadingDialog(context).show();
				DMSDK.setLoadingDialogCon(context, "正在加载", "请稍候", "马上就好");
			} else if (id == R.id.showAppStartView) {
				DMSDK.showAppStartView(context, 3, 0);
			} else if (id == R.id.showBomBannerView) {
				DMSDK.showBomBanner(context);
			} else if (id == R.id.showHengView) {
				lin_main.addView(DMSDK.getBannerView(context, DMSDK.BV_TYPE_WHITE_VIEW, true, 10));
			} else if (id == R.id.showAppFindView) {
				DMSDK.showFindCenter(context);
			} else if (id == R.id.showFullView) {
				DMSDK.showFullView(context, R.drawable.dm_icon_endview_ok, "清理完成", "已为您清理内存", true);
			} else if (id == R.id.showNoTitleFullView) {
				// The column is configured before showNoTitleFullView is called; tapping it only
				// shows a short toast on the activity passed in.
				DMSDK.setFullViewColumnOne(context, R.drawable.dm_icon_endview_appone, "手机加速", "后台应用太多",
						"立即加速", new ColumnOnclickListener() {
							@Override
							public void onclick(View v, Activity activity) {
								Toast.makeText(activity, "手机加速", Toast.LENGTH_SHORT).show();
							}
						});
				DMSDK.showNoTitleFullView(context);
			}
		}
	}
}
