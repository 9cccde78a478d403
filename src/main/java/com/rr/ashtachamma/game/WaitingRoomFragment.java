/*
 * Shows the waiting screen while RoomMatchmaker looks for an opponent, then launches a two-player
 * game through GameActivity. Matchmaking starts in onAttach. Room events arrive through the
 * GameEventListener methods, which update the opponent views and the opponent fields. A created
 * room starts a one-minute countdown: for a private invitation it gives up, and for an open match
 * it swaps in a bot after a random wait. A connected room cancels that countdown and queues a real
 * game. Game starts travel as delayed Handler messages, what 1 for a real opponent and 2 for a
 * bot. Leaving, or destroying the fragment, cancels the timer and any pending messages.
 */
package com.rr.ashtachamma.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.room.logic.RoomMatchmaker;
import com.rr.ashtachamma.room.model.GameRoom;

public class WaitingRoomFragment extends Fragment implements GameEventListener {

    private RoomMatchmaker matchmaker;
    private Drawable selfImage;
    private String selfName;
    private String selfUid;
    private GameActivity gameActivity;
    private ImageView opponentImage;
    private TextView opponentNameView;
    private TextView statusView;
    private TextView countView;
    private CountDownTimer countDownTimer;
    private View rootView;
    private Drawable opponentPicture;
    private String opponentName;
    private String opponentUid;
    private AdView bannerAd;

