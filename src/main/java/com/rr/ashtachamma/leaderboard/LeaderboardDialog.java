/*
 * Shows a full-screen leaderboard from the Firebase "leaderboard" node, with the current player's
 * badge, name and score in a header and a spinner switching between a Today view and an All Time
 * view. Each load runs one single-value query, builds ranked PlayerScoreInfo rows in the listener
 * and hands them to LeaderboardHandler, which adds a loading footer when a load starts and, when
 * rows arrive, appends them through the adapter, removes the footer and clears the loading flag.
 * The entries list is shared with LeaderboardAdapter, so rows the adapter appends are the ones
 * loadEntries reads when paging. Only All Time pages further as the list is scrolled to its end.
 */
package com.rr.ashtachamma.leaderboard;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LeaderboardDialog {

    /**
     * Set when a load starts and cleared by the handler once rows arrive, so scrolling cannot
     * start a second page meanwhile.
     */
    private boolean loading = false;
    /**
     * Keeps counting across pages, so a second page continues from the last rank shown.
     */
    private long rankCounter = 0L;
    private boolean todayOnly = true;
    /**
     * Captured when the object is created, so the Today window ends at that moment rather than at
     * each load.
     */
    private long currentTimeMillis = System.currentTimeMillis();
    /**
     * 24 * 3600 * 1000 is 86,400,000 ms, well within int range before widening to long.
     */
    private long  dayWindowMillis = 24 * 3600 * 1000;
    private final GameActivity activity;
    private Dialog dialog;
    private ListView listView;
    private View footerView;
    private LeaderboardHandler handler;
    private List<PlayerScoreInfo> entries;
    private LeaderboardAdapter adapter;
    /**
     * Keys of every player already shown under the current filter, used to drop repeats between
     * pages.
     */
    private List<String> playerUids;
    private String scoreKey;
    /** Counts the loads started; only the latest one's rows are shown. */
    private int loads = 0;

    public LeaderboardDialog(GameActivity activity, String scoreKey) {
        this.activity = activity;
        this.scoreKey = scoreKey;
    }

    public Dialog buildDialog() {

        // A full-screen theme, and the window below is sized to the whole display.
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.leaderboard_list_view_layout);
        dialog.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Window window = dialog.getWindow();
        window.setLayout(width, height);
        listView = dialog.findViewById(R.id.id_leaderboard_listview);
        ((ImageView) dialog.findViewById(R.id.id_player_icon)).setImageDrawable(
                GameUtils.createInitialBadge(activity.userName));
        ((TextView) dialog.findViewById(R.id.id_player_name)).setText(activity.userName + " (YOU) ");
        ((TextView) dialog.findViewById(R.id.id_player_score)).setText("Score : " +
                GameUtils.formatWithCommas(activity.getScore().toString()));
        ((TextView) dialog.findViewById(R.id.id_leaderboard_game_title)).setText(activity.getSelectedGame().getTitleRes());
        dialog.findViewById(R.id.id_cancel_button).setOnClickListener(this::onCancelClicked);


        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused as the loading footer for every load.
        footerView = inflater.inflate(R.layout.footer_view, null);


        // Created on the thread running buildDialog, so list and adapter changes made by the
        // handler happen on that thread.
        handler = new LeaderboardHandler();
        entries = new ArrayList<>();
        playerUids = new ArrayList<>();
        ResultCallback<List<PlayerScoreInfo>> callback = this::onEntriesLoaded;
        Spinner spinner = dialog.findViewById(R.id.id_leaderboard_spinner);
        // Position 0 is Today and 1 is All Time, matching todayOnly = position == 0 below.
        List<String> options = Arrays.asList("Today", "All Time");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switching the filter clears entries, uids and the rank counter before
                // reloading, so ranks start again at 1.
                todayOnly = position == 0;
                // The local ArrayAdapter named adapter shadows the field, so the qualified name
                // reaches the LeaderboardAdapter, which stays null until it is assigned further
                // down.
                if (LeaderboardDialog.this.adapter != null) {
                    LeaderboardDialog.this.adapter.clearEntries();
                    rankCounter = 0L;
                    playerUids.clear();
                    entries.clear();
                }
                // buildDialog starts no load itself; every first page comes from this selection
                // callback.
                loadEntries(callback, true);
                GameUtils.doNothing(" spinner selected " + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Passing entries shares the list, so adapter appends are visible to loadEntries when it
        // finds the last score.
        this.adapter = new LeaderboardAdapter(activity.getApplicationContext(), entries);
        listView.setAdapter(this.adapter);
        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    public void onScroll(
                            AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Today is fetched in one unlimited query, so it never pages.
                        if (todayOnly) {
                            return;
                        }

                        // A page is requested only when the last row is visible, the list holds at
                        // least 10 items and no load is running.
                        if (view.getLastVisiblePosition() == totalItemCount - 1 && listView.getCount() >= 10 && !loading) {
                            loadEntries(callback, false);
                        }
                    }
                });
        dialog.show();
        return dialog;
    }

    private void onCancelClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Posts the rows as message 1 so the handler appends them and removes the footer.
     */
    private void onEntriesLoaded(List<PlayerScoreInfo> list) {
        handler.sendMessage(handler.obtainMessage(1, list));
    }

    /**
     * Starts one query: on an initial load, either every entry stamped within the last day or the
     * top 25 by scoreKey; when paging, the 25 entries at or below the lowest score shown. Rows are
     * deduplicated by key, ordered highest score first, ranked and passed to the callback.
     */
    private void loadEntries(ResultCallback<List<PlayerScoreInfo>> callback,
                             boolean initial) {
        loading = true;
        // Each load gets its own number; the listener compares it with loads to tell whether a
        // newer load has begun.
        final int load = ++loads;
        // Queued before the query, so the footer is added before message 1 can remove it.
        handler.sendEmptyMessage(0);
        // With nothing shown yet, Long.MAX_VALUE makes a page query start from the very top.
        long lastScore = Long.MAX_VALUE;
        long todayTimeStamp = currentTimeMillis - dayWindowMillis;



        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("leaderboard");
        Query queryRef;
        if (initial) {
            if (todayOnly) {
                // No limit here: every entry stamped from the window start onward comes back,
                // ordered by time, and is sorted by score later.
                queryRef = reference.orderByChild("TIME_STAMP").startAt(todayTimeStamp);
            } else {
                // limitToLast returns the 25 highest scores in ascending order, which the reverse
                // below turns into highest first.
                queryRef =  reference.orderByChild(scoreKey).limitToLast(25);
            }

        } else {
            if (!entries.isEmpty()) {
                // The last row shown holds the lowest score so far, since rows are kept highest
                // first.
                lastScore = entries.get(entries.size() - 1).getScore();
            }
            // Caps the query at the lowest score shown; if that is 500, the next 25 entries at or
            // below 500 come back, including the already shown one, which the uid check drops.
            queryRef =
                    reference.orderByChild(scoreKey).endAt(lastScore, scoreKey).limitToLast(25);
        }
        queryRef.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    public void onDataChange(DataSnapshot data) {
                        List<PlayerScoreInfo> list = new ArrayList<>();
                        // A load that the filter switched away from adds no rows; its empty
                        // result still takes its loading footer away.
                        if (load != loads) {
                            callback.run(list);
                            return;
                        }
                        Iterator<DataSnapshot> iterator = data.getChildren().iterator();
                        while (iterator.hasNext()) {
                            DataSnapshot entry = iterator.next();
                            String uid = entry.getKey();

                            // Players already shown are skipped, because a page query can return the
                            // boundary entry again.
                            if (playerUids.contains(uid)) {
                                continue;
                            }


                            // Recorded before the row is built, so a player appears once per
                            // filter until the spinner resets the list.
                            playerUids.add(uid);
                            Long storedScore = entry.child(scoreKey).getValue(Long.class);
                            // A missing score is shown as 0.
                            Long score = storedScore == null ? 0L : storedScore.longValue();
                            String actualName = entry.child("PLAYER_NAME").getValue(String.class);
                            list.add(new PlayerScoreInfo(actualName,
                                    score,
                                    null));
                        }

                        // Today results arrive in time order and need a descending score sort;
                        // score queries arrive ascending and only need reversing.
                        if (initial && todayOnly) {
                            Collections.sort(list, (o1, o2)
                                    -> o1.getScore().compareTo(o2.getScore()) * -1);
                        }else{
                           Collections.reverse(list);
                        }


                        // Ranks follow list order; after a first page of 25, the next page's rows
                        // start at 26.
                        for (PlayerScoreInfo p : list) {
                            rankCounter += 1;
                            p.setRank(rankCounter);
                        }


                        callback.run(list);

                    }

                    public void onCancelled(DatabaseError error) {
                        // A failed query yields an empty list, so the footer is still removed and
                        // loading cleared.
                        callback.run(new ArrayList<>());
                    }
                });
    }

    /**
     * Message 0 shows the loading footer; message 1 carries the loaded list, appends it and ends
     * the load.
     */
    public class LeaderboardHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listView.addFooterView(footerView);
                    break;
                case 1:
                    // The list built by loadEntries is an ArrayList, which this cast relies on.
                    adapter.addEntries(((ArrayList) msg.obj));
                    listView.removeFooterView(footerView);
                    loading = false;
                    break;
                default:
            }
        }
    }
}
