package com.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.R;
import com.android.annotation.ViewUtils;
import com.android.net.OnHttpListener;
import com.android.utils.DataUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Map;

/**
 * Base fragment, the counterpart of BaseActivity: each time its view is made it inflates
 * setContentLayoutById under a title bar, binds the annotations, then calls initialize and
 * onHttpRequest.
 */
public abstract class BaseFragment extends Fragment implements OnHttpListener {

	private View titleBar;
	/**
	 * Null while the fragment has no view.
	 */
	private LoadingHelper loading;

	protected abstract int setContentLayoutById();

	/**
	 * Runs once the view is made and bound.
	 */
	protected void initialize() {
	}

	/**
	 * The first request, made right after initialize.
	 */
	protected void onHttpRequest() {
	}

	/**
	 * Data handed over by the host, before or after the view exists.
	 */
	public void onTransmitParameter(Object parameter) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here: the fragment manager adds the returned view to the container.
		View view = inflater.inflate(R.layout.android_layout_base, container, false);
		titleBar = view.findViewById(R.id.android_title_bar);
		view.findViewById(R.id.android_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		FrameLayout content = (FrameLayout) view.findViewById(R.id.android_content);
		// Must be a real layout id; unlike BaseActivity, 0 is not skipped.
		inflater.inflate(setContentLayoutById(), content, true);
		loading = new LoadingHelper(getActivity(), content, new Runnable() {

			@Override
			public void run() {
				onHttpRequest();
			}
		});
		// Bound against the fragment's own view before onViewCreated calls initialize.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs each time the view is made again, such as on return from the back stack.
		initialize();
		onHttpRequest();
	}

	@Override
	public void onDestroyView() {
		// Nulled so callbacks that arrive after the view is gone leave it alone; the null checks
		// below depend on this.
		loading.dismiss();
		loading = null;
		super.onDestroyView();
	}

	@Override
	public void onHttpSucceed(Response response, String result) {
		dismissLoadingDialog();
	}

	/**
	 * A failed first load shows the error view over the content (a click retries
	 * onHttpRequest); any other failure a toast.
	 */
	@Override
	public void onHttpFailure(Request request, String exception) {
		Log.e(getClass().getSimpleName(), "onHttpFailure " + exception);
		// A response can arrive after onDestroyView or after the fragment has left its activity;
		// each check covers one of these.
		if (loading != null && loading.dismiss()) {
			loading.showError();
		} else if (getActivity() != null) {
			showToast(getString(R.string.android_network_error));
		}
	}

	public void showLoadingDialog(LoadingMode mode) {
		if (loading != null) {
			loading.show(mode);
		}
	}

	public void dismissLoadingDialog() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	public void dismissErrorDialog() {
		if (loading != null) {
			loading.dismissError();
		}
	}

	/**
	 * Does nothing once the fragment has left its activity.
	 */
	public void showToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public void hideTitleBar() {
		titleBar.setVisibility(View.GONE);
	}

	public boolean isLogin() {
		// Same file and key as BaseActivity, so both see one login state.
		return new DataUtils().getBoolean(getActivity(), BaseActivity.KEY_LOGIN, false);
	}

	public Map<String, String> getUserInfo() {
		return new DataUtils().getInfo(getActivity());
	}

	public void setUserInfo(Map<String, String> info) {
		new DataUtils().setInfo(getActivity(), info);
	}

	/**
	 * Starts through the host activity, so BaseActivity's transition plays; extras may be null.
	 */
	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		getActivity().startActivity(intent);
	}
}
