/*
 * Shared constants: the hint codes Account uses to pick the bulb or bomb count, the preferences
 * file name and keys, game state codes, activity request codes, and intent extra keys and values.
 */
package ru.prilavex.trendsbrands.utils;

public final class Constants {
    /**
     * The two hint codes must stay distinct, because Account tests each with its own if, and a
     * shared value would update both counts.
     */
    public static final int HINT_TYPE_BULB = 1000;
    public static final int HINT_TYPE_BOMB = 1001;
    /**
     * Account reads and writes every cached value under this file name, so renaming it makes
     * restore fall back to its defaults.
     */
    public static final String TRENDS_BRANDS_CACHE_FILE = "trends_and_brands_cache_file";
    public static final String CACHE_SOUND_MODE = "SoundMode";
    public static final String CACHE_ASK_FRIEND_MODE = "AskFriendMode";
    public static final int GAME_STATE_FAIL = 301;
    public static final int GAME_STATE_VICTORY = 302;
    public static final int GAME_STATE_INPROGRESS = 303;
    /**
     * The request codes are distinct so that an activity result can be matched to the request that
     * started it.
     */
    public static final int REQUEST_LOGIN_VK = 10500;
    public static final int REQUEST_GAME = 10501;
    public static final int REQUEST_FRIENDS = 10502;
    public static final String EXTRA_LEVEL_PACK_ID = "LevelPackId";
    public static final String EXTRA_LEVEL_RESOURCE = "LevelResource";
    public static String EXTRA_LEVEL_ID = "LevelId";
    public static final String EXTRA_PROGRESS = "Progress";
    public static final String EXTRA_IS_LEVEL_COMPLETED = "IsLevelCompleted";
    public static final String EXTRA_LEVELS_COUNT = "LevelsCount";
    public static final String EXTRA_FRIEND_IDS = "FriendIds";
    public static final String ASK_FRIEND_CHOISE = "AskFriendChoise";
    public static final String CHOISE_POST_WALL = "PostWall";
    public static final String CHOISE_SEND_FRIEND = "SendFriend";
    public static final String EXTRA_SEND_FRIEND_MODE = "FriendSendMode";
    public static final String MODE_ASK_FRIEND_DIALOG_GAME = "ModeGame";
    public static final String MODE_ASK_FRIEND_DIALOG_SETTINGS = "ModeSettings";
}
