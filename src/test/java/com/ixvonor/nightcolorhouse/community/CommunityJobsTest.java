/*
 * Drives the community screens end to end under Robolectric, each test logging members in, seeding
 * posts, comments, gold or gifts through `Host.call` and direct edits to the stub server's
 * `State`, and then building activities, tapping views and waiting with `Host.until` for text to
 * appear. Assertions read both the on-screen texts and the server rows, so every flow is checked
 * on both sides. The helpers at the end wrap common steps: publishing a post by title, looking its
 * row up again, finding a fragment, pulling a refresh layout and feeding a picked picture back.
 * Tests depend on the member last logged in, because screens act as that member.
 */
package com.ixvonor.nightcolorhouse.community;

import static com.ixvonor.nightcolorhouse.Host.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.net.JsonUtils;
import com.android.utils.DataUtils;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.Location;
import com.ixvonor.nightcolorhouse.community.menu.MenuAllFgt;
import com.ixvonor.nightcolorhouse.community.menu.MenuClassifyAty;
import com.ixvonor.nightcolorhouse.community.menu.MenuEssenceFgt;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.mine.order.PayAty;
import com.ixvonor.nightcolorhouse.view.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The community jobs, each through its screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
    /**
     * Password sent with every login; each test uses its own phone number so members do not
     * collide.
     */
    private static final String PW = "e10adc3949ba59abbe56e057f20f883e";

    /**
     * Eleven posts overflow the first page of the all-feeds list, which shows the newest (feed11)
     * but not the oldest (feed1) until a pull up loads the next page; only feed3 is recommended,
     * so only it reaches the essence tab.
     */
    @Test
    public void feedsPageAndShowEssence() throws Exception {
        String m = Host.login("13500000001", PW).get("m_id");
        for (int i = 1; i <= 11; i++) {
            post(m, "1", "feed" + i);
        }
        // Marking the row recommended straight in the server state, with no client call, is what
        // puts it on the essence tab.
        postRow("feed3").put("is_recommend", "1");
        MainAty main = communityTab();
        View all = fragment(main, AllFgt.class).getView();
        assertTrue(Host.until(() -> Host.texts(all).contains("feed11"), 5000));
        assertFalse(Host.texts(all).contains("feed1"));
        // A pull with up set scrolls to the end and drags upward, which asks for the next page;
        // the first page must stay, so feed11 is checked again after it.
        pull((PtrLayout) all.findViewById(R.id.ptrsv), true);
        assertTrue(Host.until(() -> Host.texts(all).contains("feed1"), 5000));
        assertTrue(Host.texts(all).contains("feed11"));

        // The second and third sub-tab buttons swap in the newest and essence fragments;
        // `fragment` settles first so the swapped fragment is attached before its view is read.
        main.findViewById(R.id.rbtn_2).performClick();
        View newest = fragment(main, NewestFgt.class).getView();
        assertTrue(Host.until(() -> Host.texts(newest).contains("feed11"), 5000));
        main.findViewById(R.id.rbtn_3).performClick();
        View essence = fragment(main, EssenceFgt.class).getView();
        assertTrue(Host.until(() -> Host.texts(essence).contains("feed3"), 5000));
        assertFalse(Host.texts(essence).contains("feed4"));
    }

    /**
     * Follows and unfollows one type from the type list, checking the button label and the toast
     * for each, then opens type 3 and checks that only its posts show and only the recommended one
     * reaches its essence tab.
     */
    @Test
    public void typesAreFollowedAndUnfollowedAndEachHasItsFeeds() throws Exception {
        String m = Host.login("13500000002", PW).get("m_id");
        post(m, "3", "typed1");
        post(m, "3", "typed2");
        post(m, "4", "untyped");
        postRow("typed2").put("is_recommend", "1");
        MoreClassifyAty more = Robolectric.buildActivity(MoreClassifyAty.class).setup().get();
        ListView types = ((PtrListView) more.findViewById(R.id.ptr_lv)).getListView();
        // The wait needs five types in the adapter and more than two laid-out rows, because row 2
        // is read right after; an adapter count alone would not mean the row view exists.
        assertTrue(Host.until(() -> types.getAdapter().getCount() == 5 && types.getChildCount() > 2, 5000));
        TextView follow = (TextView) types.getChildAt(2).findViewById(R.id.btn_focus);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The row is looked up again on every poll, since the list may rebuild its rows when the
        // follow state comes back.
        assertTrue(Host.until(() -> "取消关注".equals(((TextView) types.getChildAt(2).findViewById(R.id.btn_focus)).getText().toString()), 5000));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        types.getChildAt(2).findViewById(R.id.btn_focus).performClick();
        assertTrue(Host.until(() -> "关注".equals(((TextView) types.getChildAt(2).findViewById(R.id.btn_focus)).getText().toString()), 5000));
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

        // The title and type id extras pick which type the screen lists; type 3 holds typed1 and
        // typed2, while untyped is in type 4.
        MenuClassifyAty menu = Robolectric.buildActivity(MenuClassifyAty.class,
                new Intent().putExtra("title", "晒图").putExtra("type_id", "3")).setup().get();
        View all = fragment(menu, MenuAllFgt.class).getView();
        assertTrue(Host.until(() -> Host.texts(all).containsAll(Arrays.asList("typed1", "typed2")), 5000));
        assertFalse(Host.texts(all).contains("untyped"));
        menu.findViewById(R.id.rbtn_2).performClick();
        View essence = fragment(menu, MenuEssenceFgt.class).getView();
        assertTrue(Host.until(() -> Host.texts(essence).contains("typed2"), 5000));
        assertFalse(Host.texts(essence).contains("typed1"));
    }

    /**
     * A row that first showed a post with pictures is reused for a post without them; the picture
     * grid must be hidden again, in both the type's all-posts list and its essence list.
     */
    @Test
    public void aTypeRowReusedForAPostWithoutPicturesShowsNoPictures() throws Exception {
        String m = Host.login("13500000022", PW).get("m_id");
        post(m, "4", "pictured");
        // The picture list is stored as a JSON array string holding one image path that the stub
        // server makes up for the given name.
        postRow("pictured").put("pic", "[\"" + state().image("reused1") + "\"]");
        postRow("pictured").put("is_recommend", "1");
        MenuClassifyAty menu = Robolectric.buildActivity(MenuClassifyAty.class,
                new Intent().putExtra("title", "视频").putExtra("type_id", "4")).setup().get();
        View all = fragment(menu, MenuAllFgt.class).getView();
        menu.findViewById(R.id.rbtn_2).performClick();
        View essence = fragment(menu, MenuEssenceFgt.class).getView();
        // Both lists must show the pictured post before the second post is added, so row 0 of each
        // starts out with its picture grid visible.
        assertTrue(Host.until(() -> Host.texts(all).contains("pictured") && Host.texts(essence).contains("pictured"), 5000));
        post(m, "4", "unpictured");
        postRow("unpictured").put("is_recommend", "1");
        // The two lists sit in different refresh layouts with different ids; the arrays keep each
        // layout paired with its list by index.
        PtrLayout[] ptrs = {(PtrLayout) all.findViewById(R.id.ptr_sv), (PtrLayout) essence.findViewById(R.id.ptrlv_state)};
        ViewGroup[] lists = {(ViewGroup) all.findViewById(R.id.llv_post), ((PtrListView) ptrs[1]).getListView()};
        for (int i = 0; i < lists.length; i++) {
            ViewGroup rows = lists[i];
            assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.mgv_pic).getVisibility());
            // A pull down refreshes, and the newer unpictured post then takes row 0, the same row
            // view that held the pictured post.
            pull(ptrs[i], false);
            assertTrue(Host.until(() -> Host.texts(rows.getChildAt(0)).contains("unpictured"), 5000));
            assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.mgv_pic).getVisibility());
        }
    }

    /**
     * The author posts, then a second member with 100 gold opens the post and adds a comment, a
     * like and unlike, rewards, a report, a share and a tap on the recommended good. Each action
     * is checked by its toast and by the server row it changes.
     */
    @Test
    public void postDetailTakesACommentALikeARewardAReportAndAShare() throws Exception {
        String author = Host.login("13500000003", PW).get("m_id");
        String postId = post(author, "2", "detail1");
        Map<String, String> me = Host.login("13500000004", PW);
        // The gold goes to both the server and the cached user info, since the reward dialog is
        // checked against the member's balance.
        gold(me, 100);
        PostDetailAty aty = detail(postId, author);
        View root = aty.getWindow().getDecorView();
        assertTrue(Host.until(() -> Host.texts(root).contains("detail1"), 5000));

        aty.findViewById(R.id.linlay_comment).performClick();
        // Sending before any text is typed must be refused with the empty-comment toast and must
        // not post anything.
        aty.findViewById(R.id.tv_send).performClick();
        assertEquals("评论内容为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) aty.findViewById(R.id.etxt_inpu)).setText("nice post");
        aty.findViewById(R.id.tv_send).performClick();
        assertTrue(Host.until(() -> Host.texts(aty.findViewById(R.id.llv_reply_post)).contains("nice post"), 5000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // After a like, the checkbox text shows the like count, here 1.
        aty.findViewById(R.id.cbx_praise).performClick();
        assertTrue(Host.until(() -> "1".equals(((TextView) aty.findViewById(R.id.cbx_praise)).getText().toString()), 5000));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // A fresh detail screen for the same post must come up already checked, so the like state
        // is read back from the server and not only kept in the first screen.
        PostDetailAty again = detail(postId, author);
        assertTrue(Host.until(() -> again.findViewById(R.id.cbx_praise) != null && ((CompoundButton) again.findViewById(R.id.cbx_praise)).isChecked(), 5000));
        again.findViewById(R.id.cbx_praise).performClick();
        assertTrue(Host.until(() -> "0".equals(Host.text(again, R.id.cbx_praise)), 5000));
        assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
        // Unliking deletes the member's like row, so the lookup finds nothing.
        assertNull(state().find("post_like", "m_id", me.get("m_id")));

        aty.findViewById(R.id.tv_reward).performClick();
        GridView amounts = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_reward);
        // The sixth amount is more than the 100 gold held, so the dialog shows the shortfall text
        // and the post's reward count stays 0.
        amounts.getAdapter().getView(5, null, amounts).performClick();
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的色币不足"));
        assertEquals("0", String.valueOf(postRow("detail1").get("send_num")));
        aty.findViewById(R.id.tv_reward).performClick();
        amounts = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_reward);
        // The first amount is 10: the rewarder drops from 100 to 90, the author goes from 0 to 10,
        // and the post's reward count goes to 1.
        amounts.getAdapter().getView(0, null, amounts).performClick();
        assertTrue(Host.until(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("90", String.valueOf(state().member(me.get("m_id")).get("gold")));
        assertEquals("10", String.valueOf(state().member(author).get("gold")));
        assertEquals("1", String.valueOf(postRow("detail1").get("send_num")));

        aty.findViewById(R.id.tv_jb).performClick();
        assertTrue(Host.until(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The report row is looked up by the post author's member id.
        assertEquals(author, state().find("post_report", "m_id", author).get("m_id"));

        aty.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wx).performClick();
        // Choosing the chat share opens a confirm dialog whose message is the post title; its
        // positive button completes the share and shows the success toast.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("detail1", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // The good strip on the detail opens that good's detail screen; the goods row it points at
        // must be a best good, and its name and price, with a yuan sign before the price, must
        // match what the strip shows.
        aty.findViewById(R.id.tv_good_buy).performClick();
        Intent buy = Host.next(aty, NormalGoodDetailAty.class);
        Map<String, Object> goods = state().find("goods", "goods_id", buy.getStringExtra("goods_id"));
        assertEquals("1", goods.get("is_best"));
        assertEquals(goods.get("goods_name"), Host.text(aty, R.id.tv_good_name));
        assertEquals("¥" + goods.get("goods_price"), Host.text(aty, R.id.tv_good_price));
        // `Host.open` builds the started good detail screen from the captured intent so its own
        // load can be waited on.
        View shop = Host.open(buy).getWindow().getDecorView();
        assertTrue(Host.until(() -> Host.texts(shop).contains(goods.get("goods_name")), 5000));
    }

    /**
     * A comment with eleven replies is opened from the detail list, and the child screen shows the
     * comment, the post title and the reply count. A new reply goes on top, the count becomes 12,
     * and the oldest reply appears only after the next page is loaded.
     */
    @Test
    public void aCommentTakesRepliesAndPagesThem() throws Exception {
        String author = Host.login("13500000005", PW).get("m_id");
        String postId = post(author, "1", "replied");
        Host.call("Post/addComment", "m_id", author, "post_id", postId, "comment", "first");
        String commentId = String.valueOf(state().find("post_comment", "post_id", postId).get("id"));
        for (int i = 1; i <= 11; i++) {
            // Replies are added by the author straight through the API, so only the later reply
            // from the viewer comes from the screen.
            Host.call("Post/addReply", "m_id", author, "comment_id", commentId, "reply_content", "r" + i);
        }
        // Logging in the viewer last makes the screens act as the viewer, so the reply typed later
        // belongs to the viewer.
        String viewer = Host.login("13500000006", PW).get("m_id");
        PostDetailAty detail = detail(postId, author);
        LinearListView comments = (LinearListView) detail.findViewById(R.id.llv_reply_post);
        assertTrue(Host.until(() -> comments.getChildCount() == 1, 5000));
        comments.getChildAt(0).performClick();
        // The child comment screen is built from the intent the detail screen started when its
        // single comment row was tapped.
        PostChildCommentAty aty = Robolectric.buildActivity(PostChildCommentAty.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View root = aty.getWindow().getDecorView();
        assertTrue(Host.until(() -> Host.texts(root).containsAll(Arrays.asList("first", "replied", "11条评论")), 5000));

        aty.findViewById(R.id.tv_btn_comment).performClick();
        assertEquals("评论内容为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) aty.findViewById(R.id.etxt_inpu)).setText("my reply");
        aty.findViewById(R.id.tv_btn_comment).performClick();
        assertTrue(Host.until(() -> Host.texts(aty.findViewById(R.id.llv_comment)).contains("my reply"), 5000));
        ((LinearListView) aty.findViewById(R.id.llv_comment)).getChildAt(0).findViewById(R.id.iv_head).performClick();
        assertEquals(viewer, Host.next(aty, PostPersonAty.class).getStringExtra("to_mid"));
        assertEquals("12", String.valueOf(state().find("post_comment", "id", commentId).get("reply_num")));
        // The first page holds the newest replies, so r1, the oldest, is not on screen yet.
        assertFalse(Host.texts(root).contains("r1"));
        PtrLayout ptr = (PtrLayout) aty.findViewById(R.id.ptr_sv);
        // A pull down refreshes; the wait for the header's progress view to go away makes sure
        // that load is over before the pull up starts.
        pull(ptr, false);
        assertTrue(Host.until(() -> ptr.getChildAt(0).findViewById(com.android.R.id.android_ptr_progress).getVisibility() == View.GONE, 5000));
        pull(ptr, true);
        // The pull up loads the next page, which brings r1, and the header count now reads 12.
        assertTrue(Host.until(() -> Host.texts(root).containsAll(Arrays.asList("r1", "12条评论")), 5000));
    }

    /**
     * Publishes through both steps: choosing row 1 of the type list (type 2), adding two pictures,
     * refusing an empty title, then checking the stored row, the all-feeds list and the author's
     * page with its post count.
     */
    @Test
    public void aPostWithPicturesIsPublishedAndShowsInTheFeedsAndOnTheAuthorsPage() throws Exception {
        String m = Host.login("13500000007", PW).get("m_id");
        PublishPostFirstStepAty first = Robolectric.buildActivity(PublishPostFirstStepAty.class).setup().get();
        ListView types = ((PtrListView) first.findViewById(R.id.ptr_lv)).getListView();
        assertTrue(Host.until(() -> types.getAdapter().getCount() == 5 && types.getChildCount() > 2, 5000));
        types.getChildAt(1).findViewById(R.id.linlay_item).performClick();
        first.findViewById(R.id.tv_next).performClick();
        PublishPostSecondStepAty second = Robolectric.buildActivity(PublishPostSecondStepAty.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        assertTrue(Host.texts(second.getWindow().getDecorView()).contains("交友"));
        addPicture(second);
        addPicture(second);
        // Two pictures plus the add tile, which stays last in the grid, make three items.
        assertEquals(3, ((GridView) second.findViewById(R.id.gv_pic)).getAdapter().getCount());
        second.findViewById(R.id.tv_publish).performClick();
        assertEquals("标题为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) second.findViewById(R.id.etxt_title)).setText("pics post");
        ((EditText) second.findViewById(R.id.etxt_content)).setText("two pictures");
        second.findViewById(R.id.tv_publish).performClick();
        assertTrue(Host.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // A successful publish closes both steps, so the first step does not stay behind the feed.
        assertTrue(second.isFinishing() && first.isFinishing());
        Map<String, Object> row = postRow("pics post");
        assertEquals(m, row.get("m_id"));
        assertEquals("2", row.get("type_id"));
        // Counts uploaded paths by splitting on the upload folder; a value naming it twice splits
        // into three pieces, so minus one gives 2.
        assertEquals(2, String.valueOf(row.get("pic")).split("/uploads/").length - 1);

        MainAty main = communityTab();
        View all = fragment(main, AllFgt.class).getView();
        assertTrue(Host.until(() -> Host.texts(all).contains("pics post"), 5000));
        PostPersonAty person = Robolectric.buildActivity(PostPersonAty.class, new Intent().putExtra("to_mid", m)).setup().get();
        assertTrue(Host.until(() -> Host.texts(person.getWindow().getDecorView()).containsAll(Arrays.asList("pics post", "所有帖子（1)")), 5000));
    }

    /**
     * Opens the second step with a type id as its only extra, skipping the first step, and checks
     * that a post without pictures is stored with an empty JSON array as its picture list.
     */
    @Test
    public void aPostWithoutPicturesIsPublishedToo() throws Exception {
        Host.login("13500000021", PW);
        PublishPostSecondStepAty aty = Robolectric.buildActivity(PublishPostSecondStepAty.class, new Intent().putExtra("type_id", "1")).setup().get();
        ((EditText) aty.findViewById(R.id.etxt_title)).setText("words only");
        ((EditText) aty.findViewById(R.id.etxt_content)).setText("no pictures");
        aty.findViewById(R.id.tv_publish).performClick();
        assertTrue(Host.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("[]", postRow("words only").get("pic"));
    }

    /**
     * The owner sets place, relationship state and purpose, posts once and receives gift 3 from a
     * fan. The owner's page must show these values, the one post and one gift row, take a report
     * and open the post's detail when its row is tapped.
     */
    @Test
    public void aMembersPageShowsItsPlacePostsAndGiftsAndTakesAReport() throws Exception {
        Map<String, String> owner = Host.login("13500000008", PW);
        String o = owner.get("m_id");
        // Province 3 and city 301 must show as the place text checked below, and the two value-1
        // codes as their two labels.
        Host.call("Member/modifyMemberBaseData", "m_id", o, "province_id", "3", "city_id", "301", "emotion", "1", "contact", "1");
        post(o, "1", "owned");
        String fan = Host.login("13500000009", PW).get("m_id");
        // The fan's gold is set on the server only, because the gift is sent through the API and
        // not from a screen.
        state().member(fan).put("gold", "100");
        Host.call("Post/sendGift", "m_id", fan, "to_mid", o, "gift_id", "3");
        PostPersonAty aty = Robolectric.buildActivity(PostPersonAty.class, new Intent().putExtra("to_mid", o)).setup().get();
        View root = aty.getWindow().getDecorView();
        assertTrue(Host.until(() -> Host.texts(root).containsAll(Arrays.asList(owner.get("nickname"), "广东省-广州市", "单身", "长期交往",
                "所有帖子（1)", "owned")), 5000));
        assertEquals(1, ((LinearListView) aty.findViewById(R.id.llv_gift)).getChildCount());
        aty.findViewById(R.id.tv_jb).performClick();
        assertTrue(Host.until(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(o, state().find("post_report", "m_id", o).get("m_id"));
        ((LinearListView) aty.findViewById(R.id.llv_all_post)).getChildAt(0).performClick();
        Intent detail = shadowOf(aty).getNextStartedActivity();
        assertEquals(PostDetailAty.class.getName(), detail.getComponent().getClassName());
        // The row opens the detail by post id; the id is compared as the value stored in the post
        // row.
        assertEquals(postRow("owned").get("id"), detail.getStringExtra("post_id"));
    }

    /**
     * Two members reward one post: the first 50 gold, the second 10 and then 150 more. The rank
     * must list the second first with the 160 total and the first with 50, so rewards are summed
     * per member and sorted by total, highest first.
     */
    @Test
    public void rewardRankListsRewardersByGoldAndReceivedGiftsAreListed() throws Exception {
        String author = Host.login("13500000010", PW).get("m_id");
        String postId = post(author, "5", "ranked");
        String first = Host.login("13500000011", PW).get("m_id");
        Map<String, String> second = Host.login("13500000012", PW);
        state().member(first).put("gold", "200");
        gold(second, 200);
        Host.call("Post/sendGold", "m_id", first, "gold", "50", "post_id", postId);
        Host.call("Post/sendGold", "m_id", second.get("m_id"), "gold", "10", "post_id", postId);
        Host.call("Post/sendGold", "m_id", second.get("m_id"), "gold", "150", "post_id", postId);
        Host.call("Post/sendGift", "m_id", first, "to_mid", author, "gift_id", "3");
        PostDetailAty detail = detail(postId, author);
        // Two rewarders give two entries in the detail's rewarder strip, although three rewards
        // were sent.
        assertTrue(Host.until(() -> ((LinearListView) detail.findViewById(R.id.llv_pay_people)).getChildCount() == 2, 5000));
        detail.findViewById(R.id.iv_rank).performClick();
        RewardRankAty rank = Robolectric.buildActivity(RewardRankAty.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView rows = ((PtrListView) rank.findViewById(R.id.ptr_lv)).getListView();
        assertTrue(Host.until(() -> rows.getChildCount() == 2, 5000));
        assertTrue(Host.texts(rows.getChildAt(0)).containsAll(Arrays.asList(second.get("nickname"), "160色币")));
        assertTrue(Host.texts(rows.getChildAt(1)).contains("50色币"));
        rank.findViewById(R.id.btn_reward).performClick();
        // The reward dialog on the rank screen offers the same six amounts as the detail screen.
        assertEquals(6, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_reward)).getAdapter().getCount());

        PostPersonAty person = Robolectric.buildActivity(PostPersonAty.class, new Intent().putExtra("to_mid", author)).setup().get();
        person.findViewById(R.id.linlay_receive_gift).performClick();
        ReceiveGiftAty gifts = Robolectric.buildActivity(ReceiveGiftAty.class, shadowOf(person).getNextStartedActivity()).setup().get();
        // Gift 3 is listed on the author's received-gifts screen with its name and the 50 gold
        // credited, as the texts checked here show.
        assertTrue(Host.until(() -> Host.texts(gifts.getWindow().getDecorView()).containsAll(Arrays.asList("香吻", "色币+50")), 5000));
    }

    /**
     * A member without VIP taps the nearby entry on the community screen and on each of the three
     * sub-tabs, and the chat button on a post; each tap must show the VIP offer dialog and start
     * no activity.
     */
    @Test
    public void vipOnlyEntriesOfferVipToAMemberWithoutIt() throws Exception {
        String author = Host.login("13500000013", PW).get("m_id");
        String postId = post(author, "1", "vipgate");
        Host.login("13500000014", PW);
        MainAty main = communityTab();
        List<Class<? extends Fragment>> tabs = Arrays.asList(CommunityFgt.class, AllFgt.class, NewestFgt.class, EssenceFgt.class);
        for (int i = 0; i < tabs.size(); i++) {
            // The all-feeds tab is the one showing at first, so only tabs 2 and 3 need their
            // button clicked; the community screen uses a different id for its nearby entry than
            // the three tabs.
            if (i > 1) {
                main.findViewById(i == 2 ? R.id.rbtn_2 : R.id.rbtn_3).performClick();
            }
            fragment(main, tabs.get(i)).getView().findViewById(i == 0 ? R.id.tv_near : R.id.linlay_near).performClick();
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还不是VIP会员，是否开通VIP会员？"));
        }
        // Confirming the last offer dialog starts the VIP purchase screen.
        ShadowDialog.getLatestDialog().findViewById(com.android.R.id.android_dialog_confirm).performClick();
        assertEquals(BuyVipAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PostDetailAty detail = detail(postId, author);
        // The wait only gives the post time to load; its result is not checked.
        Host.until(() -> Host.texts(detail.getWindow().getDecorView()).contains("vipgate"), 5000);
        detail.findViewById(R.id.linlay_chat).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还不是VIP会员，是否开通VIP会员？"));
    }

    /**
     * Two members are placed at the same latitude about 0.01 degrees of longitude apart, with sex
     * codes 1 and 2. A VIP viewer near them sees both, the nearer first, and the girl filter hides
     * the member with sex code 1.
     */
    @Test
    public void aVipFindsNearbyPeopleFilteredBySex() throws Exception {
        String[] near = new String[2];
        for (int i = 0; i < 2; i++) {
            // For i of 0 and 1 the phone numbers end in 15 and 16, and the longitudes are 121.4701
            // and 121.4801.
            near[i] = Host.login("1350000001" + (5 + i), PW).get("m_id");
            Host.call("Member/modifyMemberBaseData", "m_id", near[i], "sex", String.valueOf(i + 1), "nickname", "near" + i);
            Host.call("Member/updateMemberLngLat", "m_id", near[i], "lat", "31.2301", "lng", String.valueOf(121.4701 + i / 100.0));
        }
        Map<String, String> me = Host.login("13500000017", PW);
        state().member(me.get("m_id")).put("is_vip", "1");
        // The VIP flag is set on the server, then the member centre reply is stored as the cached
        // user info, so the client also sees the member as VIP.
        new DataUtils().setInfo(RuntimeEnvironment.getApplication(), JsonUtils.parseJSONObjectToMap(
                JsonUtils.parseJSONObjectToMap(Host.call("Member/memberCenter", "m_id", me.get("m_id"))).get("data")));
        // The viewer's position is set just west of near0, which is why near0 is the first row.
        Location.getInstance().setLatitude(31.23);
        Location.getInstance().setLongitude(121.47);
        MainAty main = communityTab();
        fragment(main, CommunityFgt.class).getView().findViewById(R.id.tv_near).performClick();
        NearPeopleAty aty = Robolectric.buildActivity(NearPeopleAty.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = ((PtrListView) aty.findViewById(R.id.ptr_lv)).getListView();
        assertTrue(Host.until(() -> Host.texts(rows).containsAll(Arrays.asList("near0", "near1")), 5000));
        assertTrue(Host.texts(rows.getChildAt(0)).contains("near0"));
        aty.findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_girl).performClick();
        assertTrue(Host.until(() -> !Host.texts(rows).contains("near0"), 5000));
        assertTrue(Host.texts(rows).contains("near1"));
        // The shared location is put back to zero so it does not carry over to later code that
        // reads it.
        Location.getInstance().setLatitude(0);
        Location.getInstance().setLongitude(0);
    }

    /**
     * Buys the second of three VIP types, creating an unpaid order and starting payment with type
     * 5 and the type's price. The payment does not go through, so the order stays unpaid and the
     * member is not VIP on the server or in the cache.
     */
    @Test
    public void buyingVipMakesAnOrderWhosePaymentStaysUnpaid() throws Exception {
        Map<String, String> me = Host.login("13500000018", PW);
        BuyVipAty buy = Robolectric.buildActivity(BuyVipAty.class).setup().get();
        ListView types = (ListView) buy.findViewById(R.id.lv_prices);
        assertTrue(Host.until(() -> types.getChildCount() == 3, 5000));
        assertTrue(Host.texts(types).containsAll(Arrays.asList("1个月", "30.00元")));
        // Row 1 is the type whose id is 2, as the order row confirms.
        types.getChildAt(1).findViewById(R.id.linlay_item).performClick();
        buy.findViewById(R.id.tv_pay).performClick();
        // The pay tap waits for the order call, so the activity start is polled for before it is
        // taken.
        assertTrue(Host.until(() -> shadowOf(buy).peekNextStartedActivity() != null, 5000));
        Intent payment = shadowOf(buy).getNextStartedActivity();
        Map<String, Object> order = state().find("vip_order", "m_id", me.get("m_id"));
        assertEquals("2", order.get("vip_id"));
        assertEquals("5", payment.getStringExtra("type"));
        assertEquals(state().find("vip_type", "vip_id", "2").get("price"), payment.getStringExtra("order_price"));
        ActivityController<PayAty> pay = Robolectric.buildActivity(PayAty.class, payment).setup();
        pay.get().findViewById(R.id.fbtn_pay).performClick();
        Host.settle(500);
        // Pausing and resuming the pay screen acts as the return from the payment app, which makes
        // it check the result and show the failure toast.
        pay.pause().resume();
        assertTrue(Host.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("0", order.get("status"));
        assertEquals("0", state().member(me.get("m_id")).get("is_vip"));
        assertEquals("0", new DataUtils().getInfo(pay.get()).get("is_vip"));
    }

    /**
     * Opens the second of two pictures in the viewer on its page, waits for the image to load,
     * then taps twice quickly and expects the scale to double.
     */
    @Test
    public void aPictureOpensInTheViewerAndZooms() throws Exception {
        String author = Host.login("13500000019", PW).get("m_id");
        String postId = post(author, "3", "viewed");
        postRow("viewed").put("pic", "[\"" + state().image("view1") + "\",\"" + state().image("view2") + "\"]");
        PostDetailAty detail = detail(postId, author);
        GridView pics = (GridView) detail.findViewById(R.id.mgv_pic);
        // Two grid children appear once the post's two-picture list is loaded.
        assertTrue(Host.until(() -> pics.getChildCount() == 2, 5000));
        pics.getChildAt(1).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", 0));
        ShowPigImageAty viewer = Robolectric.buildActivity(ShowPigImageAty.class, intent).setup().get();
        ViewPager pager = find(viewer.getWindow().getDecorView(), ViewPager.class);
        assertEquals(1, pager.getCurrentItem());
        PhotoView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages other than the current one may also be attached; the shown page is the child
            // whose left edge equals the pager's scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                photo = (PhotoView) pager.getChildAt(i);
            }
        }
        PhotoView shown = photo;
        // The scale is read only after the loaded image is in the view, since it is taken from the
        // matrix fitted to that image.
        assertTrue(Host.until(() -> shown.getDrawable() instanceof GlideBitmapDrawable, 5000));
        float before = scale(shown);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // The four events at the same point alternate down and up 60 ms apart, making two
            // quick taps, a double tap.
            shown.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
        }
        Host.settle(500);
        // The double tap zooms to twice the starting scale, within 0.01.
        assertEquals(2 * before, scale(shown), 0.01);
    }

    /** Taps the add tile, picks the gallery and answers with a new picture, as the gallery app would. */
    private static void addPicture(PublishPostSecondStepAty aty) throws Exception {
        // The add tile is the last adapter item, so its view is made fresh from the adapter rather
        // than read from the laid-out grid.
        GridView grid = (GridView) aty.findViewById(R.id.gv_pic);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        // The picture is a real 60 by 40 PNG in the cache directory, so the screen can open and
        // decode the file it gets back.
        File picture = File.createTempFile("picked", ".png", aty.getCacheDir());
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result is matched to the request the screen made, so it reaches the screen's result
        // handler as from the gallery.
        shadowOf(aty).receiveResult(shadowOf(aty).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Host.settle(50);
    }

    /**
     * Returns the horizontal scale of the view's image matrix; a scale of 1 means the image is
     * drawn at its own size.
     */
    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The main screen on its community tab. */
    public static MainAty communityTab() {
        // The tab group's third button, index 2, is the community tab; the settle lets its
        // fragment attach.
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        ((RadioButton) ((RadioGroup) main.findViewById(R.id.rdogroup_tab)).getChildAt(2)).setChecked(true);
        Host.settle(100);
        return main;
    }

    /** The detail of a post opened from a list row, which hands over its author. */
    private static PostDetailAty detail(String postId, String author) {
        // The author id is passed with the post id, as a list row passes it.
        return Robolectric.buildActivity(PostDetailAty.class, new Intent().putExtra("post_id", postId).putExtra("m_id", author)).setup().get();
    }

    /**
     * The live state of the stub server that `Host` runs, which tests read and edit directly.
     */
    private static State state() {
        return Host.server().state();
    }

    /** Publishes a post without pictures; returns its id. */
    private static String post(String m, String type, String title) throws Exception {
        // The post's content copies its title, and its video fields are empty strings.
        Host.call("Post/addPost", "m_id", m, "type_id", type, "title", title, "content", title, "video", "", "video_logo", "");
        // The id is read back by title, so each title must be unique among the server's posts for
        // the lookup to find this post.
        return String.valueOf(postRow(title).get("id"));
    }

    private static Map<String, Object> postRow(String title) {
        // Finds the post row whose title matches.
        return state().find("post", "title", title);
    }

    /** Gives the member gold on the server and in the cached user info, as the member centre refreshes it. */
    private static void gold(Map<String, String> member, int gold) {
        // Both the server row and the passed map are changed, and the map then replaces the cached
        // user info, so the client sees the new balance without a refresh.
        state().member(member.get("m_id")).put("gold", String.valueOf(gold));
        member.put("gold", String.valueOf(gold));
        new DataUtils().setInfo(RuntimeEnvironment.getApplication(), member);
    }

    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // Settles first so pending fragment changes, such as a tab switch, are applied before the
        // search.
        Host.settle(100);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        // No fragment of the asked type is attached, so the test fails here with its name.
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** Scrolls the content to its end (up) or top and drags the layout that way, as a finger would. */
    private static void pull(PtrLayout ptr, boolean up) {
        // Child 0 is the refresh header, whose progress view a test checks; child 1 is the
        // scrolling content.
        View content = ptr.getChildAt(1);
        if (content instanceof AbsListView) {
            ((AbsListView) content).setSelection(up ? ((AbsListView) content).getCount() - 1 : 0);
        } else {
            // A non-list child is scrolled by a distance far beyond any content height so it
            // reaches its end.
            content.scrollTo(0, up ? 1 << 20 : 0);
        }
        Host.settle(50);
        long t = SystemClock.uptimeMillis();
        // Upward drags from y 800 to 100 for loading more; downward from 100 to 800 for
        // refreshing; the small first move of 20 sets the direction before the long one.
        int[] ys = up ? new int[]{800, 780, 100} : new int[]{100, 120, 800};
        for (int i = 0; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // The finger lifts at the last y, where the drag ended, which lets the layout act on the
        // pull.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }
}
