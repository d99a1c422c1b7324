/*
 * Lists every member and observer of a werewolf game in one sorted list and keeps that list
 * current. After the view is built, it registers a game event listener; on join, leave, observe,
 * seat change, kick-out and room restore, that listener rebuilds the list from the game context.
 * Tapping a row opens that member's personal info page, and the back icon pops the activity's
 * fragment back stack. setWereWolfGameContext must be called before onCreateView, because
 * initListener registers with the context directly. On destroy the listener is unregistered and
 * the list is cleared.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.R;
import com.garteria.Logger;
import com.common.lifecycle.Destroyable;
import com.d.a.FragmentPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.tool.WrapContentLinearLayoutManager;
import cybemex.project.common.view.RecycleViewDivider;
import cybemex.project.game.GameEventAdapter;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.adapter.WereWolfObserverAdapter;
import cybemex.project.game.comparator.WereWolfObserverMemberComparator;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfObserverMember;

import org.json.JSONObject;

public class WereWolfOnlineMembersFragment extends Fragment implements Destroyable, FragmentPage {

    private final String TAG = "WereWolfOnlineMembersFragment";

    private View ivBack;

    private TextView tvTitle;

    private RecyclerView recyclerView;

    /**
     * Set in onAttach, so it exists when initView and initData run later in onCreateView.
     */
    private Context mContext;

    private WereWolfGameContext wereWolfGameContext;

    private WereWolfObserverAdapter adapter;

    /**
     * updatePlayerList replaces this list rather than changing it, and the row click handler reads
     * the field at click time, so it indexes the list the adapter last received.
     */
    private List<WereWolfObserverMember> memberList = new ArrayList<>();

    public void setWereWolfGameContext(WereWolfGameContext context) {
        this.wereWolfGameContext = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_online_members, container, false);
        initView(v);
        // initData needs the recycler view that initView sets. The first fill happens here, before
        // initListener subscribes to game events.
        initData();
        initListener();
        return v;
    }

    private void initView(View v) {
        ivBack = v.findViewById(R.id.iv_back);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) v.findViewById(R.id.list_online_members);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, R.drawable.drawable_split_line_gray));
    }

    private void initData() {
        adapter = new WereWolfObserverAdapter(mContext, memberList);
        adapter.setListener((position) -> {
            // Positions outside the current list are only logged, e.g. a click that arrives after
            // a refresh has replaced the list with a shorter one.
            if(position >=0 && position < memberList.size()) {
                WereWolfObserverMember member = memberList.get(position);
                if(member != null) {
                    PersonalInfoActivity.Launch(mContext, member.memberId);
                }
            } else {
                Logger.d(TAG, "error, try to click an invalid position!");
            }
        });
        recyclerView.setAdapter(adapter);
        updatePlayerList();
    }

    private void initListener() {
        wereWolfGameContext.registerProcessListener(observerHandler);
        ivBack.setOnClickListener((v) -> {
            onBackPressed();
        });
    }

    /**
     * Every callback rebuilds the whole list from the game context instead of patching it with the
     * event's member, and every callback returns false.
     */
    private GameEventAdapter observerHandler = new GameEventAdapter() {

        @Override
        public boolean handleJoin(WereWolfGameMember member, JSONObject root) {
            updatePlayerList();
            return false;
        }

        @Override
        public boolean handleLeave(int code, WereWolfGameMember member, JSONObject root) {
            updatePlayerList();
            return false;
        }

        @Override
        public boolean handleObserverJoin(WereWolfObserverMember member, JSONObject root) {
            updatePlayerList();
            return false;
        }

        @Override
        public boolean handleObserverLeave(WereWolfObserverMember member, JSONObject root) {
            updatePlayerList();
            return false;
        }

        @Override
        public boolean handleUpSeat(WereWolfObserverMember member, JSONObject root) {
            updatePlayerList();
            return false;
        }

        @Override
        public boolean handleToObserve(WereWolfGameMember member, JSONObject root) {
            updatePlayerList();
            return false;
        }

        @Override
        public boolean handleKickOut(int code, WereWolfGameMember member, JSONObject root) {
            updatePlayerList();
            return false;
        }

        @Override
        public boolean handleRestoreRoom(RestoreResult result) {
            updatePlayerList();
            return false;
        }
    };

    /**
     * Returns without changes when no game context has been set. Otherwise the observers and game
     * members are combined through a raw List and sorted with WereWolfObserverMemberComparator, so
     * both kinds of member appear in one ordered list.
     */
    private void updatePlayerList() {
        if (wereWolfGameContext == null) {
            return;
        }
        List<WereWolfGameMember> memberList = wereWolfGameContext.getAllGameMember();
        List observerList = wereWolfGameContext.getAllObserverMember();
        observerList.addAll(memberList);
        Collections.sort(observerList, new WereWolfObserverMemberComparator());
        this.memberList = observerList;
        // Before initData creates the adapter, the list is only stored; initData calls this method
        // again once the adapter exists.
        if (adapter != null) {
            adapter.setMembers(this.memberList);
        }
    }

    private void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public String getTAG() {
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands off to destroy so that the listener registered in initListener is removed together
        // with the fragment.
        destroy();
    }

    @Override
    public void destroy() {
        wereWolfGameContext.unRegisterProcessListener(observerHandler);
        // Clears the current list and then notifies the adapter, so that its rows disappear.
        memberList.clear();
        adapter.notifyDataSetChanged();
    }
}
