/*
 * Shows a wolf-kill picking panel inside a given container: a title, an optional countdown and a
 * four-column grid of candidates. Tapping a cell makes it the only selected one and sends a kill
 * for that candidate's seat position. Server kill messages for werewolf push the per-position kill
 * map into every candidate so the grid redraws, and a finished result dismisses the panel 1.5
 * seconds later. showDialog attaches the panel and starts the countdown, and dismiss stops the
 * countdown, releases the handler, removes the panel and hides the container.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.sytarex.support.JsonUtils;

import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.KillInfoResult;
import cybemex.project.common.model.ServerMessageEvent;
import cybemex.project.common.utils.CountDownView;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.model.WereWolfKillMemberHolder;
import cybemex.project.game.model.SelectCandidate;
import cybemex.project.game.dialog.DialogControl;
import cybemex.project.game.model.WereWolfDialogController;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfKillView implements CountDownView.CountDownFinish, DialogControl, WereWolfDialogController {

    private static final String TAG = "WereWolfKillView";

    private TextView titleText;
    private TextView countdownText;
    private GridView memberGrid;
    private ViewGroup container;
    private View dialogView;
    private WereWolfKillAdapter adapter;
    private CountDownView countDownView;
    /**
     * Runs the delayed dismiss after a finished kill result; released in dismiss.
     */
    private SafeHandler handler = new SafeHandler();

    /**
     * Guards against adding dialogView to the container twice; reset by dismiss.
     */
    private boolean attached = false;

    private final int dialogWidth = ScreenUtils.dpToPx(355.0F);

    public WereWolfKillView(ViewGroup container, final List<SelectCandidate> data) {
        this.container = container;
        this.dialogView = View.inflate(container.getContext(), R.layout.layout_werewolf_dialog_wolfkill, null);

        View root = dialogView.findViewById(R.id.id_werewolf_base_dialog_root);
        titleText = (TextView) dialogView.findViewById(R.id.id_werewolf_base_dialog_title);
        countdownText = (TextView) dialogView.findViewById(R.id.id_werewolf_base_dialog_countdown);

        titleText.setText(WereWolfStringUtils.getString(R.string.werewolf_game_wolf_kill_dialog));

        memberGrid = (GridView) dialogView.findViewById(R.id.id_werewolf_base_dialog_gridview);
        adapter = new WereWolfKillAdapter(container.getContext(), data);
        memberGrid.setAdapter(adapter);

        // Four columns with each cell sized 70 by 90 dp.
        Utils.customGridViewAndChildHeightAndWidth(memberGrid, 4, ScreenUtils.dpToPx(70.0F), ScreenUtils.dpToPx(90.0F));
        memberGrid.setOnItemClickListener((parent, view, position, id) -> {
            // Clearing before setting keeps exactly one cell selected; every tap, including a
            // repeat on the same cell, sends a kill request.
            adapter.clearSelect();
            adapter.setSelected(position);
            RoomSocketEngineHelper.sendKill(adapter.getItem(position).memberPosition);
        });

        observeKillEvents();

        //hard code .
        try {
            // Forces the root to 355 dp wide; if this fails, the exception is only printed and the
            // layout keeps its inflated width.
            root.getLayoutParams().width = dialogWidth;
            root.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void observeKillEvents() {
        RxHelper.create(this, ServerMessageEvent.class)
                .setCallback((data) -> {
                    // Only werewolf messages of type kill are handled; the payload is parsed with
                    // Gson into a KillInfoResult.
                    if (data.isWereWolf() && data.type.equals("kill")) {
                        KillInfoResult result = JsonUtils.getGson().fromJson(data.payload.toString(), KillInfoResult.class);
                        if (result.kill_info != null) {
                            adapter.updateAllKillInfo(result.kill_info);
                        } else {
                            // A missing kill_info becomes an empty map, so each holder always gets
                            // a non-null map.
                            adapter.updateAllKillInfo(Collections.emptyMap());
                        }

                        if (result.finished) {
                            handler.postDelaySafely(() -> {
                                dismiss();
                            }, 1500L);
                        }
                    }
                }).execute();
    }

    @Override
    public void onFinish() {
        dismiss();
    }

    @Override
    public void showDialog(int countdown) {
        // A negative countdown does nothing at all, not even attach. Zero attaches the panel with
        // no countdown text; a positive value such as 20 cancels any running countdown and starts
        // a new 20-step one whose end calls onFinish and dismisses.
        if (countdown < 0) {
            return;
        }

        if (!attached) {
            attachView();
        }

        if (countdown == 0) {
            countdownText.setVisibility(View.GONE);
        } else {
            countdownText.setVisibility(View.VISIBLE);
            if (countDownView != null) {
                countDownView.cancel();
            }
            countDownView = new CountDownView(countdownText, countdown, this);
            countDownView.setCountDownRule(R.string.werewolf_game_countdown);
            countDownView.start();
        }
    }

    private void attachView() {
        if (container == null || dialogView == null || attached) {
            return;
        }
        // The container may have been hidden by an earlier dismiss, so it is shown again before
        // the panel is added.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        container.addView(dialogView);
        attached = true;
    }

    @Override
    public void dismiss() {
        RxHelper.register(this);
        if (countDownView != null) {
            countDownView.cancel();
            countDownView = null;
        }

        if (handler != null) {
            handler.release();
        }

        if (container != null && dialogView != null) {
            container.removeView(dialogView);
            // The whole container is hidden, not only the panel.
            container.setVisibility(View.GONE);
        }
        // Cleared so a later showDialog can attach the panel again.
        attached = false;
    }


    /**
     * Keeps the caller's list by reference, so selection flags and kill info are written into the
     * caller's SelectCandidate objects.
     */
    public static class WereWolfKillAdapter extends BaseAdapter implements Destroyable {

        private Context mContext;
        private List<SelectCandidate> mData;

        public WereWolfKillAdapter(Context context, List<SelectCandidate> data) {
            this.mData = data;
            this.mContext = context;
        }


        public void clearSelect() {
            for (SelectCandidate selectCandidate : mData) {
                selectCandidate.setSelect = false;
            }
            notifyDataSetChanged();
        }

        public List<SelectCandidate> getData() {
            return mData;
        }

        public void setSelected(int position) {
            SelectCandidate candidate = getItem(position);
            candidate.setSelect = true;
            notifyDataSetChanged();
        }

        public void updateAllKillInfo(Map<Integer, Integer> killInfo) {
            for (SelectCandidate data : mData) {
                // Every candidate gets the same map, keyed by Integer and holding Integer values,
                // and each holder reads it in updateKillPositions.
                data.extraInfo = killInfo;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public SelectCandidate getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The index is used as the id. Items are addressed by index and never by
            // SelectCandidate.memberPosition.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WereWolfKillMemberHolder holder = null;
            // Recycled cells reuse the holder stored in the view tag; new cells inflate the layout
            // and store a new holder.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_werewolf_dialog_member_wolfkill_view, null);
                holder = new WereWolfKillMemberHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WereWolfKillMemberHolder) convertView.getTag();
            }


            SelectCandidate candidate = getItem(position);
            holder.setName(candidate.memberName);
            holder.setHead(candidate.memberHead);
            holder.setSelect(candidate.setSelect);
            holder.setPosition(candidate.memberPosition);
            holder.updateKillPositions(candidate.extraInfo);
            holder.setRole(candidate.isWolf, candidate.isWolfKing, candidate.isDemon, candidate.memberRole);
            holder.setBadge(candidate.isSheriff, candidate.isLover);
            return convertView;
        }

        @Override
        public void destroy() {

        }
    }

}
