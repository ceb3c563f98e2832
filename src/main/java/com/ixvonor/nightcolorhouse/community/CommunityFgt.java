package com.ixvonor.nightcolorhouse.community;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.utils.ListUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.index.message.MessageCenterAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.UnReadMessageReceiverUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Community tab that keeps a radio-button tab bar, a sliding underline and a three-page ViewPager
 * in step, and gates its actions behind login.
 */
public class CommunityFgt extends BaseFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener
{
	@ViewInject(R.id.linlay_title)
	private LinearLayout linlay_title;

	@ViewInject(R.id.rdogroup)
	private RadioGroup rdogroup;
	@ViewInject(R.id.rbtn_1)
	private RadioButton rbtn_1;

	@ViewInject(R.id.view_underline)
	private View view_underline;
	@ViewInject(R.id.view_pager)
	private ViewPager view_pager;
	@ViewInject(R.id.tv_message_circle)
	private TextView tv_message_circle;
	private FragmentAdapter fragmentAdapter;
	private List<BaseFragment> list;
	private AllFgt allFgt;
	private NewestFgt newestFgt;
	private EssenceFgt essenceFgt;

	private UnReadMessageReceiverUtils unReadMessageReceiverUtils;

	protected int setContentLayoutById()
	{
		return R.layout.fgt_community;
	}

	@Override
	protected void initialize()
	{
		super.initialize();
		this.hideTitleBar();
		StatusBarUtils.setStatusBarTranslucent(this.getActivity(), linlay_title);

		// The adapter uses the activity's fragment manager, so the child pages belong to the
		// activity rather than to this fragment.
		fragmentAdapter = new FragmentAdapter(this.getActivity().getSupportFragmentManager());
		list = new ArrayList<BaseFragment>();
		allFgt = new AllFgt();
		newestFgt = new NewestFgt();
		essenceFgt = new EssenceFgt();

		// The list order sets the page index: 0 all, 1 newest, 2 essence, matching rbtn_1 to
		// rbtn_3.
		list.add(allFgt);
		list.add(newestFgt);
		list.add(essenceFgt);
		rdogroup.setOnCheckedChangeListener(this);
		view_pager.addOnPageChangeListener(this);
		view_pager.setAdapter(fragmentAdapter);

		unReadMessageReceiverUtils = new UnReadMessageReceiverUtils(this.getActivity());
		// Registered here and unregistered in onDestroy, so the unread badge updates while this
		// fragment lives.
		unReadMessageReceiverUtils.addRegistUnReadMessageReceiver(this.tv_message_circle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@OnClick(
	{ R.id.iv_publish, R.id.tv_sign, R.id.tv_near, R.id.framlay_message })
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_publish:
				if (!this.isLogin())
				{
					this.startActivity(LoginAty.class, null);
				} else
				{
					this.startActivity(PublishPostFirstStepAty.class, null);
				}
				break;
			case R.id.tv_sign:
				if (!this.isLogin())
				{
					this.startActivity(LoginAty.class, null);
				} else
				{
					DialogUtils.showSignDialog(this);
				}
				break;
			case R.id.tv_near:
				if (!this.isLogin())
				{
					this.startActivity(LoginAty.class, null);
				} else if (!BuyVipAty.isBuyVip(getUserInfo()))
				{
					com.android.utils.DialogUtils.showDialog(this.getActivity(), "您还不是VIP会员，是否开通VIP会员？", "取消", "开通", new com.android.utils.DialogUtils.OnCancelListener()
					{
						@Override
						public void onCancel(Dialog dialog, View v)
						{
							if (dialog != null)
							{
								dialog.dismiss();
							}
						}
					}, new com.android.utils.DialogUtils.OnDismissListener()
					{
						@Override
						public void onDismiss(Dialog dialog, View v)
						{
							if (dialog != null)
							{
								dialog.dismiss();
							}
							// The confirm listener both dismisses the dialog and opens the
							// purchase screen; the cancel listener only dismisses.
							CommunityFgt.this.startActivity(BuyVipAty.class, null);
						}
					});
				} else
				{
					this.startActivity(NearPeopleAty.class, null);
				}

				break;
			case R.id.framlay_message:
				if (!this.isLogin())
				{
					this.startActivity(LoginAty.class, null);
				} else
				{
					this.startActivity(MessageCenterAty.class, null);
				}
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StatusBarUtils.setStatusBarFontColor(this.getActivity(), false);
		if (!this.isLogin())
		{
			tv_message_circle.setVisibility(View.INVISIBLE);
		} else
		// Logged in, the badge follows the unread flag.
		tv_message_circle.setVisibility(!MessageUtils.getInstance().isHaveUnread() ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onHttpSucceed(Response response, String result)
	{
		super.onHttpSucceed(response, result);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unReadMessageReceiverUtils.unRegistUnReadMessageReceiver();
	}

	private class FragmentAdapter extends FragmentPagerAdapter
	{
		public FragmentAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public int getCount()
		{
			return ListUtils.getSize(list);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// the underline moves under the checked tab, each tab being as wide as the first
		int translationX = 0;
		// Tab offsets assume equal-width tabs: with a 120px first button, tab 3 moves the
		// underline 240px.
		int buttonWidth = rbtn_1.getWidth();
		switch (checkedId)
		{
			case R.id.rbtn_1:
				translationX = 0;
				// Selecting the page fires onPageSelected, which checks the same button again;
				// RadioGroup does not notify when the button is already checked, so the loop ends.
				view_pager.setCurrentItem(0);
				break;
			case R.id.rbtn_2:
				translationX = buttonWidth * 1;
				view_pager.setCurrentItem(1);
				break;
			case R.id.rbtn_3:
				translationX = buttonWidth * 2;
				view_pager.setCurrentItem(2);
				break;
		}
		// Runs for any checkedId; an id outside the three tabs moves the underline back to 0.
		AnimationUtils.startTranslate(this.view_underline, translationX);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		switch (position)
		{
			case 0:
				// Swiping keeps the tab bar in step by checking the matching button, which in turn
				// moves the underline.
				rdogroup.check(R.id.rbtn_1);
				break;
			case 1:
				rdogroup.check(R.id.rbtn_2);
				break;
			case 2:
				rdogroup.check(R.id.rbtn_3);
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
