/*
 * Covers the knowledge screens against the test backend: category tabs with their pager pages,
 * keyword search with paging and saved history, the favourite toggle on an article, and the user's
 * list of favourites. Every load is asynchronous, so each step waits on a condition over the
 * views, or over the favourites stored in CircleApi, before asserting. pull(…, true) is what
 * requests the next page in each paging check. Search history is read straight from Share under
 * KNOWLEDGE_SEARCH_HISTORY, and the signed-in identity comes either from signIn or from a UserInfo
 * written into Share.
 */
package com.torleren.eksp.activity.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.ScreenTestCase;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.activity.mine.MineKnowCollectionActivity;
import com.torleren.eksp.backend.CircleApi;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.KnowledgeList_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;

import java.util.Arrays;

import org.junit.Test;

public class KnowledgeTest extends ScreenTestCase {

    /**
     * The backend's CircleApi, read directly to confirm what a favourite toggle stored for a user.
     */
    private CircleApi api() {
        return backend.api(CircleApi.class);
    }

    /**
     * Reads the adapter item at position i as a KnowledgeList_Entity and returns its title.
     */
    private static String title(ListView list, int i) {
        return ((KnowledgeList_Entity) rows(list).getItem(i)).getTitle();
    }

    /** The loaded category page whose list holds this title. */
    private static ListView page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i);
            for (int j = 0; j < count(list); j++) {
                if (title(list, j).equals(title)) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * The info screen takes the article id and title as string extras.
     */
    private KnowledgeInfoActivity article(String id, String title) {
        return start(KnowledgeInfoActivity.class, new Intent().putExtra("id", id).putExtra("title", title));
    }

    @Test
    public void categoriesAsTabsEachWithItsArticles() {
        FragmentActivity host = show(new FragmentKnowledge());
        ViewGroup tabs = host.findViewById(R.id.tab_bar);
        ViewPager pager = host.findViewById(R.id.tab_content_pager);
        // Waiting for a title from each of two pages means the first two categories have loaded;
        // the third is waited for only after its tab is selected.
        waitFor(() -> page(pager, "高血压与运动") != null && page(pager, "药品的保存") != null);
        assertEquals(3, tabs.getChildCount());
        assertEquals("高血压", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        ListView first = page(pager, "药品的保存");
        assertEquals(3, count(first));
        assertEquals(6, count(page(pager, "高血压与运动")));

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        waitFor(() -> page(pager, "血糖监测") != null);
        assertEquals(3, count(page(pager, "血糖监测")));

        // Clicking the first row of the first category opens the info screen, with that article's
        // id and title as extras.
        first.performItemClick(null, 0, 0);
        Intent next = started(host, KnowledgeInfoActivity.class);
        assertEquals("3", next.getStringExtra("id"));
        assertEquals("药品的保存", next.getStringExtra("title"));
    }

    @Test
    public void categoriesAreBuiltAgainWhenTheViewIsMadeAgain() {
        FragmentKnowledge fragment = new FragmentKnowledge();
        FragmentActivity host = show(fragment);
        waitFor(() -> page(host.findViewById(R.id.tab_content_pager), "药品的保存") != null);
        // Detaching and then attaching rebuilds the fragment's view, and
        // executePendingTransactions makes each step run at once; the rebuilt view must again hold
        // exactly three tabs and three pages.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ViewPager pager = host.findViewById(R.id.tab_content_pager);
        waitFor(() -> page(pager, "药品的保存") != null);
        assertEquals(3, ((ViewGroup) host.findViewById(R.id.tab_bar)).getChildCount());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void searchPagesAndKeepsItsHistory() {
        FindKnowledgeActivity screen = start(FindKnowledgeActivity.class);
        // The history panel stays hidden while no history is stored.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_his).getVisibility());
        PullToRefreshListView results = screen.findViewById(R.id.lv_resultList);
        ListView list = results.getRefreshableView();
        EditText keyword = screen.findViewById(R.id.et_foundstr);
        keyword.setText("药");
        click(screen, R.id.bt_found);
        // The first page holds 10 rows, and pulling for more adds an eleventh.
        waitFor(() -> count(list) == 10);
        pull(results, true);
        waitFor(() -> count(list) == 11);
        assertEquals("按时服药的好处", title(list, 10));

        // a new keyword starts from its first page, in place of the old results
        keyword.setText("糖尿病");
        click(screen, R.id.bt_found);
        // Keywords are appended to the history in the order they were searched.
        waitFor(() -> count(list) == 2);
        assertEquals(Arrays.asList("药", "糖尿病"), Share.getObject(ShareKeys.KNOWLEDGE_SEARCH_HISTORY));
        // paging on past the end keeps the rows; a new keyword that finds nothing empties the list
        pull(results, true);
        waitForToast("没有找到数据");
        // Pulling past the last page toasts and keeps the two rows already shown.
        assertEquals(2, count(list));
        keyword.setText("无此文章");
        click(screen, R.id.bt_found);
        waitFor(() -> count(list) == 0);

        // A fresh screen shows the stored history; clicking position 1 runs the second keyword,
        // 糖尿病, again and gets its two results.
        FindKnowledgeActivity again = start(FindKnowledgeActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_his).getVisibility());
        ListView history = again.findViewById(R.id.lv_history);
        history.performItemClick(null, 1, 1);
        ListView found = ((PullToRefreshListView) again.findViewById(R.id.lv_resultList)).getRefreshableView();
        waitFor(() -> count(found) == 2);
        assertEquals("糖尿病合并高血压", title(found, 0));

        click(again, R.id.ll_clear);
        // Clearing removes the history key from Share entirely, not just its contents, and hides
        // the panel.
        assertNull(Share.getObject(ShareKeys.KNOWLEDGE_SEARCH_HISTORY));
        assertEquals(View.GONE, again.findViewById(R.id.rl_his).getVisibility());
    }

    @Test
    public void articleIsShownAndFavouritedAndUnfavourited() {
        String uid = signIn("alice");
        KnowledgeInfoActivity screen = article("4", "高血压的诊断标准");
        TextView time = screen.findViewById(R.id.textview_time);
        // The time text is filled only when the article has loaded, so a non-empty time marks the
        // load as done. The collect view's tag holds "0" when not favourited and "1" when
        // favourited.
        waitFor(() -> time.getText().length() > 0);
        assertEquals("发布时间：2016-03-04 09:00:00", time.getText().toString());
        assertEquals("高血压的诊断标准", textOf(screen, R.id.textview_title));
        View collect = screen.findViewById(R.id.layout_collect);
        assertEquals("0", collect.getTag());

        collect.performClick();
        // The favourite is stored under the article id in the user's collection on the backend. A
        // second screen for the same article then starts with tag "1", and a second tap on the
        // first screen removes it.
        waitFor(() -> api().courseCollection(uid).containsKey("4"));
        KnowledgeInfoActivity again = article("4", "高血压的诊断标准");
        waitFor(() -> "1".equals(again.findViewById(R.id.layout_collect).getTag()));

        collect.performClick();
        waitFor(() -> !api().courseCollection(uid).containsKey("4"));
        assertEquals("0", collect.getTag().toString());
    }

    @Test
    public void favouriteNeedsAKnownSignedInUser() {
        KnowledgeInfoActivity screen = article("4", "高血压的诊断标准");
        // the article's own answer sets the icon too: it comes first
        TextView time = screen.findViewById(R.id.textview_time);
        waitFor(() -> time.getText().length() > 0);
        // With nobody signed in, the tap opens the login screen instead.
        click(screen, R.id.layout_collect);
        started(screen, LoginActivity.class);

        // a user the server doesn't know: the favourite is refused and the icon goes back
        Share.putObject(ShareKeys.USER_INFO, new Gson().fromJson("{\"id\":\"99\"}", UserInfo.class));
        View collect = screen.findViewById(R.id.layout_collect);
        collect.performClick();
        waitForToast("提交失败");
        assertEquals("0", collect.getTag().toString());
        assertEquals(R.drawable.eksp_collect_normal,
                shadowOf(((android.widget.ImageView) screen.findViewById(R.id.know_item_collect_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myFavouriteArticlesLastFirstInPages() {
        String uid = signIn("alice");
        // Eleven favourites are stored in id order 1 to 11; the list loads ten first and the
        // eleventh after a pull.
        for (int i = 1; i <= 11; i++) {
            api().collectCourse(uid, String.valueOf(i), true);
        }
        MineKnowCollectionActivity screen = start(MineKnowCollectionActivity.class);
        PullToRefreshListView results = screen.findViewById(R.id.knowCollect_listview);
        ListView list = results.getRefreshableView();
        waitFor(() -> count(list) == 10);
        assertEquals("血糖监测", title(list, 0));
        pull(results, true);
        waitFor(() -> count(list) == 11);
        assertEquals("按时服药的好处", title(list, 10));

        // The click at list position 1 opens id 11, the last article favourited.
        list.performItemClick(null, 1, 0);
        Intent next = started(screen, KnowledgeInfoActivity.class);
        assertEquals("11", next.getStringExtra("id"));
    }

    @Test
    public void noFavouriteArticlesShowTheEmptyView() {
        signIn("alice");
        MineKnowCollectionActivity screen = start(MineKnowCollectionActivity.class);
        // With no favourites the load toasts, the empty text is shown and the list has no rows.
        waitForToast("没有找到数据");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.knowCollect_null_text).getVisibility());
        assertEquals(0, count(((PullToRefreshListView) screen.findViewById(R.id.knowCollect_listview)).getRefreshableView()));
    }
}
