/*
 * Builds and shows a chat dialog listing preset messages, configured through chained setters
 * before buildDialog is called. Tapping a message closes the dialog, then either schedules a fake
 * reply toast or sends the message's position to the opponent through the GameActivity, and
 * finally toasts the sent text. setMessages must come before buildDialog, since the list adapter
 * is built from that array, and setActivity and setGameType are needed in any mode other than
 * DUMMY_MULTI_PLAYER.
 */
package com.rr.ashtachamma.gameplay;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rr.ashtachamma.R;
import com.rr.ashtachamma.activities.GameActivity;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.model2.GameMode;
import com.rr.ashtachamma.model2.GameType;

public class ChatDialogBuilder {

    private final Context context;

    private String[] messages;
    /**
     * Kept so the close button and message clicks can dismiss the dialog they belong to.
     */
    private Dialog dialog;
    private GameMode opponentType;
    private GameType gameType;
    private GameActivity gameActivity;

    public ChatDialogBuilder setGameType(GameType gameType){
        this.gameType = gameType;
        return this;
    }

    public ChatDialogBuilder setMessages(String[] messages) {
        this.messages = messages;
        return this;
    }
    public ChatDialogBuilder setActivity(GameActivity activity) {
        this.gameActivity = activity;
        return this;
    }

    public ChatDialogBuilder(Context context) {
        this.context = context;
    }

    public ChatDialogBuilder setOpponentType(GameMode opponentType) {
        this.opponentType = opponentType;
        return this;
    }

    public Dialog buildDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chat_dialog_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Window window = dialog.getWindow();
        // Sizes the window to six sevenths of the screen width and three fifths of its height; on
        // a 1080 by 1920 screen that is 925 by 1152 pixels after integer division.
        window.setLayout(6 * width / 7, 3 * height / 5);
        dialog.show();
        ListView listView = dialog.findViewById(R.id.id_msgListView);

        dialog.findViewById(R.id.id_chat_close).setOnClickListener(this::onCloseClicked);
        listView.setAdapter(new ArrayAdapter<>(
                context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                messages));
        // The list view is passed along so the click handler can read the tapped item's text.
        listView.setOnItemClickListener((parent, view, position, id) -> onMessageClicked(listView, parent, view, position, id));
        return dialog;
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onMessageClicked(ListView listView, AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // In this mode nothing is sent; a reply is faked locally after a random wait.
        if (opponentType == GameMode.DUMMY_MULTI_PLAYER) {
            // The delay in milliseconds comes from rollDice(15000); the one-second ticks do
            // nothing, so only onFinish matters.
            new CountDownTimer(GameUtils.rollDice(15000), 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    cancel();
                    // A random message from the same array is shown as the received reply, picked
                    // 1-based as option - 1.
                    int option = GameUtils.rollDice(messages.length);
                    Toast.makeText(context, context.getString(R.string.message_received) + messages[option - 1], Toast.LENGTH_LONG).show();
                }
            }.start();
        } else {

            if(gameType == GameType.ASHTA_CHEMMA) {
                GameMessage chatMessage = new GameMessage();
                chatMessage.setDataCode(3);
                // Only the tapped list position travels, as messageCode with data code 3; the text
                // itself is not sent.
                chatMessage.setMessageCode(position);
                gameActivity.sendMoveOnline(chatMessage);
            }else if(gameType == GameType.TIC_TAC_TOE){
                GameMessage chatMessage = new GameMessage();
                chatMessage.setDataCode(3);
                chatMessage.setMessageCode(position);
                gameActivity.sendMoveOnline(chatMessage);
            }else{
                // Any other game type throws here, after the dialog is already dismissed and
                // before the sent toast.
                throw new IllegalArgumentException();
            }
        }
        // The sent toast reads the text back from the list view by position.
        String item = (String) listView.getItemAtPosition(position);
        Toast.makeText(context, context.getString(R.string.message_sent) + item, Toast.LENGTH_LONG).show();

    }
}
