/*
 * Static helpers for an Android board game, with three main jobs. buildColumns builds the 27 board
 * columns from a fixed 400 by 500 layout scaled to the on-screen board. mapPosition converts a
 * stone's numbering to the opponent's through a fixed map that undoes itself. findMoves lists one
 * candidate move per stone for the first dice value. findMoves reads the fragment's stones, dice
 * values and tracks, and looks up the column for position p at index p minus one, which matches
 * the order of the list buildColumns returns. The remaining methods are UI helpers: modal dialogs,
 * looping or one-shot view animations, sound-preference icons, letter badges, digit grouping and
 * media-player release.
 */
package com.rr.ashtachamma.board;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.rr.ashtachamma.R;
import com.rr.ashtachamma.model.BoardSquare2;
import com.rr.ashtachamma.model.Column;
import com.rr.ashtachamma.model.Piece;
import com.rr.ashtachamma.model.Point;
import com.rr.ashtachamma.model.Move;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.game.GameFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameUtils {
    /**
     * Built lazily on the first mapPosition call and then reused for the life of the process.
     */
    private static Map<Integer, Integer> positionMap;
    /**
     * Seeded with the current time, so dice rolls and bot names differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());

    public static String getBotName(Context context) {
        Resources res = context.getResources();
        String[] botNamesArr = res.getStringArray(R.array.bot_names);
        // The index passed on lies in 0 to length minus 1.
        int randomIdx = rollDice(botNamesArr.length) - 1;
        return botNamesArr[randomIdx];
    }

    public static void showMessageDialog(Context context, String title, String text, final Runnable ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok), (dialog, id) -> dismissAndRunOk(ok, dialog, id));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Cancels the dialog before running the callback, so the callback may open another dialog
     * without stacking on this one.
     */
    private static void dismissAndRunOk(Runnable ok, DialogInterface dialog, int id) {
        dialog.cancel();
        ok.run();
    }

    /**
     * Same modal pattern as showMessageDialog, with two buttons; exactly one of yes or no runs,
     * and the one that runs must be non-null.
     */
    public static void showYesNoDialog(Context context, String title, String text, final Runnable yes, final Runnable no) {
        // Create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.yes), (dialog, id) -> dismissAndRunYes(yes, dialog, id))
                .setNegativeButton(context.getResources().getString(R.string.no), (dialog, id) -> dismissAndRunNo(no, dialog, id));
        // Create the alert dialog using alert dialog builder
        AlertDialog alert = builder.create();

        // Finally, display the alert dialog
        alert.show();
    }

    private static void dismissAndRunNo(Runnable no, DialogInterface dialog, int id) {
        dialog.cancel();
        no.run();
    }

    private static void dismissAndRunYes(Runnable yes, DialogInterface dialog, int id) {
        dialog.cancel();
        yes.run();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context, e.g. from a fragment no longer attached, counts as offline instead of
        // throwing.
        if(context == null) return false;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; a connection still being set up counts as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static void setImmersiveMode(View baseView) {
        // The layout flags let content draw behind the system bars; sticky immersive hides them
        // and lets a swipe show them briefly without clearing these flags.
        baseView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Scales points from the 400 by 500 layout space to the container's pixel size, then subtracts
     * half of baseView's size so each result is a top-left offset that centres a baseView-sized
     * piece there. Example: container 800 by 1000, point (200,398), base 40 by 40 gives (400,796),
     * then (380,776).
     */
    private static List<Point> toViewCoordinates(View boardContainerView, View baseView, List<Point> funnelPoints) {
        List<Point> converted = new ArrayList<>(funnelPoints.size());
        for (Point p : funnelPoints) {
            int x = (boardContainerView.getWidth() * p.getX()) / 400;
            int y = (boardContainerView.getHeight() * p.getY()) / 500;
            Point d = new Point(x - baseView.getWidth() / 2, y - baseView.getHeight() / 2);
            converted.add(d);
        }
        return converted;
    }

    /**
     * idx here is the 1-based column number. Columns 26 and 27 get a four-slot diamond pointing
     * opposite ways, so their two slot lists mirror each other. Other closed columns get eight
     * slots (four corners 22 and 20 out, four edge points 15 out). An open column gets one slot at
     * the point itself.
     */
    private static List<Point> getDestinationPoints(Point point, boolean isClosedFunnel, int idx) {
        if (idx == 26) {
            return Arrays.asList(
                    new Point(point.getX(), point.getY() + 15),
                    new Point(point.getX(), point.getY() - 15),
                    new Point(point.getX() + 15, point.getY() - 5),
                    new Point(point.getX() - 15, point.getY() - 5)
            );
        }
        if (idx == 27) {
            return Arrays.asList(
                    new Point(point.getX(), point.getY() - 15),
                    new Point(point.getX(), point.getY() + 15),
                    new Point(point.getX() + 15, point.getY() + 5),
                    new Point(point.getX() - 15, point.getY() + 5)
            );
        }
        if (!isClosedFunnel) {
            return Arrays.asList(point);
        }
        return Arrays.asList(
                new Point(point.getX() - 22, point.getY() - 20),
                new Point(point.getX() + 22, point.getY() - 20),
                new Point(point.getX() + 22, point.getY() + 20),
                new Point(point.getX() - 22, point.getY() + 20),
                new Point(point.getX(), point.getY() - 15),
                new Point(point.getX() + 15, point.getY()),
                new Point(point.getX(), point.getY() + 15),
                new Point(point.getX() - 15, point.getY())
        );
    }

    /**
     * The 27 column centres in list order, on a five by five grid of steps of 74. Entries 1 to 16
     * form the outer ring, starting at bottom middle and moving right, up, left, down and back; 17
     * to 24 form the inner ring; 25 is the centre. Entries 26 and 27 lie below and above the
     * board.
     */
    private static List<Point> getBoardPoints() {
        List<Point> boardPoints = new ArrayList<>(27);
        boardPoints.add(new Point(200, 398));
        boardPoints.add(new Point(274, 398));
        boardPoints.add(new Point(348, 398));
        boardPoints.add(new Point(348, 324));
        boardPoints.add(new Point(348, 250));
        boardPoints.add(new Point(348, 176));
        boardPoints.add(new Point(348, 102));
        boardPoints.add(new Point(274, 102));
        boardPoints.add(new Point(200, 102));
        boardPoints.add(new Point(126, 102));
        boardPoints.add(new Point(52, 102));
        boardPoints.add(new Point(52, 176));
        boardPoints.add(new Point(52, 250));
        boardPoints.add(new Point(52, 324));
        boardPoints.add(new Point(52, 398));
        boardPoints.add(new Point(126, 398));
        boardPoints.add(new Point(126, 324));
        boardPoints.add(new Point(126, 250));
        boardPoints.add(new Point(126, 176));
        boardPoints.add(new Point(200, 176));
        boardPoints.add(new Point(274, 176));
        boardPoints.add(new Point(274, 250));
        boardPoints.add(new Point(274, 324));
        boardPoints.add(new Point(200, 324));
        boardPoints.add(new Point(200, 250));
        boardPoints.add(new Point(200, 465));
        boardPoints.add(new Point(200, 35));
        return boardPoints;
    }

    public static List<Column> buildColumns(View boardContainerView, View baseView) {
        List<Column> columns = new ArrayList<>(27);
        int idx = 0;
        for (Point boardPoint : getBoardPoints()) {
            List<BoardSquare2> boardSquares = new ArrayList<>();
            // Loop index 0, 4, 8, 12 and 24 are columns 1, 5, 9, 13 and 25, the four outer-edge
            // midpoints and the centre; each gets eight slots.
            if (idx == 0 || idx == 4 || idx == 8 || idx == 12 || idx == 24) {
                int sqIdx = 0;
                for (Point point : toViewCoordinates(boardContainerView, baseView, getDestinationPoints(boardPoint, true, idx + 1))) {
                    boardSquares.add(new BoardSquare2(++sqIdx, point, null));
                }
            } else {
                // Columns 26 and 27 take the four-point branch of getDestinationPoints; the break
                // at four only matches the length of that list.
                if (idx == 25 || idx == 26) {
                    int sqIdx = 0;
                    for (Point point : toViewCoordinates(boardContainerView, baseView, getDestinationPoints(boardPoint, true, idx + 1))) {
                        boardSquares.add(new BoardSquare2(++sqIdx, point, null));
                        if (sqIdx == 4) break;
                    }
                } else {
                    List<Point> points = toViewCoordinates(boardContainerView, baseView, getDestinationPoints(boardPoint, false, idx + 1));
                    // Every other column holds exactly one slot, and findMoves depends on this
                    // when it checks get(0) for an occupant.
                    boardSquares.add(new BoardSquare2(1, points.get(0), null));
                }

            }
            // Columns are numbered 1 to 27 in list order, so column n sits at index n minus one.
            columns.add(new Column(++idx, boardSquares));
        }
        return columns;
    }

    public static int rollDice(int sides) {
        // The result is 1 to sides inclusive. sides must be positive or nextInt throws.
        return random.nextInt(sides) + 1;
    }

    /**
     * This is to map the Original Column Name to flipped Coordinates.
     * @return returns the Flipped Coordinates
     */
    private static Map<Integer, Integer> createPositionMap() {
        // Pairs are swapped both ways (1 with 9, 17 with 21, 26 with 27) and 25 maps to itself, so
        // applying the map twice returns the original position. The outer ring shifts by eight
        // places and the inner ring by four.
        Map<Integer, Integer> positionMap = new HashMap<>();
        positionMap.put(1, 9);
        positionMap.put(2, 10);
        positionMap.put(3, 11);
        positionMap.put(4, 12);
        positionMap.put(5, 13);
        positionMap.put(6, 14);
        positionMap.put(7, 15);
        positionMap.put(8, 16);
        positionMap.put(9, 1);
        positionMap.put(10, 2);
        positionMap.put(11, 3);
        positionMap.put(12, 4);
        positionMap.put(13, 5);
        positionMap.put(14, 6);
        positionMap.put(15, 7);
        positionMap.put(16, 8);
        positionMap.put(17, 21);
        positionMap.put(18, 22);
        positionMap.put(19, 23);
        positionMap.put(20, 24);
        positionMap.put(21, 17);
        positionMap.put(22, 18);
        positionMap.put(23, 19);
        positionMap.put(24, 20);
        positionMap.put(25, 25);
        positionMap.put(26, 27);
        positionMap.put(27, 26);
        return positionMap;
    }

    /**
     * This function uses earlier defined position map to map the original positions to flipped ones  and the vice-versa
     * @param pos - the position input
     * @param flipped - is the position originally flipped or non-flipped
     * @return the corresponding other position
     */
    public static int mapPosition(int pos, boolean flipped) {
        // pos must be 1 to 27. Any other key has no entry, so get returns null and unboxing it
        // throws a NullPointerException. When flipped is true the position is returned unchanged.
        if (positionMap == null)  positionMap = createPositionMap();
        return flipped ? pos : positionMap.get(pos);
    }

    /**
     * Find the possible moves for the selected stones
     * @param gameFragment - fragment belonging to game
     * @param isSelf - the stones which are under scan, self or opponent
     * @return possible moves for the given set of stones
     */
    public static Map<Integer, Move> findMoves(GameFragment gameFragment, boolean isSelf) {
        // Only diceValues[0] is read. Moves are keyed by stone index, so each stone gets at most
        // one move, and a stone is left out when it cannot move.
        Map<Integer, Move> result = new HashMap<>();
        for (Piece stone : isSelf ? gameFragment.selfStones : gameFragment.opponentStones) {
            if (stone.getState() == StoneState.WIN) continue;
            // A dead stone can only move on a roll of 8.
            if (stone.getState() == StoneState.DEAD && gameFragment.diceValues[0] != 8) continue;
            int oldPos = stone.getValue();
            int newPos;
            // Position 26 is used here as the off-board start. With an 8 such a stone enters at
            // column 1 instead of moving 8 past 26.
            if (oldPos == 26 && gameFragment.diceValues[0] == 8) newPos = 1;  // The dead stone has just a shot of coming alive and move to first place
            else newPos = oldPos + gameFragment.diceValues[0];
            // Moves must land on 25 or less, so a stone at 20 with a dice value of 6 is skipped;
            // landing exactly on 25 is allowed.
            if (newPos > 25) continue;  // Skip the ones which can't make 25
            // Self stones use their own numbering and opponent stones are looked up through the
            // map. For example, an opponent's position 3 maps to column 11 and so to track index
            // 10.
            Column nCol = gameFragment.tracks.get(mapPosition(newPos, isSelf) - 1);
            // On a win-roll or extra-turn column, sharing with other stones needs no occupancy
            // check, so the move is always built.
            if (nCol.isWinRoll() || nCol.isExtraTurn()) {
                List<Point> points = new ArrayList<>();
                // An entering stone's path is the single column 1 slot. Otherwise the path holds
                // one empty-slot cell per column passed, from old plus one through newPos.
                // Example: from 3 with a 4, the path runs through columns 4, 5, 6 and 7.
                if (stone.getValue() == 26)
                    points.add(gameFragment.tracks.get(mapPosition(1, isSelf) - 1).findEmptySlot().getCell());
                else {
                    for (int startIdx = stone.getValue() + 1; startIdx <= newPos; startIdx++) {
                        points.add(gameFragment.tracks.get(mapPosition(startIdx, isSelf) - 1).findEmptySlot().getCell());
                    }
                }
                // The type is chosen in order: win roll first, then a stone that has just entered
                // on an 8, then extra turn.
                MoveType type = nCol.isWinRoll() ?
                        MoveType.WIN_MOVE :
                            newPos == 1 && (gameFragment.diceValues[0] == 8) ?
                                MoveType.BORN_MOVE : nCol.isExtraTurn() ? MoveType.SAFE_MOVE : MoveType.NORMAL_MOVE;
                result.put(stone.getIndex(), new Move(newPos, stone, nCol.findEmptySlot(), points, type));
            } else {
                // Ordinary columns have a single slot, so checking its occupant is enough.
                BoardSquare2 nBoardSquare = nCol.getSlots().get(0);
                if (nBoardSquare.isEmpty()) {
                    List<Point> points = new ArrayList<>();
                    for (int startIdx = stone.getValue() + 1; startIdx <= newPos; startIdx++) {
                        points.add(gameFragment.tracks.get(mapPosition(startIdx, isSelf) - 1).findEmptySlot().getCell());
                    }
                    result.put(stone.getIndex(), new Move(newPos, stone, nCol.findEmptySlot(), points, MoveType.NORMAL_MOVE));
                } else {
                    // isPlayerOwned tells which side owns the occupant. Landing on a stone of the
                    // same side blocks the move, and landing on the other side's stone makes it a
                    // KILL_MOVE.
                    boolean occupiedByPlayer = nBoardSquare.getToken().isPlayerOwned();
                    if (isSelf && occupiedByPlayer) continue;
                    else if (isSelf && !occupiedByPlayer) {
                        List<Point> points = new ArrayList<>();
                        for (int startIdx = stone.getValue() + 1; startIdx <= newPos; startIdx++) {
                            points.add(gameFragment.tracks.get(mapPosition(startIdx, isSelf) - 1).findEmptySlot().getCell());
                        }
                        result.put(stone.getIndex(), new Move(newPos, stone, nCol.findEmptySlot(), points, MoveType.KILL_MOVE));
                    } else if (!isSelf && occupiedByPlayer) {
                        List<Point> points = new ArrayList<>();
                        for (int startIdx = stone.getValue() + 1; startIdx <= newPos; startIdx++) {
                            points.add(gameFragment.tracks.get(mapPosition(startIdx, isSelf) - 1).findEmptySlot().getCell());
                        }
                        result.put(stone.getIndex(), new Move(newPos, stone, nCol.findEmptySlot(), points, MoveType.KILL_MOVE));
                    } else if (!isSelf && !occupiedByPlayer) {
                        continue;
                    } else throw new RuntimeException("Game Rules violation data came ");
                }
            }
        }
        return result;
    }

    /**
     * Slides the view to the given translation and back, forever: reverse mode with infinite
     * repeat. The set is returned so the caller can cancel it; otherwise it never stops.
     */
    public static AnimatorSet animateTranslation(View view, int duration, float x, float y) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, x);
        animX.setDuration(duration);
        animX.setInterpolator(new AccelerateDecelerateInterpolator());
        animX.setRepeatMode(ObjectAnimator.REVERSE);
        animX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, y);
        animY.setDuration(duration);
        animY.setInterpolator(new AccelerateDecelerateInterpolator());
        animY.setRepeatMode(ObjectAnimator.REVERSE);
        animY.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(animX, animY);
        animation.start();
        return animation;
    }

    /**
     * Same looping back-and-forth as animateTranslation, but on the scale properties, so the view
     * pulses between its current scale and x, y.
     */
    public static AnimatorSet animateScaleLoop(View view, int duration, float x, float y) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, View.SCALE_X, x);
        animX.setDuration(duration);
        animX.setInterpolator(new AccelerateDecelerateInterpolator());
        animX.setRepeatMode(ObjectAnimator.REVERSE);
        animX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, View.SCALE_Y, y);
        animY.setDuration(duration);
        animY.setInterpolator(new AccelerateDecelerateInterpolator());
        animY.setRepeatMode(ObjectAnimator.REVERSE);
        animY.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(animX, animY);
        animation.start();
        return animation;
    }

    /**
     * Each stone view must hold an AnimatedVectorDrawable, or the cast throws. Only stones that
     * are running get stopped, and their scale is snapped back to 1 over one millisecond.
     */
    public static void stopStoneAnimations(GameFragment gameFragment, boolean isSelf) {
        for (Piece stone : isSelf ? gameFragment.selfStones : gameFragment.opponentStones) {
            AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) stone.getView().getDrawable();
            if (drawable.isRunning()) {
                drawable.stop();
                animateScaleOnce(stone.getView(), 1, 1, 1);
            }
        }
    }

    /**
     * Plays a single scale change with no repeat, so it ends at x, y and stays there.
     */
    public static AnimatorSet animateScaleOnce(View view, int duration, float x, float y) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, View.SCALE_X, x);
        animX.setDuration(duration);
        animX.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, View.SCALE_Y, y);
        animY.setDuration(duration);
        animY.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(animX, animY);
        animation.start();
        return animation;
    }

    public static boolean allStonesFinished(GameFragment gameFragment, boolean isSelf) {
        List<Piece> stones = isSelf ? gameFragment.selfStones : gameFragment.opponentStones;
        // Reads exactly the first four stones, so the list needs at least four. Position 25 is the
        // last column a move may reach, per findMoves.
        return stones.get(0).getValue() == 25
                && stones.get(1).getValue() == 25
                && stones.get(2).getValue() == 25
                && stones.get(3).getValue() == 25;
    }

    public static void setVolumeIcon(Context context, SharedPreferences prefs, ImageView volume, boolean volumeEnabled) {
        volume.setImageDrawable(context.getResources().getDrawable(volumeEnabled ? R.drawable.ic_volume_on : R.drawable.ic_volume_off));
        // Stores the choice under VOLUME_STATE. apply writes in the background, so the icon and
        // the preference change together without blocking.
        prefs.edit().putBoolean("VOLUME_STATE", volumeEnabled).apply();
    }

    public static void setMusicIcon(Context context, SharedPreferences prefs, ImageView bgMusic, boolean bgMusicEnabled) {
        bgMusic.setImageDrawable(context.getResources().getDrawable(bgMusicEnabled ? R.drawable.ic_music_player_on : R.drawable.ic_music_player_off));
        // Same as setVolumeIcon, for background music under BG_VOLUME_STATE.
        prefs.edit().putBoolean("BG_VOLUME_STATE", bgMusicEnabled).apply();
    }

    /**
     * Returns how far the view's visible centre sits from the root view's centre. Example: root
     * 1080 by 1920 has centre (540,960); a rect from (100,200) to (300,400) has centre (200,300),
     * giving (-340,-660). A view that is not visible gives (0,0).
     */
    public static Point getViewOffset(View view) {
        Rect viewRect = new Rect();
        if (view.getGlobalVisibleRect(viewRect)) {
            View rootView = view.getRootView();
            int rootCenterX = rootView.getRight() / 2;
            int rootCenterY = rootView.getBottom() / 2;
            int targetCenterX = (viewRect.right - viewRect.left) / 2 + viewRect.left;
            int targetCenterY = (viewRect.bottom - viewRect.top) / 2 + viewRect.top;
            return new Point(targetCenterX - rootCenterX, targetCenterY - rootCenterY);
        }
        return new Point(0,0);
    }

    public static Drawable createAvatarDrawable(String username, boolean isSelf) {
        String bgColor = isSelf ? "#1bb186" : "#7d86f4";
        // Uses the first character of the trimmed name, upper-cased, on a fixed colour per side. A
        // name that is empty after trimming makes substring throw.
        return TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .bold()
                .toUpperCase()
                .withBorder(4)
                .endConfig().roundRect(26)
                .build(username.trim().substring(0,1), Color.parseColor(bgColor));
    }

    /**
     * Groups digits by reversing the string and inserting a comma after the third character, then
     * after every second one, but never after the last. Example: 1234567 reversed is 7654321,
     * which becomes 765,43,21 and then 12,34,567. Any characters are grouped, not only digits.
     */
    public static String formatWithCommas(String value) {
        StringBuilder builder = new StringBuilder();
        char[] chars = new StringBuilder(value).reverse().toString().toCharArray();
        int length = chars.length;
        int count = 1;
        for (char c : chars) {
            builder.append(c);
            if (length != count) {
                if(count == 3) builder.append(",");
                else if (count > 3) if (count % 2 == 1) builder.append(",");
            }
            count++;
        }
        return builder.reverse().toString();
    }

    public static TextDrawable createInitialBadge(String username) {
        // A random Material colour is picked on every call, so the same name can get different
        // colours; unlike createAvatarDrawable the name is not trimmed.
        int backgroundColor = ColorGenerator.MATERIAL.getRandomColor();
        return TextDrawable.builder().beginConfig()
                .toUpperCase()
                .bold()
                .textColor(Color.WHITE)
                .withBorder(4)
                .endConfig()
                .round()
                .build(username.substring(0,1), backgroundColor);
    }

    /**
     * Takes a string and ignores it; the body is empty.
     */
    public static void doNothing(String string) {
    }

    /** Releases each player that was made; the slots left null are skipped. */
    public static void releaseAll(MediaPlayer[] players) {
        for (MediaPlayer player : players) {
            if (player != null) player.release();
        }
    }
}
