/*
 * Pairs two signed-in players through the shared Firebase Realtime Database node "game-rooms" and
 * then relays their game messages. start first deletes stale rooms. It then looks for a waiting
 * room of the same game variant created by someone else. If it finds one, it joins through a
 * transaction; otherwise it creates a room and waits for a second player. Once paired, both sides
 * watch the room's turnData and msgData timestamps to receive the other player's sendData
 * messages, and watch the room status so that a leaveRoom by either side tears the room down. Each
 * outcome reaches the GameEventListener.
 */
package com.rr.ashtachamma.room.logic;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.rr.ashtachamma.model.GameMessage;
import com.rr.ashtachamma.board.GameUtils;
import com.rr.ashtachamma.model2.GameType;
import com.rr.ashtachamma.listeners.GameEventListener;
import com.rr.ashtachamma.room.model.GameRoom;

import java.util.ArrayList;
import java.util.List;

public class RoomMatchmaker {
    /**
     * Read when each callback fires, not captured when the callback is registered, so a listener
     * swapped in through setListener receives later events from database listeners that are
     * already attached.
     */
    private GameEventListener listener;
    /**
     * Root of all rooms; each child key is a room id from push(), and its value maps to GameRoom.
     */
    private DatabaseReference roomsRef;
    private GameType gameType;

    public RoomMatchmaker(GameEventListener listener, GameType gameType) {
        this.listener = listener;
        this.gameType = gameType;
        this.roomsRef = FirebaseDatabase.getInstance().getReference("game-rooms");
    }

    public void setListener(GameEventListener listener) {
        this.listener = listener;
    }

    /**
     * Results arrive asynchronously through the listener, as onRoomCreated and then
     * onRoomConnected, rather than by return.
     */
    public void start() {
        searchForRoom();
    }

    private void searchForRoom() {
        // One-element array so the anonymous listener can refer to itself in order to detach,
        // since a local variable must be effectively final.
        final ValueEventListener[] searchListener = new ValueEventListener[1];
        searchListener[0] = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                roomsRef.removeEventListener(searchListener[0]);


                String gameRoomId = null;

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    GameRoom room = child.getValue(GameRoom.class);


                    // A room qualifies only while it is waiting (status "new", in any case), has
                    // the same variant code, and was not created by the current user, so a player
                    // never joins their own leftover room. getCurrentUser is dereferenced
                    // directly, so a signed-in user is assumed.
                    if (room != null
                            && "new".equalsIgnoreCase(room.getGameRoomStatus())
                            && gameType.getCode() == room.getGameVariant()
                            && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals(room.getPlayerAuid())
                    ) {
                        gameRoomId = child.getKey();

                        GameUtils.doNothing(" game room available with new GameRoomStatus and gameRoomId is : " + gameRoomId);
                        // The first match in snapshot order wins; later candidates are ignored.
                        break;
                    }
                }

