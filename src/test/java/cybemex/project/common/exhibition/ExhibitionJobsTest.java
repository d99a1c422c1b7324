/*
 * Exercises gifts and cards against one BackendStandIn that the whole class shares, created once
 * before all tests and closed once after them. Before each test the user logs in and the backend
 * is primed with a one-gift catalogue, that gift's image and an owned check card. A test may
 * override an answer before the code asks for it. refreshManifest blocks until the catalogue
 * refresh reports a result. giftGrid waits for the gift panel's pager and lays it out so its first
 * page exists.
 */
package cybemex.project.common.exhibition;

import static cybemex.project.ScreenSteps.idle;
import static cybemex.project.ScreenSteps.open;
import static cybemex.project.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.garteria.RxHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import cn.sytarex.standin.BackendStandIn;
import cybemex.project.AppStart;
import cybemex.project.AppTestRunner;
import cybemex.project.ScreenSteps;
import cybemex.project.Screens;
import cybemex.project.common.anim.AnimationViewGroup;
import cybemex.project.common.exhibition.card.CardEvents;
import cybemex.project.common.exhibition.gift.GiftViewPairs;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;

/** Gifts and cards: the catalogue, a gift to a player, the gift history, the cards shown in a game. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExhibitionJobsTest {

    /**
     * Static so one server serves the whole class; tests read the last request it received for a
     * path.
     */
    static BackendStandIn backend;

    @BeforeClass
    public static void start() throws Exception {
        backend = new BackendStandIn(true);
    }

    @AfterClass
    public static void stop() {
        backend.close();
    }

    @Before
    public void logIn() {
        ScreenSteps.logIn(backend);
        // A catalogue at revision 3 holding one gift, rose, priced at 10 gold, whose image URL
        // points back at this backend so the image download is served here too.
        backend.answer("/gifts/android", "{\"code\":1000,\"data\":{\"rev\":3,\"gifts\":[{\"gift_type\":\"rose\",\"name\":\"玫瑰\","
                + "\"image\":\"" + backend.baseUrl() + "/img/rose.png\",\"status\":1,\"popular\":5,\"price\":[{\"type\":\"gold\",\"count\":10}]}]}}");
        backend.answer("/img/rose.png", "png-bytes");
        // One owned card type, check, with count 2; the chat panel lists it after the gift.
        backend.answer("/wealth/unusedCards", "{\"code\":1000,\"data\":{\"cards\":{\"check\":{\"count\":2}}}}");
    }

    /** The app fetches the gift catalogue and caches its images; 0 when all of it is there. */
    static int refreshManifest() {
        // The callback may run on another thread, so an AtomicReference carries the code back, and
        // null means no answer yet.
        AtomicReference<Integer> result = new AtomicReference<>();
        GiftsSupervisor.RefreshAndCheckGiftManifestData(result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void catalogueIsFetchedCachedAndAnsweredToReactNative() {
        // A 0 result needs both the catalogue and the rose image to be fetched; the next asserts
        // check that the request carried a rev parameter and that the image was requested.
        assertEquals(0, refreshManifest());
        assertTrue(backend.last("/gifts/android").uri.contains("rev="));
        assertNotNull(backend.last("/img/rose.png"));

        AtomicReference<String> info = new AtomicReference<>();
        // The async lookup replies with the gift info as a string in args[0], and the rose entry
        // must carry its display name from the catalogue.
        GiftsSupervisor.FindGiftInfoForReactNativeAsync("rose", args -> info.set((String) args[0]));
        waitFor(() -> info.get() != null);
        assertTrue(info.get(), info.get().contains("玫瑰"));
        assertEquals("玫瑰", GiftsSupervisor.GetSupportedTypeName("rose"));
    }

    /** The first page of the gift panel, laid out once the panel has its pages. */
    public static GridView giftGrid(ExhibitionsActivity activity) {
        // Runs pending main-looper work first so the fragment has been added before it is looked
        // up by tag.
        idle();
        ExhibitionsFragment fragment = (ExhibitionsFragment) activity.getSupportFragmentManager().findFragmentByTag("ExhibitionsFragment");
        ViewPager pager = fragment.getView().findViewById(com.R.id.gift_viewpager);
        // Waiting for a page count above 0 keeps the test from reading the pager before its
        // adapter has pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        idle();
        assertEquals(View.VISIBLE, pager.getVisibility());
        Screens.assertUsable(fragment.getDialog().getWindow().getDecorView());
        // An explicit exact 1080 by 800 measure and layout makes the pager build its first page,
        // read back as child 0.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 800);
        return (GridView) pager.getChildAt(0);
    }

    /** The user (registered, so a profile offers a gift) logs in; the first panel lists the catalogue. */
    @Test
    public void firstGiftPanelAfterTheLoginListsTheCatalogue() throws Exception {
        try (AppStart.Run run = new AppStart.Run()) {
            // Opens another user's profile; the gift button is used only after it turns visible.
            run.call("LaunchPersonalInfoActivity u10002");
            Activity profile = run.top();
            View present = profile.findViewById(com.R.id.fragment_chat_present_gift);
            waitFor(() -> present.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, present.getVisibility());
            present.performClick();
            GridView grid = giftGrid(Screens.started(profile, ExhibitionsActivity.class));
            // Only the rose is listed here, while the chat panel also lists the owned card.
            assertEquals(1, grid.getAdapter().getCount());
            assertEquals("玫瑰", ((GiftItem) grid.getAdapter().getItem(0)).getName());
        }
    }

    @Test
    public void giftChosenInTheChatIsBoughtForThePeerAndHandedToTheChat() throws Exception {
        refreshManifest();
        AtomicReference<GiftViewPairs.ViewPairThird> handed = new AtomicReference<>();
        // Subscribes under the tag "test" to the ViewPairThird handed to the chat; paired with
        // RxHelper.cancel("test") at the end.
        RxHelper.create("test", GiftViewPairs.ViewPairThird.class).setCallback(handed::set).execute();
        backend.answer("/gift/buy_v2", "{\"code\":1000,\"data\":{\"ticket\":\"t1\",\"rebate\":{\"value\":3}}}");

        GridView grid = giftGrid(open(ExhibitionsActivity.class, host -> ExhibitionsActivity.startFromChat(host, "peer", "Peer", 1, "")));
        assertEquals(2, grid.getAdapter().getCount()); // the gift, then the owned card
        // Clicking position 0, the rose, buys it for the peer given to startFromChat.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        waitFor(() -> handed.get() != null);

        JSONObject sent = new JSONObject(backend.last("/gift/buy_v2").body);
        assertEquals("rose", sent.getString("type"));
        assertEquals("peer", sent.getString("peer"));
        // The handed pair's first element reports the gift type as its image, not the image URL.
        assertEquals("rose", handed.get().getFirst().getImage());
        RxHelper.cancel("test");
    }

    @Test
    public void historyShowsSendersOfSupportedGiftsAndAsksForTheNextPage() throws Exception {
        refreshManifest();
        // Three history rows: a rose from the known sender u1, an unknown gift type from u1, and a
        // rose from a sender missing from users; the list must show only the first.
        backend.answer("/gift/history", "{\"code\":1000,\"data\":{\"users\":{\"u1\":{\"id\":\"u1\",\"name\":\"Alice\"}},\"histories\":["
                + "{\"from\":\"u1\",\"type\":\"rose\",\"time\":1},{\"from\":\"u1\",\"type\":\"unknown\",\"time\":2},{\"from\":\"nobody\",\"type\":\"rose\",\"time\":3}]}}");
        ExhibitionsRecordActivity activity = open(ExhibitionsRecordActivity.class, host -> ExhibitionsRecordActivity.launch(host, "u9"));
        RecyclerView list = activity.findViewById(com.R.id.exhibitions_record);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        Screens.assertUsable(activity.getWindow().getDecorView());
        // History is requested for the user passed to launch, starting at page 0.
        assertEquals("u9", new JSONObject(backend.last("/gift/history").body).getString("id"));
        assertEquals(0, new JSONObject(backend.last("/gift/history").body).getInt("page"));

        // scrolled to the end and settled: the next page
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // With a single item the list already shows its last row, so a small scroll followed by a
        // smooth scroll stopped at once only has to leave it settled.
        list.scrollBy(0, 1);
        list.smoothScrollBy(0, 10);
        list.stopScroll();
        waitFor(() -> backend.last("/gift/history").body.contains("\"page\":1"));
        assertEquals(1, new JSONObject(backend.last("/gift/history").body).getInt("page"));
    }

    @Test
    public void ownedCardIsShownOverTheGameAndRemoved() {
        // Overrides the card answer: check is owned once, and seer has count 0.
        backend.answer("/wealth/unusedCards", "{\"code\":1000,\"data\":{\"cards\":{\"check\":{\"count\":1},\"seer\":{\"count\":0}}}}");
        AnimationViewGroup overlay = new AnimationViewGroup(Robolectric.buildActivity(Activity.class).setup().get());
        // The wait ends once the overlay's card manager has loaded the owned check card.
        waitFor(() -> overlay.getCardManager().hasCard("check"));
        int before = overlay.getChildCount();
        // Each event names a card and a screen point; check is owned, while seer has count 0 and
        // must add nothing, so exactly one child is expected.
        RxHelper.cancel(new CardEvents.CardPositionEvent("check", new PointF(0, 900)));
        RxHelper.cancel(new CardEvents.CardPositionEvent("seer", new PointF(0, 900)));
        waitFor(() -> overlay.getChildCount() > before);
        assertEquals(before + 1, overlay.getChildCount());

        // ALL_CARD removes the card views, bringing the child count back to its value before the
        // events; idle lets the removal run first.
        RxHelper.cancel(new CardEvents.CardRemoveEvent("ALL_CARD"));
        idle();
        assertEquals(before, overlay.getChildCount());
    }
}
