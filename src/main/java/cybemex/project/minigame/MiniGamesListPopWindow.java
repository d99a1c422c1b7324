/*
 * Shows a popup above an anchor view that pages through the available mini-games in grids and
 * sends the chosen game out as an event. show displays a spinner, places the window and requests
 * the list. When the answer arrives through the SafeHandler, an error or an empty list leads to a
 * toast and dismissal. Otherwise the code computes the page count, builds the indicator dots,
 * builds one GridView per page and hands them to the pager. A tap posts an LCIMMiniGameEvent and
 * closes the popup, and dismiss releases the handler.
 */
package cybemex.project.minigame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.datasource.GlobalUserState;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.minigame.adapter.MiniGameGridAdapter;
import cybemex.project.minigame.adapter.ViewPagerAdapter;
import cybemex.project.minigame.model.MiniGameItem;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMMiniGameEvent;

public class MiniGamesListPopWindow extends PopupWindow {

    private static final String logTag = "MiniGamesListPopWindow";

    /**
     * Fixed 190 dp height, used only to lift the popup above its anchor. On a 3x screen it is 570
     * px, so an anchor whose top is at y = 1500 puts the popup's top at y = 930.
     */
    private final int popupHeight = ScreenUtils.dpToPx(190.0F);
    private Context context;

    private ViewPager viewPager;
    private LinearLayout indexLayout;
    private ProgressBar loadingBar;

    private ImageView[] indexImages;
    private List<MiniGameItem> games;

    private final int pageSize = 8; //每页的游戏个数

    private List<GridView> pageViews = new ArrayList<>(0);

    private SafeHandler handler = new SafeHandler();

    private int pageCount = 0;
    /**
     * Index of the selected page. buildIndicators reads it to choose which dot starts highlighted,
     * and onPageSelected updates it.
     */
    private int currentPage = 0;
    /**
     * Attached to each LCIMMiniGameEvent sent on a tap, so setRoomId has to be called before the
     * user picks a game.
     */
    private String roomId = "";

    public MiniGamesListPopWindow(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(this.context, R.layout.layout_amusement_popwindow, null);
        bindViews(view);
        this.setContentView(view);

        initWindow();
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    private void initWindow() {
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(false);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.game_viewpager);
        indexLayout = (LinearLayout) view.findViewById(R.id.game_index);
        loadingBar = (ProgressBar) view.findViewById(R.id.game_loading);
    }

    private void showLoading() {
        viewPager.setVisibility(View.GONE);
        indexLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        indexLayout.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    public void show(View anchor) {
        // The spinner is shown and the window opened before the request starts, so the popup
        // appears at once and fills in when the answer arrives.
        showLoading();

        showAtAnchor(anchor);

        MiniGameListApi.requestGameList((result, exception) -> {
            handler.postSafely(() -> {
                if (exception != null) {
                    ToastUtils.showShort(exception.getMessage());
                    this.dismiss();
                } else {
                    showContent();
                    games = result.games;
                    if (games != null && games.size() != 0) {
                        // Order matters: pageCount must be set before the dots and pages are
                        // built, and pageViews must be filled before the pager adapter is created.
                        computePageCount();
                        buildIndicators();
                        fillPages();
                        setupPager();
                    } else {
                        ToastUtils.showShort(MessageUtils.getString(R.string.mini_game_no_games));
                        this.dismiss();
                    }
                }
            });
        });
    }

    private void setupPager() {
        viewPager.setAdapter(new ViewPagerAdapter<>(pageViews));
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // viewPager 左右滑动时，当页面被选到时，红点跟随改变
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pageCount; i++) {
                    if (i == position) {
                        indexImages[i].setImageResource(R.drawable.gift_index_selected);
                    } else {
                        indexImages[i].setImageResource(R.drawable.gift_index_normal);
                    }
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void fillPages() {
        pageViews = new ArrayList<>(0);
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) View.inflate(context, R.layout.fragment_gift_viewpage_item, null);
            // Each page's adapter gets the whole list plus its page index and pageSize, and slices
            // out its own items.
            gridView.setAdapter(new MiniGameGridAdapter(context, games, i, pageSize));
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                // Picking is refused while the global user state says a game is already running,
                // and the popup stays open in that case.
                if (GlobalUserState.getGlobalState().isGaming()) {
                    ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_sytarex_error_room));
                } else {
                    // The grid item at this position is the game at the page offset plus the
                    // position, as MiniGameGridAdapter resolves it.
                    MiniGameItem item = (MiniGameItem) gridView.getItemAtPosition(position);
                    Log.i(logTag, "loadGridViewList: " + item);
                    RxHelper.cancel(new LCIMMiniGameEvent(item, this.roomId));
                    this.dismiss();
                }
            });
            pageViews.add(gridView);
        }
    }

    private void computePageCount() {
        // Floating-point division rounded up: 17 games give 17 / 8 = 2.125, which becomes 3 pages,
        // while 16 games give exactly 2.
        pageCount = (int) Math.ceil(games.size() * 1.0 / pageSize);
    }

    private void buildIndicators() {
        indexLayout.removeAllViews();
        indexImages = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            indexImages[i] = new ImageView(context);
            if (i == currentPage) {
                indexImages[i].setImageResource(R.drawable.gift_index_selected);
            } else {
                indexImages[i].setImageResource(R.drawable.gift_index_normal);
            }
            indexImages[i].setPadding(3, 3, 3, 3);
            indexLayout.addView(indexImages[i]);
        }
    }

    private void showAtAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // With NO_GRAVITY, x and y are screen coordinates for the popup's top-left corner. The
        // popup therefore lines up with the anchor's left edge and sits popupHeight above the
        // anchor's top.
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight);
        Log.i(logTag, "show: ");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Log.i(logTag, "dismiss: ");
        handler.release();
    }
}
