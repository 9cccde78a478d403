/*
 * Supplies the 3 by 3 grid for a three-in-a-row game and checks its board state. Grid centres sit
 * in a 400-unit space and are scaled to the view. Squares are numbered 1 to 9 row by row.
 * findWinLine and noneActive read a list of nine BoardCell objects where square n is at index n-1,
 * checking tic marks for one side and tac marks for the other.
 */
package com.rr.ashtachamma.board;

import android.view.View;

import com.rr.ashtachamma.model.BoardCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreeInRow {

    public static List<int[]> getGridPoints() {
        List<int[]> points = new ArrayList<>();
        // Centres are 120 units apart around the middle at 200, so both axes use 80, 200 and 320,
        // and list index 0 to 8 is square 1 to 9 row by row.
        final int VERTICAL_AXIS_ORIGINAL = 80;//200-120
        final int HORIZONTAL_AXIS_ORIGINAL = 80;//200-120
        points.add(new int[]{HORIZONTAL_AXIS_ORIGINAL, VERTICAL_AXIS_ORIGINAL});
        points.add(new int[]{200, VERTICAL_AXIS_ORIGINAL});
        points.add(new int[]{200 + 120, VERTICAL_AXIS_ORIGINAL});

        points.add(new int[]{HORIZONTAL_AXIS_ORIGINAL, 200});
        points.add(new int[]{200, 200});
        points.add(new int[]{200 + 120, 200});

        points.add(new int[]{HORIZONTAL_AXIS_ORIGINAL, 200 + 120});
        points.add(new int[]{200, 200 + 120});
        points.add(new int[]{200 + 120, 200 + 120});
        return points;
    }

    // Scale 400px source grid coordinates to the rendered board size, then offset by half the token size.
    public static List<int[]> getScreenGridPoints(View boardView, View tokenImg) {
        // For example, a 600-wide board maps 80 to 120, and a 60-wide token gives a left edge of
        // 90, centring the token on that point.
        List<int[]> points = new ArrayList<>();
        for (int[] point : ThreeInRow.getGridPoints()) {
            int cx = boardView.getWidth() * point[0] / 400;
            int cy = boardView.getHeight() * point[1] / 400;
            points.add(new int[]{cx - tokenImg.getWidth() / 2, cy - tokenImg.getHeight() / 2});
        }
        return points;
    }

    /**
     * Built once on the first call and reused afterwards.
     */
    private static List<List<Integer>> winLines;

    public static List<List<Integer>> getWinLines() {
        if (winLines != null) {
            return winLines;
        }
        winLines = new ArrayList<>(8);

        // we dont need horizontal,vertical,diagonal categorization we just need to match
        List<Integer> line1 = new ArrayList<>(3);
        line1.add(1);
        line1.add(2);
        line1.add(3);

        List<Integer> line2 = new ArrayList<>(3);
        line2.add(4);
        line2.add(5);
        line2.add(6);

        List<Integer> line3 = new ArrayList<>(3);
        line3.add(7);
        line3.add(8);
        line3.add(9);

        List<Integer> line4 = new ArrayList<>(3);
        line4.add(1);
        line4.add(4);
        line4.add(7);

        List<Integer> line5 = new ArrayList<>(3);
        line5.add(2);
        line5.add(5);
        line5.add(8);

        List<Integer> line6 = new ArrayList<>(3);
        line6.add(3);
        line6.add(6);
        line6.add(9);

        List<Integer> line7 = new ArrayList<>(3);
        line7.add(1);
        line7.add(5);
        line7.add(9);

        List<Integer> line8 = new ArrayList<>(3);
        line8.add(3);
        line8.add(5);
        line8.add(7);

        // The order is three rows, three columns, then the two diagonals. findWinLine returns the
        // first complete line in this order.
        winLines.add(line1);
        winLines.add(line2);
        winLines.add(line3);
        winLines.add(line4);
        winLines.add(line5);
        winLines.add(line6);
        winLines.add(line7);
        winLines.add(line8);
        return winLines;
    }

    public static Map<Boolean, List<Integer>> findWinLine(List<BoardCell> boardSquares, boolean asMe) {
        // Counts tic marks as the caller's own and tac marks as the opponent's, over the whole
        // board.
        int myHitCount = 0;
        int oppHitCount = 0;
        for (BoardCell bCell : boardSquares) {
            if (bCell.isFilledWithTic()) {
                myHitCount++;
            } else if (bCell.isFilledWithTac()) {
                oppHitCount++;
            }
        }

        Map<Boolean, List<Integer>> computedWinLine = new HashMap<>();

        // With fewer than three marks for the side asked about, no line can be complete, so the
        // line scan is skipped.
        if (asMe && myHitCount < 3) {
            computedWinLine.put(false, null);
            return computedWinLine;
        } else if (!asMe && oppHitCount < 3) {
            computedWinLine.put(false, null);
            return computedWinLine;
        }

        for (List<Integer> winLine : getWinLines()) {
            int count = 0;
            // The inner loop breaks at the first square not holding the side's mark, so count
            // reaches 3 only when all three squares of a line match.
            for (Integer position : winLine) {
                if (asMe && boardSquares.get(position - 1).isFilledWithTic()) {
                    count++;
                    if (count == 3) {
                        computedWinLine.put(true, winLine);
                        return computedWinLine;
                    }
                } else if (!asMe && boardSquares.get(position - 1).isFilledWithTac()) {
                    count++;
                    if (count == 3) {
                        computedWinLine.put(true, winLine);
                        return computedWinLine;
                    }
                } else {
                    break;
                }
            }
        }

        // No complete line was found: the single key is false with a null list, matching the early
        // returns.
        computedWinLine.put(false, null);
        return computedWinLine;
    }

    /**
     * Returns true only when no square is empty, meaning the board is full. An empty list also
     * gives true.
     */
    public static boolean noneActive(List<BoardCell> boardSquares) {
        for (BoardCell bcell : boardSquares) {
            if (bcell.isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
