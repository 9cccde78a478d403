/*
 * Presents a swipeable pager of four games, keeps a title line matched to the visible page, and
 * hands the chosen game type to the hosting GameActivity when play is pressed. The activity
 * reference captured in onAttach is used to build the views, the ad banner and every button path,
 * so the fragment must be attached to a GameActivity before its view is created. The banner ad
 * made with the view is destroyed in onDestroy.
 */
package com.rr.ashtachamma.game;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.adapter.GameMapPagerAdapter;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.model.Placement;
import com.rr.ashtachamma.model2.GameType;

import java.util.ArrayList;
import java.util.List;

public class GameSelectionFragment extends Fragment implements GameEventListener {
    private View rootView;
    /**
     * Set in onAttach by casting the host; a host that is not a GameActivity makes that cast throw
     * ClassCastException.
     */
    private GameActivity activity;
    /**
     * Created only in onCreateView, so it stays null if no view was ever built, which is why
     * onDestroy checks it.
     */
    private AdView adView;

    /**
     * Attaches an empty argument bundle; none of the fragment's methods read arguments.
     */
    public static GameSelectionFragment newInstance() {
        GameSelectionFragment fragment = new GameSelectionFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    // Keeps a reference to the hosting activity once attached.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (GameActivity) getActivity();
    }

    // Inflates the selection layout and adds the banner ad.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.game_selection_layout, container, false);
        setUpViews();
        // Relies on the activity set in onAttach, which the fragment lifecycle runs before
        // onCreateView; the ad placement id comes from a string resource.
        adView = new AdView(activity, activity.getString(R.string.game_selection_game_banner_ad), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = rootView.findViewById(R.id.id_game_selection_ad_container);
        adContainer.addView(adView);
        // The ad view is placed in its container before loading is requested.
        adView.loadAd();
        return rootView;
    }

    private void setUpViews() {
        rootView.findViewById(R.id.id_select_game_ui_close).setOnClickListener(v -> {
            onCloseClicked(v);
        });

        TextView gameTitle = rootView.findViewById(R.id.id_game_title_section);
        ViewPager mapViewPager = rootView.findViewById(R.id.id_game_selection_view_pager);
        // List order defines page order: index 0 is Ashta Chemma, so the title set below matches
        // the first page shown.
        List<Placement> placements = new ArrayList<>();

        placements.add(new Placement(R.drawable.game_map_ashta_chemma, R.string.app_name_ashta_chemma_raw, GameType.ASHTA_CHEMMA));
        placements.add(new Placement(R.drawable.game_map_ludo, R.string.app_name_ludo, GameType.LUDO));
        placements.add(new Placement(R.drawable.ic_snakes_and_ladders_icon, R.string.app_name_snakes_and_ladders, GameType.SNAKES_AND_LADDERS));
        placements.add(new Placement(R.drawable.game_map_tic_tac_toe, R.string.app_name_tic_tac_toe, GameType.TIC_TAC_TOE));

        gameTitle.setText(placements.get(0).getTitleRes());
        mapViewPager.setAdapter(new GameMapPagerAdapter(activity, placements));
        // Updates the title whenever a different game page is selected.
        mapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item rather than the callback argument; both index the
                // same placements list, so swiping to the third page shows the snakes-and-ladders
                // title.
                gameTitle.setText(placements.get(mapViewPager.getCurrentItem()).getTitleRes());
            }
        });

        Button button = rootView.findViewById(R.id.id_play_button);
        GameUtils.animateScaleLoop(button, 1000, 0.8F, 0.8F);
        // The pressed game is whichever page is current at click time, not at setup time.
        button.setOnClickListener(e -> {
            onPlayClicked(placements, mapViewPager, e);
        });
    }

    private void onCloseClicked(View view) {
        // Closing reuses onBackPressed to clear the fragment stack, and its return value is
        // ignored.
        onBackPressed();
    }

    private void onPlayClicked(List<Placement> placements, ViewPager mapViewPager, View e) {
        // For example, with page index 1 current, LUDO is passed to startGame.
        startGame(placements.get(mapViewPager.getCurrentItem()).getGameType());
    }

    private void startGame(GameType gameType) {
        // The game is selected on the activity first, and only after that is the fragment stack
        // cleared.
        this.activity.selectGame(gameType);
        activity.clearFragmentStack();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Releases the banner ad when the fragment is torn down.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreateView never ran and no ad was created.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Skips clearing when no activity was captured; the method returns true either way.
        if (activity != null) {
            activity.clearFragmentStack();
        }
        return true;
    }
}
