/*
 * Supplies geometry and rules for a 100-square snakes-and-ladders board. It holds square positions
 * in a 400 by 500 board space scaled to the view, per-square gravity values, ladder and snake
 * lookup tables, and computeMove. computeMove turns the current player's score and last roll into
 * a MoveResult, reading squareCoords, lastRoll, scores and currentPlayer from the fragment. It
 * indexes squareCoords by square number minus one, the order toScreenCells returns. The ladder and
 * snake lookups answer through a one-entry map keyed true or false.
 */
package com.rr.ashtachamma.board;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.rr.ashtachamma.model.Point;
import com.rr.ashtachamma.model.MoveResult;
import com.rr.ashtachamma.model2.CellMoveType;
import com.rr.ashtachamma.game.SnakesAndLaddersFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnakeLadderBoard {

    /**
     * Lazily filled cache of the 100 board-space points, reused by every later call once built.
     */
    private static List<int[]> cellGrid;

    // Cells on a 400x500 board: square 1 at bottom-left, square 100 at top-left,
    // alternating direction on each row.
    private static List<int[]> getCellGrid() {
        if (cellGrid != null) {
            return cellGrid;
        }
        List<int[]> cells = new ArrayList<>(100);
        // Board coordinates are scaled to the view in toScreenCells.
        int startX = 38;
        int startY = 457;
        // Rows climb 46 units from y 457 to y 43, and each row has ten columns 36 units apart
        // spanning x 38 to 362. So square 1 is at (38,457), square 10 at (362,457), square 11 at
        // (362,411) and square 100 at (38,43).
        int xGap = 36;
        int yDiff = 46;
        int currentX = startX;

        boolean leftToRight = true;
        for (int row = 1; row <= 10; row++) {
            // Odd rows start at the left edge and even rows at the right edge (362 = 38 + 9 × 36),
            // which gives the zigzag numbering.
            currentX = leftToRight ? startX: 362;
            for (int col = 1; col <= 10; col++) {
                cells.add(new int[]{currentX, startY});
                // Adjust X for the next column
                if (leftToRight) {
                    currentX += xGap; // Move right
                } else {
                    currentX -= xGap; // Move left
                }
            }
            leftToRight = !leftToRight;
            startY -= yDiff;
        }
        cellGrid = cells;
        return cellGrid;
    }


    // Scales the 400x500 cell grid to the board view.
    public static List<int[]> toScreenCells(View boardView) {
        // Index i holds square i+1; for example, on an 800 by 1000 view square 1 maps to (76,
        // 914). Unlike the BoardPaths scaling, no token-size offset is applied here.
        List<int[]> points = new ArrayList<>();
        for (int[] cell : getCellGrid()) {
            points.add(new int[]{boardView.getWidth() * cell[0] / 400, boardView.getHeight() * cell[1] / 500});
        }
        return points;
    }

    /**
     * Builds a new map on each call. Squares without an entry, such as 1 and 100, return null from
     * get.
     */
    public static Map<Integer, Integer> getCellGravities() {
        Map<Integer, Integer> gravities = new HashMap<>();
        gravities.put(4, Gravity.BOTTOM);
        gravities.put(5, Gravity.BOTTOM);
        gravities.put(11, Gravity.END);
        gravities.put(12, Gravity.START);
        gravities.put(14, Gravity.TOP);
        gravities.put(15, Gravity.TOP);
        gravities.put(20, Gravity.BOTTOM);
        gravities.put(22, Gravity.TOP);
        gravities.put(25, Gravity.TOP);
        gravities.put(26, Gravity.BOTTOM);
        gravities.put(28, Gravity.BOTTOM);
        gravities.put(30, Gravity.BOTTOM);
        gravities.put(32, Gravity.BOTTOM);
        gravities.put(33, Gravity.END);
        gravities.put(34, Gravity.BOTTOM);
        gravities.put(36, Gravity.BOTTOM);
        gravities.put(38, Gravity.TOP);
        gravities.put(39, Gravity.BOTTOM);
        gravities.put(41, Gravity.BOTTOM);
        gravities.put(42, Gravity.BOTTOM);
        gravities.put(44, Gravity.TOP);
        gravities.put(46, Gravity.START);
        gravities.put(47, Gravity.BOTTOM);
        gravities.put(48, Gravity.BOTTOM);
        gravities.put(49, Gravity.TOP);
        gravities.put(51, Gravity.BOTTOM);
        gravities.put(52, Gravity.BOTTOM);
        gravities.put(54, Gravity.END);
        gravities.put(55, Gravity.TOP);
        gravities.put(56, Gravity.BOTTOM);
        gravities.put(57, Gravity.BOTTOM);
        gravities.put(58, Gravity.END);
        gravities.put(59, Gravity.TOP);
        gravities.put(60, Gravity.TOP);
        gravities.put(62, Gravity.BOTTOM);
        gravities.put(63, Gravity.START);
        gravities.put(64, Gravity.TOP);
        gravities.put(65, Gravity.BOTTOM);
        gravities.put(66, Gravity.TOP);
        gravities.put(67, Gravity.TOP);
        gravities.put(68, Gravity.TOP);
        gravities.put(69, Gravity.BOTTOM);
        gravities.put(70, Gravity.END);
        gravities.put(71, Gravity.BOTTOM);
        gravities.put(73, Gravity.BOTTOM);
        gravities.put(74, Gravity.TOP);
        gravities.put(76, Gravity.END);
        gravities.put(78, Gravity.BOTTOM);
        gravities.put(79, Gravity.END);
        gravities.put(80, Gravity.BOTTOM);
        gravities.put(81, Gravity.TOP);
        gravities.put(83, Gravity.TOP);
        gravities.put(84, Gravity.TOP);
        gravities.put(89, Gravity.START);
        gravities.put(90, Gravity.TOP);
        gravities.put(91, Gravity.BOTTOM);
        gravities.put(92, Gravity.START);
        gravities.put(94, Gravity.BOTTOM);
        gravities.put(99, Gravity.BOTTOM);
        return gravities;
    }

    // returns {bottom, top} of the ladder under true, or false when the square has none
    public static Map<Boolean, int[]> findLadder(int square) {
        // Exactly one entry is put: true with the endpoints when the square is a ladder foot,
        // otherwise false with null, so callers test containsKey(true). For example, square 28
        // gives {28, 84} and square 29 gives false.
        Map<Boolean, int[]> computedStartAndTopCells = new HashMap<>();

        Map<Integer, int[]> ladderMap = new HashMap<>();
        // Keys are landing squares; values are ladder endpoints.
        ladderMap.put(4, new int[]{4, 14});
        ladderMap.put(9, new int[]{9, 31});
        ladderMap.put(20, new int[]{20, 38});
        ladderMap.put(28, new int[]{28, 84});
        ladderMap.put(36, new int[]{36, 44});
        ladderMap.put(42, new int[]{42, 63});
        ladderMap.put(51, new int[]{51, 67});
        ladderMap.put(62, new int[]{62, 81});
        ladderMap.put(71, new int[]{71, 90});

        if (ladderMap.containsKey(square)) {
            computedStartAndTopCells.put(true, ladderMap.get(square));
        } else {
            computedStartAndTopCells.put(false, null);
        }
        return computedStartAndTopCells;
    }

    /**
     * Works like findLadder over the snake table: landing on a head yields {head, tail} under
     * true, so 59 gives {59, 1}, and other squares give false with null. The two tables share no
     * key, so a square is never both a ladder foot and a snake head.
     */
    public static Map<Boolean, int[]> findSnake(int square) {
        Map<Boolean, int[]> computedSnakeMap = new HashMap<>();

        Map<Integer, int[]> snakeMap = new HashMap<>();
        // Keys are landing squares; values are the slide endpoints.
        snakeMap.put(99, new int[]{99, 80});
        snakeMap.put(94, new int[]{94, 26});
        snakeMap.put(91, new int[]{91, 73});
        snakeMap.put(83, new int[]{83, 57});
        snakeMap.put(69, new int[]{69, 32});
        snakeMap.put(59, new int[]{59, 1});
        snakeMap.put(56, new int[]{56, 48});
        snakeMap.put(25, new int[]{25, 3});

        if (snakeMap.containsKey(square)) {
            computedSnakeMap.put(true, snakeMap.get(square));
        } else {
            computedSnakeMap.put(false, null);
        }
        return computedSnakeMap;
    }

    public static MoveResult computeMove(SnakesAndLaddersFragment gamePlayFragment) {
        // One column width on screen, taken from squares 1 and 2 of the bottom row, which runs
        // left to right.
        int cellGAPX = gamePlayFragment.squareCoords.get(1)[0] - gamePlayFragment.squareCoords.get(0)[0];
        // One row height: square 10 lies directly below square 11, so the value is positive. In
        // board space it is 46.
        int cellGAPY = gamePlayFragment.squareCoords.get(9)[1] - gamePlayFragment.squareCoords.get(10)[1];

        int diceRoll = gamePlayFragment.lastRoll[0];
        int noOfSquare = gamePlayFragment.scores.get(gamePlayFragment.currentPlayer);

        Integer projectedSquareNo = null;
        // A score of 0 means the token is off the board. Only a six brings it in, onto square 1,
        // and any other roll gives no move.
        if (noOfSquare == 0 && diceRoll == 6) {
            projectedSquareNo = 1;
        } else if (noOfSquare == 0 && diceRoll != 6) {
            projectedSquareNo = null;
        } else {
            if (noOfSquare == 0) {
                throw new IllegalArgumentException("Game Rules violation data came ");
            }
            int totalMove = diceRoll + noOfSquare;
            // Square 100 must be reached exactly; for example, 97 plus 5 is 102, which gives no
            // square, no trail and no animation.
            if (totalMove <= 100) {
                projectedSquareNo = totalMove;
            } else { // overshooting 100 gives no move
                projectedSquareNo = null;
            }
        }

        // move types: normal, win, ladder (extra jump to the top), snake (extra slide to the end)
        List<Point> trailPlan = new ArrayList<>();
        CellMoveType suggestedAnimation = null;
        int[] extraClimbMoveTo = null;
        Point jumpTarget = null;
        if (projectedSquareNo != null) {

            // The trail has one point per square entered; from 95 with a roll of 3 it covers 96,
            // 97 and 98, and when entering the board it is just square 1. Subtracting half a gap
            // shifts each point half a cell left and up from the square's coordinate.
            for (int i = noOfSquare + 1; i <= projectedSquareNo; i++) {
                float x = gamePlayFragment.squareCoords.get(i - 1)[0] - cellGAPX / 2;
                float y = gamePlayFragment.squareCoords.get(i - 1)[1] - cellGAPY / 2;
                trailPlan.add(new Point((int) x, (int) y));
            }

            Map<Boolean, int[]> computedLadder = findLadder(projectedSquareNo);
            Map<Boolean, int[]> computedSnake = findSnake(projectedSquareNo);

            // Reaching 100 is tested first. Neither table has 100 as a key, so the ladder check
            // and then the snake check decide the remaining cases.
            if (projectedSquareNo == 100) {
                suggestedAnimation = CellMoveType.WIN_MOVE;
            } else if (computedLadder.containsKey(true)) {
                suggestedAnimation = CellMoveType.LADDER_MOVE;
                extraClimbMoveTo = computedLadder.get(true);
            } else if (computedSnake.containsKey(true)) {
                suggestedAnimation = CellMoveType.SNAKE_MOVE;
                extraClimbMoveTo = computedSnake.get(true);
            } else {
                suggestedAnimation = CellMoveType.NORMAL_MOVE;
            }

            if (suggestedAnimation == CellMoveType.SNAKE_MOVE || suggestedAnimation == CellMoveType.LADDER_MOVE) {
                // The jump target uses the far endpoint at index 1 with the same half-cell shift
                // as the trail. For example, landing on 28 targets squareCoords index 83, which is
                // square 84.
                float x = gamePlayFragment.squareCoords.get(extraClimbMoveTo[1] - 1)[0] - cellGAPX / 2;
                float y = gamePlayFragment.squareCoords.get(extraClimbMoveTo[1] - 1)[1] - cellGAPY / 2;
                jumpTarget = new Point((int) (x), (int) (y));

            }

        }

        // When the roll yields no square, every field except the empty trail is null.
        return new MoveResult(projectedSquareNo, trailPlan, suggestedAnimation, extraClimbMoveTo, jumpTarget);
    }

    public static void tintIcon(ImageView imageView, Integer colorRes) {
        // Tints the view's current drawable in place with the colour resource, resolved against
        // the view's context.
        Drawable drawable = imageView.getDrawable(); // get the source
        DrawableCompat.setTint(drawable, ContextCompat
                .getColor(imageView.getContext(), colorRes)); // apply the tint
    }
}
