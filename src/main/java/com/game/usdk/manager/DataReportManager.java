package com.game.usdk.manager;

import java.util.UUID;

/**
 * The data report platform's ids for this run and the channel the game package came from; a
 * package with no channel data has empty fields.
 */
public class DataReportManager {
    private static final DataReportManager instance = new DataReportManager();
    /**
     * A new random id each process, not kept across runs; DeviceUUIDFactory holds the lasting one.
     */
    private final String guid = UUID.randomUUID().toString();
    private final GameChannel gameChannel = new GameChannel();

    public static class GameChannel {
        public String pt_code = "";
        public String referer = "";
        public String referer_type = "";
        public String referer_param = "";
        public String ad_type = "";
        public String ad_param = "";
        public String bid = "";
        public String lid = "";
        /**
         * The only field with a default; the others stay empty unless set.
         */
        public String pt_type = "2";
        public String c_game_id = "";
        public String fx_c_game_id = "";
    }

    public static DataReportManager getInstance() {
        return instance;
    }

    public String getGUID() {
        return guid;
    }

    public String getDevicePlatform() {
        return "android";
    }

    // No OAID provider is linked, so it stays empty
    public String getOAID() {
        return "";
    }

    /**
     * The one shared, mutable object; a change made through it is seen by every caller.
     */
    public GameChannel getGameChannel() {
        return gameChannel;
    }
}