    /**
     * Passes the image, name and matchmaker straight into the new instance's fields rather than
     * into the arguments Bundle, which stays empty.
     */
    public static WaitingRoomFragment newInstance(Drawable selfImage, String selfName, RoomMatchmaker matchmaker) {
        WaitingRoomFragment waitingRoomFragment=new WaitingRoomFragment();
        waitingRoomFragment.selfImage=selfImage;
        waitingRoomFragment.selfName=selfName;
        waitingRoomFragment.matchmaker=matchmaker;
        waitingRoomFragment.setArguments(new Bundle());
        return waitingRoomFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        gameActivity=(GameActivity)getActivity();
        // The listener is set before start so the matchmaker's events reach the activity's
        // fragment field from the first one. getActivity must already be a GameActivity here.
        matchmaker.setListener(gameActivity.fragment);
        matchmaker.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // gameActivity comes from onAttach, which runs before onCreateView, so the banner below
        // can use it as its context.
        rootView=inflater.inflate(R.layout.waiting_room_fragment_layout, container, false);
        bindViews();
        // Instantiate an AdView view
        bannerAd = new AdView(gameActivity, gameActivity.getString(R.string.waiting_room_banner_ad_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer=rootView.findViewById(R.id.id_waiting_room_banner_container);
        adContainer.addView(bannerAd);
        // Request an ad
        bannerAd.loadAd();
        return rootView;
    }

    private void bindViews() {
        ((ImageView)rootView.findViewById(R.id.id_self_player_waiting_head_image)).setImageDrawable(selfImage);
        ((TextView)rootView.findViewById(R.id.id_player_waiting_name_text_view)).setText(selfName);
        opponentImage=rootView.findViewById(R.id.id_opponent_player_waiting_head_image);
        opponentNameView=rootView.findViewById(R.id.id_opponent_player_waiting_name_text_view);
        statusView=rootView.findViewById(R.id.id_waiting_status_text_view);
        countView=rootView.findViewById(R.id.id_waiting_count_text_view);
        rootView.findViewById(R.id.id_waiting_ui_close).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        leaveRoom();
    }

    private void leaveRoom() {
        cancelCountdown();
        gameActivity.resetToHome();
    }

    @Override
    public void onDestroy() {
        // bannerAd is set only in onCreateView, so it is null if no view was ever created.
        if(bannerAd!=null) {
            bannerAd.destroy();
        }
        // Clears pending delayed start messages and the countdown so a game is not launched after
        // the fragment is destroyed; only what values 1 to 10 are removed.
        for(int i=1;i<=10;i++)messageHandler.removeMessages(i);
        cancelCountdown();
        super.onDestroy();
    }

    @Override
    public void onRoomCreated(GameRoom room) {
        // Events can arrive after the fragment is detached; without an activity the event is
        // dropped.
        if(getActivity()==null)return;
        gameActivity.setOnlineRoom(room);
        GameUtils.doNothing("onRoomCreated came");
        // autoAccept true lets the countdown act at the timeout second instead of only running
        // out.
        startCountdown(room,true);
    }

    @Override
    public void onRoomConnected(GameRoom room) {
        if(getActivity()==null)return;
        gameActivity.setOnlineRoom(room);
        cancelCountdown();
        // A bot game that the timeout has already scheduled gives way to the real opponent.
        messageHandler.removeMessages(2);
        selfUid=FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The opponent is whichever seat does not hold the signed-in uid: if our uid equals player
        // A's, we face player B; otherwise player A.
        if(selfUid.equals(room.getPlayerAuid())) {
            opponentUid=room.getPlayerBuid();
            opponentName=room.getPlayerB();
            opponentPicture=GameUtils.createAvatarDrawable(opponentName,false);
        }else {
            opponentUid=room.getPlayerAuid();
            opponentName=room.getPlayerA();
            opponentPicture=GameUtils.createAvatarDrawable(opponentName,false);
        }
        opponentImage.setImageDrawable(opponentPicture);
        opponentNameView.setText(opponentName);
        countView.setVisibility(View.INVISIBLE);
        statusView.setText(getString(R.string.game_start_msg));
        Message message=new Message();
        message.what=1;
        // The game starts 3 seconds later, when messageHandler gets what 1. onDestroy removes the
        // message if the fragment goes first.
        messageHandler.sendMessageDelayed(message,3000L);
        GameUtils.doNothing("onRoomConnected called");
    }

    @Override
    public void onMessageReceived(GameMessage message) {
        // Messages are only logged here; the waiting room acts on room events alone.
        GameUtils.doNothing("onMessageReceived  came in wait room"+message);
    }

    private void startCountdown(GameRoom room,boolean autoAccept) {
        statusView.setText(gameActivity.getString(R.string.waiting_msg));
        cancelCountdown();
        // Seconds left on the 60-second clock at which the timeout fires. A private match uses 5,
        // so about 55 seconds of waiting. An open match uses 25 plus a rollDice(20) result: if
        // rollDice returns 10, the bot appears at 35 seconds left, about 25 seconds in.
        int timeoutSeconds=!room.isOpenMatch()?5:25+GameUtils.rollDice(20);
        this.countDownTimer=new CountDownTimer(60000L, 1000L) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                if(getActivity()==null)return;
                countView.setText(Long.toString(millisUntilFinished/1000L));
                if(autoAccept) {
                    // Whole seconds left are compared for equality, so the timeout acts on the
                    // tick whose truncated value matches timeoutSeconds.
                    if(millisUntilFinished/1000L==timeoutSeconds) {
                        // An unanswered private invitation is dropped with a toast, and the user
                        // returns home.
                        if(!room.isOpenMatch()) {
                            Toast.makeText(gameActivity, getString(R.string.invitation_not_responded), Toast.LENGTH_LONG).show();
                            cancelCountdown();
                            gameActivity.resetToHome();
                        }else {
                            // An open match with no opponent yet gets a named bot, shown like a
                            // real opponent. The bot game starts via what 2 three seconds later,
                            // and onRoomConnected removes that message if a real player joins
                            // first.
                            opponentName=GameUtils.getBotName(gameActivity);
                            opponentPicture=GameUtils.createAvatarDrawable(opponentName,false);
                            opponentImage.setImageDrawable(opponentPicture);
                            opponentNameView.setText(opponentName);
                            countView.setVisibility(View.INVISIBLE);
                            statusView.setText(gameActivity.getString(R.string.game_start_msg));
                            cancelCountdown();
                            Message message=new Message();
                            message.what=2;
                            messageHandler.sendMessageDelayed(message,3000L);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                if(getActivity()==null)return;
                // Reached when the full minute runs out without the timeout acting, for example
                // when autoAccept is false.
                cancelCountdown();
                gameActivity.resetToHome();
            }
        }.start();
        countView.setVisibility(View.VISIBLE);
    }

    private void cancelCountdown() {
        // Nulling the field makes repeated calls from the several exit paths do nothing after the
        // first.
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer=null;
        }
    }

    /**
     * Built without a Looper, so it binds to the Looper of the thread that constructs the
     * fragment. Messages carry no payload; the handler reads the opponent fields as they stand
     * when the message is delivered.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler=new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if(message.what==1) {
                cancelCountdown();
                // Real opponent: both uids go to startMultiPlayer with the first flag true.
                gameActivity.startMultiPlayer(true,opponentPicture,opponentName,opponentUid,selfUid);
                return;
            }
            if(message.what==2) {
                cancelCountdown();
                // Bot game: the flag is false and the literal "DummyId" fills both id arguments.
                gameActivity.startMultiPlayer(false,opponentPicture,opponentName,"DummyId","DummyId");
                return;
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // Same steps as the close button, then returns true.
        cancelCountdown();
        gameActivity.resetToHome();
        return true;
    }
}
