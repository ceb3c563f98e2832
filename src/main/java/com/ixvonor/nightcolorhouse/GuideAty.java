/*
 * First-run guide of three full-screen images in a ViewPager, kept in step with a three-button
 * RadioGroup. initialize reads the stored isFirst flag and starts LauncherAty at once when the
 * guide was already seen. Otherwise the user pages through, and resting on the last page posts a
 * delayed message. Its handler stores isFirst as false and opens LauncherAty. Every start and
 * finish here calls setEnterAnimation(false) or setExitAnimation(false) first.
 */
package com.ixvonor.nightcolorhouse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.android.annotation.ViewInject;
import com.android.app.BaseActivity;
import com.android.utils.DataUtils;
import com.android.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/** 导航界面 */
public class GuideAty extends BaseActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	@ViewInject(value = R.id.guide_vp)
	private ViewPager guideVp;
	@ViewInject(value = R.id.rdogroup)
	private RadioGroup rdogroup;

	private List<ImageView> list;
	private ImageView image;
	private ViewPagerAdapter adapter;

	@Override
	protected int setContentLayoutById() {

		return R.layout.aty_guide;
	}

	@Override
	protected void initialize() {

		hideTitleBar();
		// Defaults to true, so the guide shows when no value has been stored yet.
		boolean isFirst = new DataUtils().getBoolean(this, "isFirst", true);


		// Writes needVerify false to the "itcast" preferences on every guide start, before the
		// isFirst check.
		setSharedPreference(false);


		if (!isFirst) {
			startActivity(LauncherAty.class, null);
			finish();
		}

		list = new ArrayList<ImageView>();
		// The loop count of 3 must match this array and the page indexes 0 to 2 used by both
		// listeners.
		int[] imgs = new int[]{
				R.drawable.ic_guide_01,
				R.drawable.ic_guide_02,R.drawable.ic_guide_03};
		for (int i = 0; i < 3; i++) {
			image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(imgs[i]);
			list.add(image);
		}
		adapter = new ViewPagerAdapter();
		guideVp.setAdapter(adapter);
		guideVp.addOnPageChangeListener(this);
		rdogroup.setOnCheckedChangeListener(this);
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return ListUtils.getSize(list);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// Each page object is the ImageView itself, so an identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The views are created once in initialize and are only attached and detached here.
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Resting fully on the last page leaves the guide after half a second, once however often
		// the rest is reported.
		if (position == 2 && positionOffset == 0 && positionOffsetPixels == 0 && !handler.hasMessages(1111))
			handler.sendEmptyMessageDelayed(1111, 500);
	}

	@Override
	public void startActivity(Intent intent) {

		setEnterAnimation(false);
		super.startActivity(intent);
	}

	@Override
	public void finish() {

		setExitAnimation(false);
		super.finish();
	}

	/**
	 * Receives the message posted from onPageScrolled; any message that reaches it ends the guide.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			
			// 把是否是第一次进入的标识存储起来 false
			new DataUtils().setBoolean(GuideAty.this, "isFirst", false);
			
			Intent intent = new Intent(GuideAty.this, LauncherAty.class);
			startActivity(intent);
			finish();
		}

	};

	@Override
	public void onPageSelected(int arg0) {

		// Checking the matching radio button calls back into onCheckedChanged, which sets the same
		// page index again.
		switch (arg0) {
		case 0:
			rdogroup.check(R.id.rbtn_one);
			break;

		case 1:
			rdogroup.check(R.id.rbtn_tow);
			break;

		case 2:
			rdogroup.check(R.id.rbtn_three);
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		switch (checkedId) {
		case R.id.rbtn_one:
			guideVp.setCurrentItem(0);
			break;

		case R.id.rbtn_tow:
			guideVp.setCurrentItem(1);
			break;

		case R.id.rbtn_three:
			guideVp.setCurrentItem(2);
			break;

		default:
			break;
		}

	}

	public void setSharedPreference(boolean needVerify){
		// commit writes the value synchronously before returning.
		SharedPreferences sharedPreferences = getSharedPreferences("itcast", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean("needVerify",needVerify);
		edit.commit();

	}

}
