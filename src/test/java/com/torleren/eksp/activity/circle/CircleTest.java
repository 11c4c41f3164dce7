/*
 * Tests the circle screens against the backend's CircleApi. Posts and replies are created through
 * the API, and users are created with signIn or user. Lists load ten items per page, and pulling
 * up loads the next page. Post detail places the post after the pull header and labels replies by
 * floor, showing the quoted reply when one answers another. Collecting toggles a "0"/"1" tag on
 * the collect view, signed-out actions lead to login, and the mine screen lists replied-to, sent
 * and collected posts in three pager tabs.
 */
package com.torleren.eksp.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.ScreenTestCase;
import com.torleren.eksp.activity.mine.FragmentMine;
import com.torleren.eksp.activity.mine.FragmentMineCircle;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.activity.mine.MineKnowCollectionActivity;
import com.torleren.eksp.backend.CircleApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Circle_PostsInfo_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CircleTest extends ScreenTestCase {

    private CircleApi api() {
        return backend.api(CircleApi.class);
    }

    private String post(String uid, String content) {
        // The new post's id is read from the map returned by addPost and is used to open or reply
        // to the post.
        return (String) api().addPost(uid, content).get("id");
    }

    private CircleInfoActivity open(String id) {
        return start(CircleInfoActivity.class, new Intent().putExtra("id", id));
    }

    private static ListView replies(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.posts_listview)).getRefreshableView();
    }

    /** The post's own header, under the pull header. */
    private static View head(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
    }

    @Test
    public void postListPagesAndOpensAPost() {
        String alice = signIn("alice");
        for (int i = 1; i <= 12; i++) {
            post(alice, "post " + i);
        }
        FragmentActivity host = show(new FragmentCricle());
        PullToRefreshListView list = host.findViewById(R.id.circle_listview);
        ListView lv = list.getRefreshableView();
        // The first page holds ten of the twelve posts, newest first, so row 0 is "post 12".
        waitFor(() -> count(lv) == 10);
        assertEquals("post 12", textOf(row(lv, 0), R.id.circle_item_content));
        assertEquals("alice", textOf(row(lv, 0), R.id.circle_item_nickname));

        // Pulling up fetches the remaining two, so item 11 is then the oldest, "post 1".
        pull(list, true);
        waitFor(() -> count(lv) == 12);
        assertEquals("post 1", ((Circle_PostsInfo_Entity) rows(lv).getItem(11)).getContent());

        // Position 2 is item 1 past the list's single header, which is the second-newest post. Its
        // id "11" follows the creation order.
        lv.performItemClick(null, 2, 0);
        Intent next = started(host, CircleInfoActivity.class);
        assertEquals("11", next.getStringExtra("id"));
    }

    @Test
    public void postDetailShowsThePostAndItsReplies() {
        String alice = signIn("alice"), bob = user("bob");
        String id = post(bob, "hello");
        api().addReply(id, alice, "first", "0", null);
        // The second reply passes "1" where the first passes "0", and the detail screen then shows
        // it quoting the first reply.
        api().addReply(id, bob, "second", "1", null);

        ListView lv = replies(open(id));
        waitFor(() -> count(lv) == 2);
        View head = head(lv);
        assertEquals("bob", textOf(head, R.id.circle_item_nickname));
        assertEquals("hello", textOf(head, R.id.circle_item_content));
        // Tag "0" marks the post as not collected by the signed-in user; after collecting it reads
        // "1".
        assertEquals("0", head.findViewById(R.id.layout_collect).getTag());
        View first = row(lv, 0), second = row(lv, 1);
        assertEquals("1楼", textOf(first, R.id.reply_posts_lc));
        assertEquals("first", textOf(first, R.id.reply_posts_content));
        assertEquals(View.GONE, first.findViewById(R.id.l_hf_content).getVisibility());
        assertEquals("2楼", textOf(second, R.id.reply_posts_lc));
        assertEquals(View.VISIBLE, second.findViewById(R.id.l_hf_content).getVisibility());
        assertEquals("alice", textOf(second, R.id.hf_nickname));
        assertEquals("first", textOf(second, R.id.hf_content));
    }

    @Test
    public void repliesToThePostAndToAReply() {
        signIn("alice");
        String id = post(user("bob"), "hello");
        CircleInfoActivity screen = open(id);
        ListView lv = replies(screen);
        waitFor(() -> lv.getAdapter() != null);
        EditText input = screen.findViewById(R.id.pinged);
        input.setText("first");
        click(screen, R.id.button_send);
        waitFor(() -> count(lv) == 1);
        // A successful send clears the input box.
        assertEquals("", input.getText().toString());

        // Tapping a reply's comment area targets that reply: the hint names its floor, and the
        // next send quotes it.
        row(lv, 0).findViewById(R.id.layout_commont).performClick();
        assertEquals("回复1楼", input.getHint().toString());
        input.setText("second");
        click(screen, R.id.button_send);
        waitFor(() -> count(lv) == 2);
        assertEquals("second", textOf(row(lv, 1), R.id.reply_posts_content));
        assertEquals("first", textOf(row(lv, 1), R.id.hf_content));
    }

    @Test
    public void collectsAndUncollectsAPost() {
        String alice = signIn("alice");
        String id = post(user("bob"), "hello");
        ListView lv = replies(open(id));
        // The count is 0 both before and after loading, so the adapter check is what shows the
        // load finished.
        waitFor(() -> count(lv) == 0 && lv.getAdapter() != null);
        View collect = head(lv).findViewById(R.id.layout_collect);

        collect.performClick();
        waitForToast("收藏成功");
        assertTrue(api().collected(alice).contains(id));
        // Reopening the post shows that the collected state comes back from the server, not only
        // from the tapped view's tag.
        ListView again = replies(open(id));
        waitFor(() -> again.getAdapter() != null);
        assertEquals("1", head(again).findViewById(R.id.layout_collect).getTag());

        // The same view is clicked again, which uncollects the post and sets its tag back to "0".
        collect.performClick();
        waitForToast("操作成功");
        assertFalse(api().collected(alice).contains(id));
        assertEquals("0", collect.getTag());
    }

    @Test
    public void sendsATextPostButNotAnEmptyOne() {
        signIn("alice");
        SendCircleActivity screen = start(SendCircleActivity.class);
        click(screen, R.id.head_right_text);
        // With nothing typed, sending only toasts and the editor stays open.
        assertEquals("请填写内容", toast());

        type(screen, R.id.edittext_content, "my first post");
        click(screen, R.id.head_right_text);
        // A dialog shows while the post is sent. On success the editor finishes and starts the new
        // post's detail screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(screen::isFinishing);
        Intent next = started(screen, CircleInfoActivity.class);
        ListView lv = replies(start(CircleInfoActivity.class, next));
        waitFor(() -> lv.getAdapter() != null);
        assertEquals("my first post", textOf(head(lv), R.id.circle_item_content));
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        FragmentActivity host = show(new FragmentCricle());
        // head_right_btn leads to login while signed out and to the editor once signIn has stored
        // a user.
        click(host, R.id.head_right_btn);
        started(host, LoginActivity.class);

        String id = post(user("bob"), "hello");
        CircleInfoActivity screen = open(id);
        ListView lv = replies(screen);
        waitFor(() -> lv.getAdapter() != null);
        type(screen, R.id.pinged, "hi");
        click(screen, R.id.button_send);
        assertEquals("请先登录", toast());
        started(screen, LoginActivity.class);
        // Collecting while signed out leaves the tag at "0".
        head(lv).findViewById(R.id.layout_collect).performClick();
        assertEquals("0", head(lv).findViewById(R.id.layout_collect).getTag());

        signIn("alice");
        click(host, R.id.head_right_btn);
        started(host, SendCircleActivity.class);
    }

    @Test
    public void repliesComeInPagesOfTen() {
        String alice = signIn("alice");
        String id = post(alice, "hello");
        for (int i = 1; i <= 12; i++) {
            api().addReply(id, alice, "reply " + i, "0", null);
        }
        CircleInfoActivity screen = open(id);
        ListView lv = replies(screen);
        waitFor(() -> count(lv) == 10);
        pull(screen.findViewById(R.id.posts_listview), true);
        waitFor(() -> count(lv) == 12);
        assertEquals("12楼", textOf(row(lv, 11), R.id.reply_posts_lc));
        pull(screen.findViewById(R.id.posts_listview), true);
        // A pull past the last page only toasts and leaves the twelve rows in place.
        waitForToast("没有找到数据");
        assertEquals(12, count(lv));
    }

    @Test
    public void postRefusedByTheServerStaysInTheEditor() {
        // The stored user's id was never created on the backend, so the post is refused and the
        // editor stays open with nothing started.
        Share.putObject(ShareKeys.USER_INFO, new com.google.gson.Gson().fromJson("{\"id\":\"99\"}", UserInfo.class));
        SendCircleActivity screen = start(SendCircleActivity.class);
        type(screen, R.id.edittext_content, "hello");
        click(screen, R.id.head_right_text);
        waitForToast("发布失败！");
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static ListView tab(FragmentMineCircle screen, int i) {
        android.support.v4.app.Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mycircle_viewpager + ":" + i);
        return ((PullToRefreshListView) page.getView().findViewById(R.id.circle_listview)).getRefreshableView();
    }

    @Test
    public void myCircleListsWhatISentRepliedToAndCollected() {
        String alice = signIn("alice"), bob = user("bob");
        post(alice, "mine");
        String replied = post(bob, "replied"), kept = post(bob, "kept");
        post(bob, "other");
        api().addReply(replied, alice, "yes", "0", null);
        api().collectPost(alice, kept, true);

        FragmentMineCircle screen = start(FragmentMineCircle.class);
        // The send tab is checked at open even though the pages are ordered comment 0, send 1,
        // collection 2.
        assertEquals(R.id.radio_button_send, ((android.widget.RadioGroup) screen.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        ListView comment = tab(screen, 0), send = tab(screen, 1), collection = tab(screen, 2);
        waitFor(() -> count(comment) == 1 && count(send) == 1 && count(collection) == 1);
        assertEquals("replied", textOf(row(comment, 0), R.id.circle_item_content));
        // The replied-to post shows "1" after alice's single reply.
        assertEquals("1", textOf(row(comment, 0), R.id.circle_item_comment));
        assertEquals("mine", textOf(row(send, 0), R.id.circle_item_content));
        assertEquals("kept", textOf(row(collection, 0), R.id.circle_item_content));

        // Position 1 is the first item past the header, so this opens the collected post.
        collection.performItemClick(null, 1, 0);
        Intent next = started(screen, CircleInfoActivity.class);
        assertEquals(kept, next.getStringExtra("id"));
    }

    @Test
    public void myCircleOfANewUserIsEmpty() {
        signIn("alice");
        post(user("bob"), "hello");
        FragmentMineCircle screen = start(FragmentMineCircle.class);
        // each of the three tabs answers with its own toast
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // Only the latest of the three toasts is compared.
        assertEquals("没有找到相关信息", toast());
        for (int i = 0; i < 3; i++) {
            assertEquals(0, count(tab(screen, i)));
        }
    }

    @Test
    public void myPageOpensMyCircleAndFavouritesOnlyWhenSignedIn() {
        FragmentActivity host = show(new FragmentMine());
        // Both entries require a stored user. While signed out, layout_mym only toasts and starts
        // nothing.
        click(host, R.id.layout_mym);
        assertEquals("请先登录", toast());
        assertNull(shadowOf(host).getNextStartedActivity());

        signIn("alice");
        click(host, R.id.layout_mym);
        started(host, FragmentMineCircle.class);
        click(host, R.id.layout_myf);
        started(host, MineKnowCollectionActivity.class);
    }
}