                // A null id means nothing matched, and a new room is hosted.
                createOrJoinRoom(gameRoomId);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a read failure, the user falls back to hosting a new room.
                createOrJoinRoom(null);
                GameUtils.doNothing(" database error : " + databaseError.getMessage());
                roomsRef.removeEventListener(searchListener[0]);
            }
        };

        // Clean up stale rooms
        roomsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                List<String> toDelete = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    GameRoom room = child.getValue(GameRoom.class);
                    if (room == null) continue;

                    String status = room.getGameRoomStatus();
                    Long timestamp = room.getTimestamp();
                    String roomId = child.getKey();
                    long now = System.currentTimeMillis();

                    // A room with no status cannot be classified and is removed.
                    if (status == null) {
                        toDelete.add(roomId);
                        continue;
                    }

                    // Limits are in seconds, and timestamps are in milliseconds. A waiting room
                    // created 50,000 ms ago exceeds 40 × 1000 and is deleted; one created 30,000
                    // ms ago stays. Running rooms get an hour, and disconnected rooms are deleted
                    // at once.
                    if ("new".equalsIgnoreCase(status) && isExpired(now, timestamp, 40L)) {
                        toDelete.add(roomId);
                    } else if ("running".equalsIgnoreCase(status) && isExpired(now, timestamp, 3600L)) {
                        toDelete.add(roomId);
                    } else if ("disConnected".equalsIgnoreCase(status)) {
                        toDelete.add(roomId);
                    }
                }

                for (String id : toDelete) {

                    // Writing null removes the child; these deletes are not awaited before the
                    // search reads.
                    roomsRef.child(id).setValue(null);


                }
                // The search is chained here so that it starts only after the sweep has issued its
                // deletes.
                roomsRef.addListenerForSingleValueEvent(searchListener[0]);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Without a sweep the search still runs.
                roomsRef.addListenerForSingleValueEvent(searchListener[0]);
            }
        });

    }

    /**
     * Hosts a new room when gameRoomId is null; otherwise tries to claim that room as player B. A
     * lost claim, or a room that has vanished, leads back to searchForRoom.
     */
    private void createOrJoinRoom(String gameRoomId) {
        if (gameRoomId == null) {
            final GameRoom room = new GameRoom();
            room.setTimestamp(System.currentTimeMillis());
            room.setGameRoomStatus("new");
            room.setGameVariant(gameType.getCode());
            room.setOpenMatch(true);

            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            room.setPlayerA(firebaseUser.getDisplayName());
            room.setPlayerAuid(firebaseUser.getUid());
            room.setPlayerAPhotoUrl(firebaseUser.getPhotoUrl() == null ? null : firebaseUser.getPhotoUrl().toString());

            // push() generates a unique key locally, so the id is known before the write and is
            // also stored inside the room as roomId.
            gameRoomId = roomsRef.push().getKey();
            room.setRoomId(gameRoomId);
            final DatabaseReference newRoomRef = roomsRef.child(gameRoomId);
            newRoomRef.setValue(room);

            GameUtils.doNothing(" new game room created and game room id is : " + gameRoomId);

            // Reported before any opponent exists; onRoomConnected follows only once playerB
            // appears.
            listener.onRoomCreated(room);

            // The creator waits for player B to appear; the listener stays attached until playerB
            // is set, then starts the game and removes itself so the start fires only once. It also
            // goes when the room does.
            newRoomRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    String playerB = snapshot.child("playerB").getValue(String.class);
                    if (playerB != null) {
                        GameUtils.doNothing(" playerB joined ");
                        GameRoom updatedRoom = snapshot.getValue(GameRoom.class);
                        listener.onRoomConnected(updatedRoom);

                        // Watchers are attached only after pairing, so no messages are received
                        // before both players are present.
                        watchTurnData(updatedRoom);
                        watchDisconnect(updatedRoom);
                        newRoomRef.removeEventListener(this);
                    } else if (snapshot.getValue(Object.class) == null) {
                        // The room was left or removed before anyone joined.
                        newRoomRef.removeEventListener(this);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    newRoomRef.removeEventListener(this);
                }
            });

        } else {
            DatabaseReference ref = roomsRef.child(gameRoomId);
            // The transaction makes claiming atomic. If two players race for one room, only one
            // commit sees "new"; the other aborts and searches again.
            ref.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    MutableData statusData = mutableData.child("gameRoomStatus");
                    String currentStatus = statusData.getValue(String.class);

                    // The handler's first run may see no cached value. Returning success unchanged
                    // lets the server rerun the handler with real data; if the room really is
                    // gone, the commit yields a null snapshot, which onComplete handles.
                    if (currentStatus == null) {
                        return Transaction.success(mutableData);
                    }

                    // Exact-case match here. Changing the status to running takes the room out of
                    // other players' searches.
                    if ("new".equals(currentStatus)) {
                        statusData.setValue("running");

                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        mutableData.child("playerB").setValue(firebaseUser.getDisplayName());
                        mutableData.child("playerBuid").setValue(firebaseUser.getUid());
                        mutableData.child("playerBPhotoUrl").setValue(firebaseUser.getPhotoUrl() == null ? null : firebaseUser.getPhotoUrl().toString());
                        return Transaction.success(mutableData);
                    } else {
                        // Any other status, such as running or disConnected, means the room is
                        // taken; aborting makes onComplete see committed as false.
                        return Transaction.abort();
                    }
                }

                @Override
                public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                    GameUtils.doNothing(" transaction commit status :  " + committed);
                    if (committed) {
                        GameRoom room = snapshot.getValue(GameRoom.class);
                        // The room was gone before the join ran: search again.
                        if (room == null) {
                            searchForRoom();
                            return;
                        }
                        GameUtils.doNothing(" transaction committed player added to existing game room. and room id is  " + room.getRoomId());
                        // Joined the room as playerB
                        listener.onRoomCreated(room);
                        listener.onRoomConnected(room);

                        watchDisconnect(room);
                        watchTurnData(room);
                    } else {

                        searchForRoom();
                    }
                }
            });
        }
    }

    /**
     * Listens only on turnData/timeStamp, which sendData rewrites on every send. On each change it
     * reads the whole turnData node once and passes the message on unless this user sent it. It
     * also starts the msgData watch, so one call covers both channels.
     */
    private void watchTurnData(GameRoom room) {

        GameUtils.doNothing(" getTurnDataUpdates call came ");

        final DatabaseReference turnDataRef = roomsRef.child(room.getRoomId()).child("turnData");
        // keepSynced keeps this path current in the local cache, so the single-value read that
        // follows reflects the latest write.
        turnDataRef.keepSynced(true);

        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String timeStamp = snapshot.getValue(String.class);
                // Null on the initial call before any message exists, and after the room is
                // deleted.
                if (timeStamp == null) return;

                turnDataRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        turnDataRef.removeEventListener(this);

                        GameMessage turnData = snapshot.getValue(GameMessage.class);
                        // Both players write the same node, so the player's own message is
                        // filtered out by comparing fromUid with the current uid.
                        if (turnData != null && !turnData.getFromUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            GameUtils.doNothing(" turn data :" + turnData);
                            listener.onMessageReceived(turnData);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        turnDataRef.removeEventListener(this);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };
        DatabaseReference timeStampRef = turnDataRef.child("timeStamp");
        timeStampRef.keepSynced(true);
        timeStampRef.addValueEventListener(valueEventListener);

        watchMsgData(room);
    }

    /**
     * Uses the same timestamp-triggered read as watchTurnData, applied to the msgData node, which
     * carries messages with data code 3.
     */
    private void watchMsgData(GameRoom room) {

        GameUtils.doNothing(" getMsgTurnDataUpdates call came ");

        final DatabaseReference msgDataRef = roomsRef.child(room.getRoomId()).child("msgData");
        msgDataRef.keepSynced(true);

        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String timeStamp = snapshot.getValue(String.class);
                if (timeStamp == null) return;

                msgDataRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        msgDataRef.removeEventListener(this);

                        GameMessage msgData = snapshot.getValue(GameMessage.class);
                        if (msgData != null && !msgData.getFromUid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                            GameUtils.doNothing(" msg turn data :" + msgData);
                            listener.onMessageReceived(msgData);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        msgDataRef.removeEventListener(this);
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        };

        DatabaseReference timeStampRef = msgDataRef.child("timeStamp");
        timeStampRef.keepSynced(true);
        timeStampRef.addValueEventListener(valueEventListener);
    }

    /**
     * Stamps the sender's uid and a fresh millisecond timestamp; the timestamp change is what
     * triggers the peer's watcher. Data code 3 goes to msgData and every other code to turnData,
     * and each send overwrites the previous message at that key.
     */
    public void sendData(String roomId, GameMessage message) {

        message.setFromUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        message.setTimeStamp(String.valueOf(System.currentTimeMillis()));

        String key = 3 == (message.getDataCode()) ? "msgData" : "turnData";
        roomsRef.child(roomId).child(key).setValue(message);
    }

    /**
     * Reacts to the peer's leaveRoom. When the status becomes disConnected (in any case), the
     * watcher detaches, the room is deleted, and the listener is told through onGameUpdated.
     */
    private void watchDisconnect(GameRoom room) {
        DatabaseReference statusRef = this.roomsRef.child(room.getRoomId()).child("gameRoomStatus");

        statusRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A room removed without that status is no longer watched either.
                if (dataSnapshot.getValue(String.class) == null) statusRef.removeEventListener(this);
                // Check if the room status is disconnected
                if ("disConnected".equalsIgnoreCase(dataSnapshot.getValue(String.class))) {
                    // Stop watching and delete room data
                    roomsRef.child(room.getRoomId()).child("gameRoomStatus").removeEventListener(this);
                    roomsRef.child(room.getRoomId()).setValue(null);
                    if (listener != null)
                        listener.onGameUpdated();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Reads the room once. If it still has a status, it is first marked disConnected so that the
     * other player's watchDisconnect fires, and is then removed. A null room argument returns
     * without doing anything.
     */
    public void leaveRoom(GameRoom room) {


        if (room == null) return;
        DatabaseReference roomRef = roomsRef.child(room.getRoomId());

        roomRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {


                GameRoom latestRoom = snapshot.getValue(GameRoom.class);

                if (latestRoom == null) {
                    roomRef.setValue(null);
                    return;
                }

                String status = latestRoom.getGameRoomStatus();

                if (status != null) {
                    roomRef.child("gameRoomStatus").setValue("disConnected");
                    roomRef.setValue(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

    }

    /**
     * Compares an age in milliseconds with a limit given in seconds. The test is strictly greater,
     * so a room exactly at the limit is kept: 40,000 ms against 40 s is not expired.
     */
    private static boolean isExpired(long now, long itemTimestamp, long limitSeconds) {
        return (now - itemTimestamp) > (limitSeconds * 1000);
    }
}
