package com.quicksdk.constants;

import java.util.EnumMap;
import java.util.Map;

public class QuickEnum {

    /**
     * Pay channels. Their numbers are the server's fuQianList and payChannel values and the view
     * ids of ChongZhiActivity's buttons.
     */
    public enum PlatformChannel {
        GOOLE_PLAY,
        OTHER
    }

    /**
     * Each pay channel's number, as a String.
     */
    public static final Map<PlatformChannel, String> platformChannel = new EnumMap<>(PlatformChannel.class);

    static {
        platformChannel.put(PlatformChannel.GOOLE_PLAY, "1");
        platformChannel.put(PlatformChannel.OTHER, "2");
    }

    /**
     * Third-party account channels.
     */
    public enum AccountChannel {
        FACEBOOK,
        OTHER
    }

    /**
     * Maps a ThirdAccount channel ("fb" is Facebook) to its enum; anything else, null included,
     * is OTHER.
     */
    public static AccountChannel getChannelEnum(String channel) {
        if ("fb".equals(channel)) {
            return AccountChannel.FACEBOOK;
        }
        return AccountChannel.OTHER;
    }
}
