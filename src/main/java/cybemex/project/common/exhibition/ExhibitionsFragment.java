/*
 * Shows a bottom-anchored dialog of gifts and cards that the user can send to one target user,
 * laid out as pages of eight in a ViewPager with dot indicators. On creation it reads its
 * arguments, binds views, and starts two chained loads: the gift list first, then the user's
 * unused cards, both appended to one shared giftList from which every page is rebuilt. Clicking an
 * item either sends a socket event (when opened from a game) or calls an HTTP endpoint, then
 * updates counts, shows a toast or records the sender. Network callbacks reach the UI only through
 * executeUI, and destroy stops that path and releases views, adapters and the pending card
 * request.
 */
package cybemex.project.common.exhibition;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytarex.support.JsonUtils;

import com.R;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.common.lifecycle.Destroyable;
import com.toolkit.callback.ValueCallback;
import com.datasource.GlobalUserState;
import com.norvenex.transport.RequestTask;
import com.norvenex.transport.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.event.SocketEvent;
import cybemex.project.common.exhibition.card.CardHelper;
import cybemex.project.common.exhibition.card.GameCard;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.model.CardListResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.ReportEventUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.model.WereWolfGiftRebate;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitionsFragment extends DialogFragment implements Destroyable {

    private static final String TAG = "ExhibitionsFragment";

    /**
     * Items per grid page; each GiftGridAdapter receives this and its page index to pick its slice
     * of giftList.
     */
    private static final int PAGE_MAX_SIZE = 8;

    /**
     * The img src is the drawable resource id written as a decimal string; imageGetter parses it
     * back with Integer.parseInt to load the icon.
     */
    private static final String DIM = "<img src=\"" + R.drawable.icon_dim + "\"/>";
    private static final String GOLD = "<img src=\"" + R.drawable.icon_coin + "\"/>";

    private TextView giftTitle;
    private LinearLayout giftIndex;
    private TextView giftLoading;
    private View giftRefreshing;
    private TextView mIntroduce;
    private ViewPager giftViewPager;

    /**
     * Built anew in each initViewList call; removeType uses it to drop the last page when the page
     * count shrinks.
     */
    private ViewListPagerAdapter giftViewPageAdapter;
    private List<GridView> viewList;
    /**
     * The single list shared by every page's GiftGridAdapter, so adding or removing here followed
     * by noticeAllAdapter changes what all pages show; gifts are added before cards.
     */
    private List<GiftItem> giftList = new ArrayList<GiftItem>();

    /**
     * Page count at the last build, compared with totalPages in removeType to tell whether a page
     * has disappeared.
     */
    private int lastTotalPages = 0;
    private int totalPages;
    /**
     * Index of the selected page, kept by onPageSelected so updateTotalPages can highlight the
     * same dot after a rebuild.
     */
    private int curPages = 0;

    //保存每个页面的指标点
    private ImageView[] giftIndexPoints;
    /**
     * Opening context read from the FROM_TYPE argument; it chooses socket events versus HTTP
     * calls, whether a success toast shows, and how handleExhibitions records the sender.
     */
    private String fromType;
    private int toPosition;
    private UserData toUserData;
    private RequestTask mCardRequestTask;

    /**
     * Bound to the main looper so network callbacks posted through executeUI run on the UI thread;
     * set to null in destroy.
     */
    private SafeHandler mSafeHandler = new SafeHandler(Looper.getMainLooper());
    /**
     * Set in destroy; once true, executeUI posts nothing, so late network responses never touch
     * the nulled views.
     */
    private boolean isDestroy = false;


    //==============================================//
    //================Warn：此类绝对不要写构造方法===========//
    //==============================================//


    private String mFragmentKey = TAG + Integer.toString(hashCode());

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(TAG, "onStart()");
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.dimAmount = 0.0f;
        window.setAttributes(windowParams);

        ColorDrawable dw = new ColorDrawable(0);
        window.setBackgroundDrawable(dw);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters: preInitData must fill toUserData before initView reads its userName,
        // and initView must bind giftLoading and the other views before initRequest or its
        // callbacks use them.
        Logger.log(TAG, "onCreateView()");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_gift, container, false);
        preInitData();
        initView(view);
        initRequest();
        initListener();
        return view;
    }

    private void initListener() {
        // Registered under mFragmentKey so destroy can drop it with RxHelper.cancel(mFragmentKey);
        // a FinishConversationEvent closes the dialog.
        RxHelper.create(mFragmentKey, FinishConversationEvent.class)
                .setCallback(finishConversationEvent -> dismiss())
                .execute();
    }

    /**
     * 将返回的卡片结果添加进请求列表里
     */
    private void addCardListResultIntoGiftList(CardListResult cardListResult) {
        // Cards are appended after whatever gifts are already in the list, so they appear on the
        // pages after the gifts.
        List<GameCard> giftItems = CardHelper.buildCardList(cardListResult);
        giftList.addAll(giftItems);
    }

    /**
     * 刷新
     */
    private void refresh() {
        // The refresh button is made visible only in noGiftList, which also clears giftList, so
        // the reload starts from an empty list.
        giftRefreshing.setVisibility(View.GONE);
        giftLoading.setVisibility(View.VISIBLE);
        // Releases any previous card request before initRequest creates a new one.
        if (mCardRequestTask != null) {
            mCardRequestTask.release();
        }
        initRequest();
    }

    /**
     * 查询数量+卡请求
     */
    private void initCardRequest() {
        //该方法是在商品请求结束后才会调动
        if (giftList != null && giftList.size() == 0) {
            // Shows the loading text only when the gift step added nothing; otherwise the gift
            // pages already built stay visible while cards load.
            giftLoading.setVisibility(View.VISIBLE);
        }
        if (mCardRequestTask != null && mCardRequestTask.getExecuting()) {
            mCardRequestTask.release();
        }
        // Only creates the request; initRequest calls execute right after, so mCardRequestTask
        // must be assigned here before that call.
        mCardRequestTask = RequestTask.newRequest(false,
                "/wealth/unusedCards",
                GlobalUserState.getGlobalState().getToken(),
                new JSONObject(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        CardListResult listResult = JsonUtils.getGson().fromJson(json, CardListResult.class);
                        // Appends the cards and rebuilds every page, so one successful load yields
                        // two builds: one for gifts, one for gifts plus cards.
                        executeUI(() -> {
                            addCardListResultIntoGiftList(listResult);
                            initData();
                        });
                    }

                    @Override
                    public void onFailed(int code, String target) {
                        //即使调用失败也会刷新初始化
                        executeUI(() -> initData());
                    }

                    @Override
                    public void onError(Exception e) {
                        // Also rebuilds from the gifts alone; if giftList is empty here, initData
                        // falls back to noGiftList and shows the refresh button.
                        executeUI(() -> {
                            initData();
                        });
                    }
                });
    }

    private void initRequest() {
        //初始化Gift列表获取
        GiftsSupervisor.QueryGiftList(giftItems -> executeUI(() -> {
            if (!Utils.targetListIsNull(giftItems)) {
                giftLoading.setVisibility(View.GONE);
                giftList.addAll(giftItems);
                initData();
            }
            // The card request always runs after the gift result, whether or not gifts arrived.
            initCardRequest();
            mCardRequestTask.execute();
        }));
        //初始化检测是否有新的糖果
        GiftsSupervisor.RefreshAndCheckGiftForExhibition(null);
    }

    //在主线程执行UI操作
    private void executeUI(Runnable runnable,long delayMs){
        // mSafeHandler is null and isDestroy is true after destroy, so anything posted after that
        // is dropped instead of running against released views.
        if (mSafeHandler != null && !isDestroy){
            mSafeHandler.postDelayed(runnable,delayMs);
        }
    }

    private void executeUI(Runnable runnable){
        executeUI(runnable,0);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log(TAG, "onDestroyView()");
        // Teardown happens here and also in onDismiss, so destroy can run twice; the second pass
        // finds the handler null and viewList empty.
        destroy();
    }

    /**
     * 移除类型
     */
    private void removeType(String type) {
        // Finds only the first item whose getImage() equals the given type, so duplicates are
        // removed one per call.
        GiftItem target = null;
        for (GiftItem item : giftList) {
            if (TextUtils.equals(type, item.getImage())) {
                target = item;
                break;
            }
        }
        if (target != null) {
            giftList.remove(target);
            //更新页数
            updateTotalPages();
            // Example: 9 items fill 2 pages; after removing one, 8 items need 1 page, so the last
            // GridView is dropped and lastTotalPages becomes 1.
            if (lastTotalPages != totalPages) {
                giftViewPageAdapter.removeLastView();
                lastTotalPages = totalPages;
            }
            // Every page is notified because removing an item shifts all later items back one
            // slot, across page boundaries.
            noticeAllAdapter();
        }
    }

    /**
     * 通知Adapter改变
     */
    private void noticeAllAdapter() {
        // Each GridView's adapter is cast to GiftGridAdapter, the only adapter type initViewList
        // sets.
        if (viewList != null) {
            for (GridView gridView : viewList) {
                ((GiftGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private void preInitData() {
        // Assumes the fragment was created with arguments; toUserData is dereferenced later by
        // initView, the purchase calls and the socket events.
        fromType = getArguments().getString("FROM_TYPE");
        toPosition = getArguments().getInt("USER_POSITION");
        toUserData = getArguments().getParcelable("TO_USER_DATA");
    }

    private void handlePurchaseCard(final GiftItem giftItem, final Runnable runnable) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The item's image value is sent as the gift type, and the peer is the target user's
            // id.
            jsonObject.put("type", giftItem.getImage());
            jsonObject.put("peer", toUserData.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is executed immediately and is not stored, so cancelRequestIfNeed does not
        // release it.
        RequestTask.newRequest(false,
                "/gift/give",
                GlobalUserState.getGlobalState().getToken(),
                jsonObject,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(final String target) {
                        // On success the event is reported, the response's "ticket" string is
                        // stored in the item through setType, then the caller's runnable runs; on
                        // failure or error only a toast shows, so counts are left unchanged.
                        executeUI(() -> {
                            //上报event
                            ReportEventUtils.reportGiftEvent(giftItem.getImage());
                            Utils.runSafely(() -> {
                                try {
                                    JSONObject jsonObject1 = new JSONObject(target);
                                    String ticket_id = jsonObject1.optString("ticket");
                                    giftItem.setType(ticket_id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                            runnable.run();
                        });
                    }

                    @Override
                    public void onFailed(int i, String target) {
                        executeUI(()->{
                            ToastUtils.showLong(target);
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        executeUI(()->{
                            ToastUtils.showLong(MessageUtils.getString(R.string.network_is_unavailable));
                        });
                    }
                }).execute();
    }

    private void handlePurchaseGift(final GiftItem giftItem, final ValueCallback<WereWolfGiftRebate> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", giftItem.getImage());
            jsonObject.put("peer", toUserData.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same request body as handlePurchaseCard but sent to /gift/buy_v2, and the result is
        // handed back through a callback carrying an optional rebate.
        RequestTask.newRequest(false,
                "/gift/buy_v2",
                GlobalUserState.getGlobalState().getToken(),
                jsonObject,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(final String target) {
                        executeUI(() -> {
                            //上报event
                            ReportEventUtils.reportGiftEvent(giftItem.getImage());
                            Utils.runSafely(() -> {
                                try {
                                    JSONObject jsonObject1 = new JSONObject(target);
                                    String ticket_id = jsonObject1.optString("ticket");
                                    giftItem.setType(ticket_id);

                                    WereWolfGiftRebate rebate = null;
                                    // The rebate stays null when the response has no "rebate" key;
                                    // the callback runs only if parsing reaches this point without
                                    // a JSONException.
                                    if (jsonObject1.has("rebate")) {
                                        rebate = JsonUtils.getGson().fromJson(jsonObject1.optJSONObject("rebate").toString(), WereWolfGiftRebate.class);
                                    }
                                    if (callback != null) {
                                        callback.func(rebate);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        });
                    }

                    @Override
                    public void onFailed(int code, String target) {
                        executeUI(()->{

                            Utils.runSafely(() -> {
                                // Code 1001 shows buy_gift_error, 1008 picks the coin or diamond
                                // message from the item's price type, and any other code shows the
                                // server's text.
                                switch (code) {
                                    case 1001:
                                        Toast.makeText(getContext(), R.string.buy_gift_error, Toast.LENGTH_SHORT).show();
                                        break;

                                    case 1008:
                                        Utils.runSafely(() -> {
                                            if (GiftPriceTypes.isCoin(giftItem.getPriceType())) {
                                                ToastUtils.showLong(MessageUtils.getString(R.string.not_enough_coins));
                                            } else {
                                                ToastUtils.showLong(MessageUtils.getString(R.string.not_enough_diamonds));
                                            }
                                        });
                                        break;

                                    default:
                                        Toast.makeText(getContext(), target, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            });

                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        executeUI(()->{
                            // A network error always shows the generic unavailable message,
                            // whatever the exception.
                            Toast.makeText(getContext(), R.string.network_is_unavailable, Toast.LENGTH_SHORT).show();
                        });

                    }
                }).execute();
    }

    private void noGiftList() {
        //显示刷新按钮
        giftLoading.setVisibility(View.GONE);
        giftRefreshing.setVisibility(View.VISIBLE);
        //隐藏ViewPage
        giftList.clear();
        giftViewPager.setVisibility(View.GONE);
        giftIndex.setVisibility(View.GONE);
    }

    private void updateTotalPages() {
        //查看总共有多少页
        totalPages = (int) Math.ceil(giftList.size() * 1.0 / PAGE_MAX_SIZE);
        // Rebuilds the dot row from scratch so its length always equals totalPages; if curPages is
        // no longer a valid page, no dot is highlighted.
        giftIndex.removeAllViews();
        giftIndexPoints = new ImageView[totalPages];
        for (int i = 0; i < totalPages; i++) {
            giftIndexPoints[i] = new ImageView(getContext());
            if (i == curPages) {
                giftIndexPoints[i].setImageResource(R.drawable.gift_index_selected);
            } else {
                giftIndexPoints[i].setImageResource(R.drawable.gift_index_normal);
            }
            giftIndexPoints[i].setPadding(3, 3, 3, 3);
            giftIndex.addView(giftIndexPoints[i]);
        }
    }

    private void showToastIfNeed() {
        // Only the main page and outsider contexts get a success toast; game and chat openings
        // stay silent.
        if (TextUtils.equals(fromType, "FROM_MAIN_PAGE")
                || TextUtils.equals(fromType, "FROM_OUT_SIDER")) {
            Toast.makeText(getContext(), R.string.present_success, Toast.LENGTH_SHORT).show();
        }
    }

    private void initViewList() {
        // One GridView per page, each adapter given the shared giftList and its page index.
        for (int i = 0; i < totalPages; i++) {
            GridView gridView = (GridView) View.inflate(getContext(), R.layout.fragment_gift_viewpage_item, null);
            gridView.setAdapter(new GiftGridAdapter(getContext(), giftList, i, PAGE_MAX_SIZE));
            gridView.setOnItemClickListener((parent, clickedView, position, id) -> {
                final GiftItem itemAtPosition = (GiftItem) gridView.getItemAtPosition(position);
                // The item's type decides the branch: cards are given from stock and counted down,
                // while gifts are bought.
                if (GiftsSupervisor.IsCardByExhibitionsType(itemAtPosition.getType())) {
                    // In a game the card goes out as a socket event; its success callback
                    // decrements the clicked cell's count and removes the type once it reaches
                    // zero.
                    if (TextUtils.equals(fromType, "FROM_GAME")) {
                        //是在游戏中打开的
                        RxHelper.cancel(new SocketEvent.SocketSendCardEvent(toUserData.userId, itemAtPosition.getImage(),
                                (message) ->executeUI(()->{
                                    // The clicked cell's tag is cast to a GiftViewHolder; if the
                                    // tag is null, the count is not touched.
                                    GiftGridAdapter.GiftViewHolder viewHolder = (GiftGridAdapter.GiftViewHolder) clickedView.getTag();
                                    if (viewHolder != null) {
                                        viewHolder.decrementCount();
                                        int curCount = viewHolder.getCount();
                                        if (curCount == 0) {
                                            removeType(itemAtPosition.getImage());
                                        }
                                    }
                                }),
                                (message) -> executeUI(RunnableFactory.createMsgToastRunnable(message))));

                    } else {
                        // Outside a game the card is given over HTTP; after success the toast,
                        // count decrement, possible removal and sender record run, and any
                        // exception is caught so it does not escape the click handler.
                        handlePurchaseCard(itemAtPosition, () -> {
                            try {
                                //显示赠送成功(如果是其他的，默认不显示)
                                showToastIfNeed();
                                GiftGridAdapter.GiftViewHolder viewHolder = (GiftGridAdapter.GiftViewHolder) clickedView.getTag();
                                if (viewHolder != null) {
                                    viewHolder.decrementCount();
                                    int curCount = viewHolder.getCount();
                                    if (curCount == 0) {
                                        removeType(itemAtPosition.getImage());
                                    }
                                    // The sender is recorded only when the cell has a view holder.
                                    handleExhibitions(itemAtPosition);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } else {
                    //如果是在游戏里直接触发socket事件
                    if (TextUtils.equals(fromType, "FROM_GAME")) {
                        // In a game a gift is sent as a socket event whose success callback is
                        // empty; only a failure message is shown.
                        RxHelper.cancel(new SocketEvent.SocketSendGiftEvent(toUserData.userId, itemAtPosition.getImage(),
                                (onSuccess) -> {
                                },
                                (message) -> executeUI(RunnableFactory.createMsgToastRunnable(message))
                        ));

                    } else {
                        // Outside a game the gift is bought over HTTP, and the callback runs only
                        // after a successful response has been parsed.
                        handlePurchaseGift(itemAtPosition,  rebate -> {
                            showToastIfNeed();

                            // A rebate is applied only when present and its value is above zero.
                            if (rebate != null && rebate.value > 0){
                                itemAtPosition.setImage(Integer.toString(rebate.value));
                            }
                            handleExhibitions(itemAtPosition);
                        });
                    }

                }
            });
            viewList.add(gridView);
        }
        // A new adapter replaces the pager's adapter on every rebuild.
        giftViewPageAdapter = new ViewListPagerAdapter<>(viewList);
        //绑定Adapter
        giftViewPager.setAdapter(giftViewPageAdapter);
        giftViewPager.setOffscreenPageLimit(0);
        giftViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //改变下角标
                for (int i = 0; i < totalPages; i++) {
                    if (i == position) {
                        giftIndexPoints[i].setImageResource(R.drawable.gift_index_selected);
                    } else {
                        giftIndexPoints[i].setImageResource(R.drawable.gift_index_normal);
                    }
                }
                curPages = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called after each load step and rebuilds everything from giftList: visibility, dots and all
     * pages; lastTotalPages is synced so removeType starts from the current count.
     */
    private void initData() {
        if (giftList != null && giftList.size() != 0) {
            giftLoading.setVisibility(View.GONE);
            giftViewPager.setVisibility(View.VISIBLE);
            giftIndex.setVisibility(View.VISIBLE);
        } else {
            // An empty list hides the pager and shows the refresh button, but the rest still runs
            // and builds zero pages.
            noGiftList();
        }
        viewList = new ArrayList<>();
        updateTotalPages();
        lastTotalPages = totalPages;
        initViewList();
    }

    private void handleExhibitions(GiftItem giftItem) {
        // Game openings record seat positions (own seat and target seat); chat, main page and
        // outsider openings record the current user id; any other type records nothing.
        switch (fromType) {
            case "FROM_GAME":
                GiftItemFactory.attachSender(fromType, giftItem, PersonalDataHolder.getInstance().getSelfPosition(), toPosition, toUserData);
                break;

            case "FROM_CHAT":
                GiftItemFactory.attachSender(fromType, giftItem, GlobalUserState.getGlobalState().getUserId(), toUserData);
                break;

            case "FROM_MAIN_PAGE":
            case "FROM_OUT_SIDER":
                GiftItemFactory.attachSender(fromType, giftItem, GlobalUserState.getGlobalState().getUserId(), toUserData);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化View
     */

    private void initView(View view) {
        giftViewPager = (ViewPager) view.findViewById(R.id.gift_viewpager);
        giftIndex = (LinearLayout) view.findViewById(R.id.gift_index);
        giftTitle = (TextView) view.findViewById(R.id.gift_title);
        giftLoading = (TextView) view.findViewById(R.id.gift_loading);
        giftRefreshing = view.findViewById(R.id.gift_loading_refresh);
        mIntroduce = (TextView) view.findViewById(R.id.gift_introduce);


        // Binds the refresh button to reload, and initially shows the loading text with the pager
        // and dots.
        giftRefreshing.setOnClickListener((v) -> refresh());
        //显示loading
        giftLoading.setVisibility(View.VISIBLE);
        //显示ViewPage
        giftViewPager.setVisibility(View.VISIBLE);
        giftIndex.setVisibility(View.VISIBLE);
        //初始化数据
        giftTitle.setText(MessageUtils.getString(R.string.gift_to_somebody, toUserData.userName));

        // Renders the hint with the DIM and GOLD img tags drawn inline; API 24 and above use the
        // fromHtml overload with a flags argument.
        Utils.runSafely(()->{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mIntroduce.setText(Html.fromHtml(MessageUtils.getString(R.string.diamond_to_coin_hint, DIM, GOLD), 0, imageGetter, null));
            } else {
                mIntroduce.setText(Html.fromHtml(MessageUtils.getString(R.string.diamond_to_coin_hint, DIM, GOLD), imageGetter, null));
            }
        });
    }

    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The source is the resource id written into DIM or GOLD; each icon is drawn in a 10dp
            // square so it sits inline with the text.
            int id = Integer.parseInt(source);
            Drawable drawable = getContext().getResources().getDrawable(id);
            drawable.setBounds(0, 0, ScreenUtils.dpToPx(10.0f), ScreenUtils.dpToPx(10.0f));
            return drawable;
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        Logger.log(TAG, "dismiss()");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.log(TAG, "onDismiss()");
        cancelRequestIfNeed();
        RxHelper.cancel(new ExhibitionModels.ExhibitionKind(2));
        destroy();
    }

    private void cancelRequestIfNeed() {
        if (mCardRequestTask != null) {
            mCardRequestTask.release();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Logger.log(TAG, "onCancel");
        cancelRequestIfNeed();
        RxHelper.cancel(new ExhibitionModels.ExhibitionKind(3));
    }

    @Override
    public void destroy() {
        cancelRequestIfNeed();
        if (mSafeHandler != null){
            mSafeHandler.release();
            mSafeHandler = null;
        }

        if (Utils.targetIsNotNull(giftIndexPoints)) {
            giftIndexPoints = null;
        }
        giftTitle = null;
        giftIndex = null;
        giftLoading = null;
        giftRefreshing = null;
        mIntroduce = null;
        giftViewPager = null;
        giftViewPageAdapter = null;
        if (viewList != null) {
            try {
                for (GridView view : viewList) {
                    GiftGridAdapter adapter = (GiftGridAdapter) view.getAdapter();
                    adapter.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewList.clear();
        }

        // Set after the handler is gone so executeUI stays a no-op even if mSafeHandler were
        // reassigned.
        isDestroy = true;

        // Drops the FinishConversationEvent subscription registered in initListener under this
        // instance's key.
        RxHelper.cancel(mFragmentKey);
    }
}
