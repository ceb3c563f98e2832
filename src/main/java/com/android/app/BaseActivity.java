package com.android.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.R;
import com.android.annotation.ViewUtils;
import com.android.net.OnHttpListener;
import com.android.utils.DataUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Map;

/**
 * Base screen: a title bar over the layout of setContentLayoutById, views and clicks bound from
 * the annotations, then initialize and onHttpRequest. It shows loading states, plays slide
 * transitions and keeps the login state and user info.
 */
public abstract class BaseActivity extends FragmentActivity implements OnHttpListener {

	static final String KEY_LOGIN = "isLogin";
	private View titleBar;
	private LoadingHelper loading;
	private boolean enterAnimation = true;
	private boolean exitAnimation = true;

	/**
	 * The layout of the screen; 0 for none.
	 */
	protected abstract int setContentLayoutById();

	/**
	 * Runs once the layout is set and bound.
	 */
	protected abstract void initialize();

	/**
	 * The id of the layout's own title row, which the loading view over the content leaves
	 * visible; 0 for none.
	 */
	protected int setTitleViewById() {
		return 0;
	}

	/**
	 * The id of the container that addFragment adds into.
	 */
	protected int setFragmentContentLayoutById() {
		return 0;
	}

	/**
	 * The first request of the screen, made right after initialize.
	 */
	protected void onHttpRequest() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaves the stack again in onDestroy.
		ActivityManager.getInstance().addActivity(this);
		// The base layout holds the title bar and the content frame; the screen's own layout goes
		// into the frame.
		setContentView(R.layout.android_layout_base);
		titleBar = findViewById(R.id.android_title_bar);
		((TextView) findViewById(R.id.android_title_text)).setText(getTitle());
		findViewById(R.id.android_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		FrameLayout content = (FrameLayout) findViewById(R.id.android_content);
		// setContentLayoutById is called twice, so it must return the same id each time.
		if (setContentLayoutById() != 0) {
			LayoutInflater.from(this).inflate(setContentLayoutById(), content, true);
		}
		// Made before inject and initialize, so initialize can already call showLoadingDialog.
		loading = new LoadingHelper(this, content, new Runnable() {

			@Override
			public void run() {
				onHttpRequest();
			}
		});
		// The title row is looked up in the whole window; an id with no view is ignored.
		if (setTitleViewById() != 0 && findViewById(setTitleViewById()) != null) {
			loading.setTitleView(findViewById(setTitleViewById()));
		}
		// Injecting from the decor view also reaches the ids of the base layout.
		ViewUtils.inject(this, getWindow().getDecorView());
		initialize();
		// Runs on every create, so again when the system recreates the activity.
		onHttpRequest();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it does not outlive the window.
		loading.dismiss();
		ActivityManager.getInstance().deleteActivity(this);
		super.onDestroy();
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		// Only hides loading; subclasses that override it need to call super, or the loading view
		// stays up.
		loading.dismiss();
	}

	/**
	 * A failed first load shows the error view over the content (a click retries
	 * onHttpRequest); any other failure a toast.
	 */
	@Override
	public void onHttpFailure(Request request, String exception) {
		Log.e(getClass().getSimpleName(), "onHttpFailure " + exception);
		// dismiss is true only when the CONTENT loading view was showing.
		if (loading.dismiss()) {
			loading.showError();
		} else {
			showToast(getString(R.string.android_network_error));
		}
	}

	public void showLoadingDialog(LoadingMode mode) {
		loading.show(mode);
	}

	public void dismissLoadingDialog() {
		loading.dismiss();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	public boolean isLogin() {
		// Kept in preferences, so it lasts across restarts; BaseFragment reads the same key.
		return new DataUtils().getBoolean(this, KEY_LOGIN, false);
	}

	public void setLogin(boolean login) {
		new DataUtils().setBoolean(this, KEY_LOGIN, login);
	}

	/**
	 * The cached user info: changes to the map are seen by every screen.
	 */
	public Map<String, String> getUserInfo() {
		return new DataUtils().getInfo(this);
	}

	public void setUserInfo(Map<String, String> info) {
		new DataUtils().setInfo(this, info);
	}

	/**
	 * extras may be null.
	 */
	public void startActivity(Class<?> cls, Bundle extras) {
		startActivity(newIntent(cls, extras));
	}

	public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		startActivityForResult(newIntent(cls, extras), requestCode);
		// startActivityForResult does not pass through startActivity(Intent), so the transition is
		// applied here too.
		if (enterAnimation) {
			overridePendingTransition(R.anim.android_anim_right_in, R.anim.android_anim_left_exit);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition applies only when called right after starting or finishing.
		if (enterAnimation) {
			overridePendingTransition(R.anim.android_anim_right_in, R.anim.android_anim_left_exit);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (exitAnimation) {
			overridePendingTransition(R.anim.android_anim_left_in, R.anim.android_anim_right_exit);
		}
	}

	public void setEnterAnimation(boolean enterAnimation) {
		this.enterAnimation = enterAnimation;
	}

	public void setExitAnimation(boolean exitAnimation) {
		this.exitAnimation = exitAnimation;
	}

	/**
	 * Adds a new instance of fragmentClass, with args, into setFragmentContentLayoutById.
	 */
	public void addFragment(Class<?> fragmentClass, Bundle args) {
		// With the default id 0 the fragment is added without a container view, so screens that
		// add fragments override setFragmentContentLayoutById.
		getSupportFragmentManager().beginTransaction()
				.add(setFragmentContentLayoutById(), Fragment.instantiate(this, fragmentClass.getName(), args))
				.commit();
	}

	/**
	 * Called when every requested permission has been granted.
	 */
	public void onPermissionsSuccess(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denial returns without a callback.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		// An empty result means the request was interrupted, and is skipped as well.
		if (grantResults.length > 0) {
			onPermissionsSuccess(requestCode, permissions, grantResults);
		}
	}

	private Intent newIntent(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
