/*
 * Maps each of four players' 40-step tracks onto 56 numbered board cells, lays those cells out as
 * screen slots for tokens, and works out which of a player's tokens can move for the current dice
 * roll. Cell centres live in a 400-unit board space. createBoardCells scales them to the board
 * view and splits each cell into token slots, giving a list where cell n sits at index n-1.
 * computeMoves reads the fragment's tracks back by that same cell-minus-one index through
 * toBoardCell, so tracks must follow that numbering. Both views must be laid out first, because
 * widths of zero collapse every scaled point.
 */
package com.rr.ashtachamma.board;

import android.view.View;

import com.rr.ashtachamma.model.BoardSquare;
import com.rr.ashtachamma.model.Cell;
import com.rr.ashtachamma.model.FourPlayerMove;
import com.rr.ashtachamma.model.FourPlayerToken;
import com.rr.ashtachamma.model.Point;
import com.rr.ashtachamma.model2.MoveType;
import com.rr.ashtachamma.model2.Player;
import com.rr.ashtachamma.model2.StoneState;
import com.rr.ashtachamma.game.LudoGameFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardPaths {

    /**
     * Ring cells where createBoardCells places two side-by-side slot points instead of one.
     * Position 2 of every player (cells 2, 11, 20, 29) is in this list.
     */
    public static final List<Integer> safeSquares = Arrays.asList(2, 6, 11, 15, 20, 24, 29, 33);
    /**
     * Position 1 of each player, off the ring. These cells and the finish cells get three slots
     * each.
     */
    public static final List<Integer> startCells = Arrays.asList(37, 42, 47, 52);
    /**
     * Position 40 of each player, the highest position computeMoves allows.
     */
    public static final List<Integer> finishCells = Arrays.asList(41, 46, 51, 56);
    // player track position -> board cell number
    public static final Map<Integer, Integer> player1Steps = createPlayer1Steps();
    /**
     * Players 2 to 4 enter the ring nine cells apart (cells 11, 20, 29). Like player 1, each walks
     * 35 ring cells and skips the ring cell just behind its entry: 10, 19 and 28, and cell 1 for
     * player 1.
     */
    public static final Map<Integer, Integer> player2Steps = createPlayer2Steps();
    public static final Map<Integer, Integer> player3Steps = createPlayer3Steps();
    public static final Map<Integer, Integer> player4Steps = createPlayer4Steps();

    /**
     * Position 1 is start cell 37, positions 2 to 36 equal their ring cell, and positions 37 to 40
     * run up the home column 38, 39, 40 to finish cell 41.
     */
    private static Map<Integer, Integer> createPlayer1Steps() {
        Map<Integer, Integer> steps = new HashMap<>();
        steps.put(1, 37);
        for (int i = 2; i <= 36; i++) {
            steps.put(i, i);
        }
        steps.put(37, 38);
        steps.put(38, 39);
        steps.put(39, 40);
        steps.put(40, 41);
        return steps;
    }

    /**
     * Positions 2 to 27 cover ring cells 11 to 36, then positions 28 to 36 wrap to cells 1 to 9;
     * for example, position 30 gives cell 3. Positions 37 to 40 are cells 43 to 46.
     */
    private static Map<Integer, Integer> createPlayer2Steps() {
        Map<Integer, Integer> steps = new HashMap<>();
        steps.put(1, 42);
        int j = 11;
        for (int i = 2; i <= 27; i++) {
            steps.put(i, j++);
        }
        j = 1;
        for (int i = 28; i <= 36; i++) {
            steps.put(i, j++);
        }
        steps.put(37, 43);
        steps.put(38, 44);
        steps.put(39, 45);
        steps.put(40, 46);
        return steps;
    }

    /**
     * Same pattern starting at ring cell 20: positions 2 to 18 give cells 20 to 36, positions 19
     * to 36 wrap to cells 1 to 18, and positions 37 to 40 give cells 48 to 51.
     */
    private static Map<Integer, Integer> createPlayer3Steps() {
        Map<Integer, Integer> steps = new HashMap<>();
        steps.put(1, 47);
        int j = 20;
        for (int i = 2; i <= 18; i++) {
            steps.put(i, j++);
        }
        j = 1;
        for (int i = 19; i <= 36; i++) {
            steps.put(i, j++);
        }
        steps.put(37, 48);
        steps.put(38, 49);
        steps.put(39, 50);
        steps.put(40, 51);
        return steps;

    }

    /**
     * Starting at ring cell 29: positions 2 to 9 give cells 29 to 36, positions 10 to 36 wrap to
     * cells 1 to 27, and positions 37 to 40 give cells 53 to 56.
     */
    private static Map<Integer, Integer> createPlayer4Steps() {
        Map<Integer, Integer> steps = new HashMap<>();
        steps.put(1, 52);
        int j = 29;
        for (int i = 2; i <= 9; i++) {
            steps.put(i, j++);
        }
        j = 1;
        for (int i = 10; i <= 36; i++) {
            steps.put(i, j++);
        }
        steps.put(37, 53);
        steps.put(38, 54);
        steps.put(39, 55);
        steps.put(40, 56);
        return steps;
    }

    // convert a player's track position to the board cell number (1...56)
    public static Integer toBoardCell(Player player, Integer position) {
        // A position outside 1 to 40 is not a key and yields null. computeMoves drops any target
        // above 40 before calling.
        Integer boardStep = null;
        switch (player) {
            case PLAYER_1:
                boardStep = player1Steps.get(position);
                break;
            case PLAYER_2:
                boardStep = player2Steps.get(position);
                break;
            case PLAYER_3:
                boardStep = player3Steps.get(position);
                break;
            case PLAYER_4:
                boardStep = player4Steps.get(position);
                break;
            default:
                // Reached for any enum value other than the four players. A null player throws
                // NullPointerException at the switch instead.
                throw new IllegalArgumentException("Game Rules violation data came ");
        }
        return boardStep;
    }

    // Scale 400-unit board points to the view, then offset by half the token size.
    public static List<Point> toScreenPoints(View boardView, View tokenImg, List<Point> boardPoints) {
        // Multiplying before dividing by 400 keeps integer rounding small. For example, on an
        // 800-wide board x 166 becomes 332, and with a 40-wide token the stored left edge is 312,
        // which centres the token image on the point.
        List<Point> points = new ArrayList<>(boardPoints.size());
        for (Point localPoint : boardPoints) {
            int cx = boardView.getWidth() * localPoint.getX() / 400;
            int cy = boardView.getHeight() * localPoint.getY() / 400;
            points.add(new Point(cx - tokenImg.getWidth() / 2, cy - tokenImg.getHeight() / 2));
        }
        return points;
    }

    /**
     * Returns board-space points where tokens sit inside a cell. Safe squares get two points 7
     * units either side of the centre. Start cells and each finish cell get three spread points
     * with their own arrangement. Every other cell gets just its centre.
     */
    private static List<Point> getTokenOffsets(Point cellCenter, int cellNo) {
        // Local copies shadow the static lists; the finish cells are handled one by one below
        // instead.
        List<Integer> safeSquares = Arrays.asList(2, 6, 11, 15, 20, 24, 29, 33);
        List<Integer> startCells = Arrays.asList(37, 42, 47, 52);
        if (safeSquares.contains(cellNo)) {
            return Arrays.asList(new Point(cellCenter.getX() - 7, cellCenter.getY()), new Point(cellCenter.getX() + 7, cellCenter.getY()));
        } else if (startCells.contains(cellNo)) {
            return Arrays.asList(new Point(cellCenter.getX() - 1, cellCenter.getY() - 27), new Point(cellCenter.getX() - 21, cellCenter.getY() + 12),
                    new Point(cellCenter.getX() + 19, cellCenter.getY() + 12));
        } else if (cellNo == 41) {
            return Arrays.asList(new Point(cellCenter.getX(), cellCenter.getY() - 2), new Point(cellCenter.getX() - 17, cellCenter.getY() + 12),
                    new Point(cellCenter.getX() + 17, cellCenter.getY() + 12));
        } else if (cellNo == 46) {
            return Arrays.asList(new Point(cellCenter.getX() + 12, cellCenter.getY() + 4), new Point(cellCenter.getX() - 4, cellCenter.getY() - 12),
                    new Point(cellCenter.getX() - 4, cellCenter.getY() + 16));
        } else if (cellNo == 51) {
            return Arrays.asList(new Point(cellCenter.getX(), cellCenter.getY() + 8), new Point(cellCenter.getX() - 17, cellCenter.getY() - 6),
                    new Point(cellCenter.getX() + 17, cellCenter.getY() - 6));
        } else if (cellNo == 56) {
            return Arrays.asList(new Point(cellCenter.getX(), cellCenter.getY() + 4), new Point(cellCenter.getX() + 14, cellCenter.getY() - 12),
                    new Point(cellCenter.getX() + 14, cellCenter.getY() + 22));
        }
        return Arrays.asList(cellCenter);
    }

    // cell centres on a 400x400 board, keyed by cell number
    private static Map<Integer, Point> createCellPoints() {

        // Ring cells 1 to 36 are 34 units apart. Cells 37, 42, 47 and 52 sit in the four corners.
        // Each home column runs toward the middle at (200, 200) and ends at finish cells 41, 46,
        // 51 and 56.
        Map<Integer, Point> cellPoints = new HashMap<>();
        cellPoints.put(1, new Point(166, 370));
        cellPoints.put(2, new Point(166, 336));
        cellPoints.put(3, new Point(166, 302));
        cellPoints.put(4, new Point(166, 268));
        cellPoints.put(5, new Point(132, 234));
        cellPoints.put(6, new Point(98, 234));
        cellPoints.put(7, new Point(64, 234));
        cellPoints.put(8, new Point(30, 234));
        cellPoints.put(9, new Point(30, 200));
        cellPoints.put(10, new Point(30, 166));
        cellPoints.put(11, new Point(64, 166));
        cellPoints.put(12, new Point(98, 166));
        cellPoints.put(13, new Point(132, 166));
        cellPoints.put(14, new Point(166, 132));
        cellPoints.put(15, new Point(166, 98));
        cellPoints.put(16, new Point(166, 64));
        cellPoints.put(17, new Point(166, 30));
        cellPoints.put(18, new Point(200, 30));
        cellPoints.put(19, new Point(234, 30));
        cellPoints.put(20, new Point(234, 64));
        cellPoints.put(21, new Point(234, 98));
        cellPoints.put(22, new Point(234, 132));
        cellPoints.put(23, new Point(268, 166));
        cellPoints.put(24, new Point(302, 166));
        cellPoints.put(25, new Point(336, 166));
        cellPoints.put(26, new Point(370, 166));
        cellPoints.put(27, new Point(370, 200));
        cellPoints.put(28, new Point(370, 234));
        cellPoints.put(29, new Point(336, 234));
        cellPoints.put(30, new Point(302, 234));
        cellPoints.put(31, new Point(268, 234));
        cellPoints.put(32, new Point(234, 268));
        cellPoints.put(33, new Point(234, 302));
        cellPoints.put(34, new Point(234, 336));
        cellPoints.put(35, new Point(234, 370));
        cellPoints.put(36, new Point(200, 370));
        cellPoints.put(37, new Point(81, 319));
        cellPoints.put(38, new Point(200, 336));
        cellPoints.put(39, new Point(200, 302));
        cellPoints.put(40, new Point(200, 268));
        cellPoints.put(41, new Point(200, 225));
        cellPoints.put(42, new Point(81, 81));
        cellPoints.put(43, new Point(64, 200));
        cellPoints.put(44, new Point(98, 200));
        cellPoints.put(45, new Point(132, 200));
        cellPoints.put(46, new Point(166, 200));
        cellPoints.put(47, new Point(319, 81));
        cellPoints.put(48, new Point(200, 64));
        cellPoints.put(49, new Point(200, 98));
        cellPoints.put(50, new Point(200, 132));
        cellPoints.put(51, new Point(200, 174));
        cellPoints.put(52, new Point(319, 319));
        cellPoints.put(53, new Point(336, 200));
        cellPoints.put(54, new Point(302, 200));
        cellPoints.put(55, new Point(268, 200));
        cellPoints.put(56, new Point(225, 200));
        return cellPoints;
    }

    /**
     * Builds one BoardSquare per cell from 1 to 56 in order, so the list index is the cell number
     * minus one, which is the indexing computeMoves uses on tracks. Slot numbers inside each
     * square start at 1.
     */
    public static List<BoardSquare> createBoardCells(View boardView, View tokenImg) {
        List<BoardSquare> boardCells = new ArrayList<>(56);
        Map<Integer, Point> cellPoints = createCellPoints();

        for (int i = 1; i <= 56; i++) {
            Point p = cellPoints.get(i);

            List<Cell> subCellPointList = new ArrayList<>();

            if (safeSquares.contains(i)) {
                List<Point> tokenOffsets = getTokenOffsets(p, i);
                List<Point> points = toScreenPoints(boardView, tokenImg, tokenOffsets);

                // Six copies of the two side points give 12 slots numbered 1 to 12, with odd
                // numbers on the left point and even numbers on the right. Many tokens can then
                // share a safe square while being drawn at only two spots.
                List<Point> slotPoints = new ArrayList<>(12);

                for (int x = 1; x <= 6; x++) { // six copies of the two offsets
                    slotPoints.addAll(points);
                }
                int z = 1;
                for (Point point : slotPoints) {
                    subCellPointList.add(new Cell(z++, point, null));
                }

            } else if (startCells.contains(i) || finishCells.contains(i)) {
                // Start and finish cells get one slot per offset point, numbered 1 to 3.
                List<Point> tokenOffsets = getTokenOffsets(p, i);
                List<Point> points = toScreenPoints(boardView, tokenImg, tokenOffsets);
                int z = 1;
                for (Point point : points) {
                    subCellPointList.add(new Cell(z++, point, null));
                }
            } else {
                List<Point> tokenOffsets = getTokenOffsets(p, i);
                List<Point> points = toScreenPoints(boardView, tokenImg, tokenOffsets);
                // Plain cells have a single slot at the centre, which computeMoves relies on when
                // it reads getCells().get(0).
                subCellPointList.add(new Cell(1, points.get(0), null));
            }

            boardCells.add(new BoardSquare(i, subCellPointList));
        }
        return boardCells;
    }

    /**
     * Returns at most one move per token, keyed by the token's index, for the roll in diceRoll[0].
     * Tokens that cannot move are absent, so an empty map means the player has no move.
     */
    public static Map<Integer, FourPlayerMove> computeMoves(LudoGameFragment ludoGameFragment, Player player) {
        Map<Integer, FourPlayerMove> possibleMoves = new HashMap<>();
        List<FourPlayerToken> playerTokens = null;
        if (Player.PLAYER_1 == player) {
            playerTokens = ludoGameFragment.player1Stones;
        } else if (Player.PLAYER_2 == player) {
            playerTokens = ludoGameFragment.player2Stones;
        } else if (Player.PLAYER_3 == player) {
            playerTokens = ludoGameFragment.player3Stones;
        } else if (Player.PLAYER_4 == player) {
            playerTokens = ludoGameFragment.player4Stones;
        } else {
            throw new IllegalArgumentException("Game Rules violation data came ");
        }

        for (FourPlayerToken playerToken : playerTokens) {
            // filter 1 : exclude win , dead-dice,
            if (playerToken.getState() == StoneState.WIN) {
                continue;
            }
            else if (playerToken.getState() == StoneState.DEAD && ludoGameFragment.diceRoll[0] != 6) {
                continue;
            }

            int steps;
            if (playerToken.getValue() == 1 && ludoGameFragment.diceRoll[0] == 6) {
                steps = 2; // a six moves a token from position 1 to position 2
            } else {
                // Otherwise the roll is added to the position; for example, 10 and 4 give 14. From
                // 37 a roll of 4 gives 41, which is dropped below, so position 40 needs an exact
                // count.
                steps = playerToken.getValue() + ludoGameFragment.diceRoll[0];
            }
            // filter 2 : exclude moves past the last position
            if (steps > 40) {
                continue;
            }

            // Converts the target position to a cell and indexes tracks by cell minus one, the
            // order createBoardCells produces.
            BoardSquare targetSquare = ludoGameFragment.tracks.get(BoardPaths.toBoardCell(player, steps) - 1);
            // Special-roll and extra-turn squares are handled before any occupancy check. A token
            // can therefore always land on them, and no KILL_MOVE is ever produced for them.
            if (targetSquare.isSpecialRoll() || targetSquare.isExtraTurn()) {
                List<Point> moves = new ArrayList<>();
                // From position 1 the path holds only a slot point on position 2, whatever the
                // roll. Otherwise it has one point per square passed, from value+1 through steps.
                if (playerToken.getValue() == 1) {
                    moves.add(ludoGameFragment.tracks.get(BoardPaths.toBoardCell(player, 2) - 1).findEmptyCell().getCell());
                } else {
                    for (int i = playerToken.getValue() + 1; i <= steps; i++) {
                        moves.add(ludoGameFragment.tracks.get(BoardPaths.toBoardCell(player, i) - 1).findEmptyCell().getCell());
                    }
                }

                MoveType moveType = null;
                // Order matters here. WIN_MOVE takes precedence over BORN_MOVE, and a born move
                // (steps 2 on a six) is tagged before the extra-turn check could make it
                // SAFE_MOVE.
                if (targetSquare.isSpecialRoll()) {
                    moveType = MoveType.WIN_MOVE;
                } else if (steps == 2 && ludoGameFragment.diceRoll[0] == 6) {
                    moveType = MoveType.BORN_MOVE;
                } else if (targetSquare.isExtraTurn()) {
                    moveType = MoveType.SAFE_MOVE;
                } else {
                    moveType = MoveType.NORMAL_MOVE;
                }

                possibleMoves.put(playerToken.getIndex(), new FourPlayerMove(steps, playerToken, targetSquare.findEmptyCell(), moves, moveType));
                continue;
            }

            Cell destCell = targetSquare.getCells().get(0); // only 1 cell on a plain square
            if (destCell.isEmpty()) {
                // free move simple
                List<Point> moves = new ArrayList<>();
                // The path holds one empty-slot point per square passed, excluding the square the
                // token starts on.
                for (int i = playerToken.getValue() + 1; i <= steps; i++) {
                    moves.add(ludoGameFragment.tracks.get(BoardPaths.toBoardCell(player, i) - 1).findEmptyCell().getCell());
                }
                possibleMoves.put(playerToken.getIndex(), new FourPlayerMove(steps, playerToken, targetSquare.findEmptyCell(), moves, MoveType.NORMAL_MOVE));
                continue;
            } // dest cell is taken by existing token

            if (player == destCell.getPiece().getColorType()) {
                continue; // own token blocks the cell
            }

            // A token of another colour on a plain target square is captured. The move is recorded
            // as KILL_MOVE with the same path a free move would have.
            List<Point> moves = new ArrayList<>();
            for (int i = playerToken.getValue() + 1; i <= steps; i++) {
                moves.add(ludoGameFragment.tracks.get(BoardPaths.toBoardCell(player, i) - 1).findEmptyCell().getCell());
            }
            possibleMoves.put(playerToken.getIndex(), new FourPlayerMove(steps, playerToken, targetSquare.findEmptyCell(), moves, MoveType.KILL_MOVE));
        }
        return possibleMoves;
    }
}
