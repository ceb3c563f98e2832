/*
 * End-to-end jobs against the server replacement, driven through Host. Opened push notifications
 * start the goods or post screen they name. A post is shared through the WeChat editor and goods
 * go straight to Weibo. A share asset absent from the package gives an empty file. Pull to refresh
 * and load more are checked in a list screen, a scroll screen and a points goods page. Each check
 * waits on visible text or the progress views rather than fixed delays.
 */
package com.ixvonor.nightcolorhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.android.widget.refresh.PtrScrollView;
import com.ice.onekeyshare.tools.ShareTools;
import com.ixvonor.nightcolorhouse.community.PostDetailAty;
import com.ixvonor.nightcolorhouse.community.PostPersonAty;
import com.ixvonor.nightcolorhouse.good.IntegralGoodDetailAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.BillDetailsAty;

import java.io.File;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs: an opened push opens what it names; sharing a post or goods; pull to refresh and load more. */
@RunWith(RobolectricTestRunner.class)
public class PushShareRefreshJobsTest {
    /**
     * Password used for every member these tests register.
     */
    private static final String PW = "123456";

    @Test
    public void anOpenedPushOpensTheGoodsOrThePostItNames() throws Exception {
        // Makes sure the server replacement is running before any screen asks it for data.
        Host.server();
        Application app = RuntimeEnvironment.getApplication();
        // msg_type 1 names goods, so the opened notification must start the goods detail screen
        // for goods 1.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg_type\":\"1\",\"goods_id\":\"1\"}"));
        Host.settle(50);
        Intent goods = shadowOf(app).getNextStartedActivity();
        assertEquals(NormalGoodDetailAty.class.getName(), goods.getComponent().getClassName());
        NormalGoodDetailAty goodsAty = Robolectric.buildActivity(NormalGoodDetailAty.class, goods).setup().get();
        // The expected name is the one the server replacement holds for goods 1, so seeing it
        // shows the intent carried the id.
        assertTrue(Host.until(() -> Host.texts(goodsAty.getWindow().getDecorView()).contains("碎花连衣裙"), 5000));

        String postId = post(Host.login("13600000021", PW).get("m_id"), "推送的帖子");
        // msg_type 2 names a post, whose id still travels in the goods_id field.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg_type\":\"2\",\"goods_id\":\"" + postId + "\"}"));
        Host.settle(50);
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals(PostDetailAty.class.getName(), post.getComponent().getClassName());
        PostDetailAty postAty = Robolectric.buildActivity(PostDetailAty.class, post).setup().get();
        assertTrue(Host.until(() -> Host.texts(postAty.getWindow().getDecorView()).contains("推送的帖子"), 5000));

        // A notification that is only received, not opened, must start nothing.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"msg_type\":\"1\",\"goods_id\":\"1\"}"));
        Host.settle(50);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPostIsSharedToWechatThroughTheEditor() throws Exception {
        Map<String, String> author = Host.login("13600000022", PW);
        String postId = post(author.get("m_id"), "分享的帖子");
        PostDetailAty aty = Robolectric.buildActivity(PostDetailAty.class,
                new Intent().putExtra("post_id", postId).putExtra("m_id", author.get("m_id"))).setup().get();
        assertTrue(Host.until(() -> Host.texts(aty.getWindow().getDecorView()).contains("分享的帖子"), 5000));
        // The share button opens a platform chooser. tv_wx picks WeChat, which shows an editor
        // dialog with the post's content before anything is sent.
        aty.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wx).performClick();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wechat", shadowOf(editor).getTitle().toString());
        assertEquals("分享的帖子的内容", shadowOf(editor).getMessage().toString());
        // Confirming the editor sends the share. Success is reported only by a toast, so the test
        // waits for that toast.
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void goodsAreSharedToWeiboAtOnceFromTheMenu() {
        Host.server();
        NormalGoodDetailAty aty = Robolectric.buildActivity(NormalGoodDetailAty.class,
                new Intent().putExtra("goods_id", "1")).setup().get();
        assertTrue(Host.until(() -> Host.texts(aty.getWindow().getDecorView()).contains("碎花连衣裙"), 5000));
        aty.findViewById(R.id.iv_menu).performClick();
        // The share entry sits in the popup menu that iv_menu opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wb).performClick(); // Weibo shares without the editor
        assertTrue(Host.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void aShareAssetMissingFromThePackageGivesAnEmptyFile() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With external storage mounted, an asset name absent from the package still yields a file
        // that exists, with length zero.
        File file = ShareTools.fileFromAssets("missing.png", "share_pic");
        assertTrue(file.exists());
        assertEquals(0, file.length());
    }

    @Test
    public void pullRefreshesAndLoadsMoreInAListScreen() throws Exception {
        String mId = Host.login("13600000023", PW).get("m_id");
        // Eleven pay-log rows, one more than the first page of 10 the screen loads, leave exactly
        // one row for load-more.
        for (int i = 1; i <= 11; i++) {
            Host.server().state().payLog(mId, "1", "1", i);
        }
        BillDetailsAty aty = Robolectric.buildActivity(BillDetailsAty.class).setup().get();
        PtrListView ptr = aty.findViewById(R.id.plv_bill);
        ListView list = ptr.getListView();
        assertTrue(Host.until(() -> list.getCount() == 10, 5000));
        // Selecting the last row puts the list at its bottom, so the upward drag loads more
        // instead of scrolling.
        list.setSelection(9);
        Host.settle(50);
        Host.drag(ptr, 300, 20);
        // Waits both for the eleventh row and for the header and footer progress to hide.
        assertTrue(Host.until(() -> list.getCount() == 11 && done(ptr), 5000));

        // After a new row is added, a refresh must reload only the first page, back to 10 rows,
        // and that page must include the new row's 4321.
        Host.server().state().payLog(mId, "1", "1", 4321);
        list.setSelection(0);
        Host.settle(50);
        Host.drag(ptr, 20, 300);
        assertTrue(Host.until(() -> list.getCount() == 10 && done(ptr), 5000));
        assertTrue(String.join("|", Host.texts(list)).contains("4321"));
    }

    @Test
    public void pullRefreshesAndLoadsMoreInAScrollScreen() throws Exception {
        String mId = Host.login("13600000024", PW).get("m_id");
        for (int i = 1; i <= 11; i++) {
            post(mId, "帖子" + i);
        }
        PostPersonAty aty = Robolectric.buildActivity(PostPersonAty.class, new Intent().putExtra("to_mid", mId)).setup().get();
        PtrScrollView ptr = aty.findViewById(R.id.ptr_sv);
        assertTrue(Host.until(() -> Host.texts(ptr).contains("帖子11"), 5000));
        // texts matches whole strings, so 帖子11 does not count as 帖子1. The first post is off the
        // first page and must come from load-more.
        assertFalse(Host.texts(ptr).contains("帖子1"));
        // Scrolls far past the end so the scroll view sits at its bottom for the pull up.
        ptr.getScrollView().scrollTo(0, 100000);
        Host.settle(50);
        Host.drag(ptr, 300, 20);
        assertTrue(Host.until(() -> Host.texts(ptr).contains("帖子1") && done(ptr), 5000));

        post(mId, "帖子12");
        ptr.getScrollView().scrollTo(0, 0);
        Host.settle(50);
        Host.drag(ptr, 20, 300);
        assertTrue(Host.until(() -> Host.texts(ptr).contains("帖子12") && done(ptr), 5000));
    }

    @Test
    public void pullOnAPointsGoodsPageCompletes() {
        Host.server();
        IntegralGoodDetailAty aty = Robolectric.buildActivity(IntegralGoodDetailAty.class,
                new Intent().putExtra("goods_id", "1")).setup().get();
        PtrScrollView ptr = aty.findViewById(R.id.ptrsv);
        assertTrue(Host.until(() -> Host.texts(ptr).size() > 2, 5000));
        Host.settle(500); // past the page's own delayed first fill
        Host.drag(ptr, 20, 300);
        // Right after the drag a refresh is running and a progress view shows; it must hide again
        // once the reload completes.
        assertFalse(done(ptr));
        assertTrue(Host.until(() -> done(ptr), 5000));
    }

    /**
     * Builds a JPush broadcast of the given action that carries extra as its JSON extra field.
     */
    private static Intent push(String action, String extra) {
        return new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }

    /** Publishes a post of the member; returns its id. */
    private static String post(String mId, String title) throws Exception {
        Host.call("Post/addPost", "m_id", mId, "type_id", "1", "title", title, "content", title + "的内容");
        // Reads the server's post table back and takes the member's last row as the new post.
        List<Map<String, Object>> posts = Host.server().state().findAll("post", "m_id", mId);
        return String.valueOf(posts.get(posts.size() - 1).get("id"));
    }

    /** No refresh or load-more is running: neither the header's nor the footer's progress shows. */
    private static boolean done(PtrLayout ptr) {
        // Child 0 is the header and child 2 the footer; each holds a progress view with the
        // library's id.
        return ptr.getChildAt(0).findViewById(com.android.R.id.android_ptr_progress).getVisibility() != View.VISIBLE
                && ptr.getChildAt(2).findViewById(com.android.R.id.android_ptr_progress).getVisibility() != View.VISIBLE;
    }
}
