/*
 * Keeps the player's money, bulb and bomb hint counts and VK login in static fields, loaded from a
 * private preferences file when the single Account instance is first built. getInstance must run
 * first, because it triggers restore and supplies the context used for saving. The static setters
 * change only memory, so changes last over a restart only after save() runs; setVkAccount calls
 * save() itself through the stored instance.
 */
package ru.prilavex.trendsbrands.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.social.api.VkApi;

public final class Account {

    private static final String CACHE_WEALTH = "Wealth";
    private static final String CACHE_BULBS_QTY = "BulbsQty";
    private static final String CACHE_BOMBS_QTY = "BombsQty";
    private static final String CACHE_ACCESS_TOKEN = "access_token";
    private static final String CACHE_USER_ID = "user_id";
    private static final String TAG = "Account";
    private static Account account;
    private static int wealth;
    private static int bulbsQuantity;
    private static int bombsQuantity;
    private static String vkAccessToken;
    private static String vkUserId;
    private Context context;
    public VkApi api;

    private Account(Context appcontext) {
        context = appcontext;
        restore();
    }

    public void save() {
        SharedPreferences prefs = context.getSharedPreferences(Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null token or id removes the stored one, so a logout lasts over a restart.
        editor.putString(CACHE_ACCESS_TOKEN, vkAccessToken);
        editor.putString(CACHE_USER_ID, vkUserId);
        editor.putInt(CACHE_BULBS_QTY, bulbsQuantity);
        editor.putInt(CACHE_BOMBS_QTY, bombsQuantity);
        editor.putInt(CACHE_WEALTH, wealth);
        // commit writes to disk before returning, so the values are stored by the time save()
        // ends.
        editor.commit();
        Log.v(TAG, "save account wealth "+ wealth);
    }

    private void restore(){
        SharedPreferences prefs = context.getSharedPreferences( Constants.TRENDS_BRANDS_CACHE_FILE, Context.MODE_PRIVATE);
        // When a key is missing, the token and user id become null, wealth becomes 0 and each hint
        // count becomes five.
        vkAccessToken = prefs.getString(CACHE_ACCESS_TOKEN, null);
        vkUserId = prefs.getString(CACHE_USER_ID, null);
        wealth = prefs.getInt(CACHE_WEALTH, 0);
        setHintQty(prefs.getInt(CACHE_BULBS_QTY, 5), Constants.HINT_TYPE_BULB);
        setHintQty(prefs.getInt(CACHE_BOMBS_QTY, 5), Constants.HINT_TYPE_BOMB);
        Log.v(TAG, "restore account "+ wealth);
    }

    /**
     * Creates the instance once; the context from that first call is kept for every later save,
     * and contexts passed on later calls are ignored.
     */
    public static Account getInstance (Context context){
        if(account==null){
            account = new Account(context);
        }
        return account;
    }

    public static int getWealth(){
        Log.v(TAG, "getWealth "+ wealth);
        return wealth;
    }

    public static void setWealth(int newWealth){
        wealth = newWealth;
        Log.v(TAG, "setWealth "+ wealth);
    }

    public static void addMoneyToWallet (int amountOfMoney) {
        int currentWealth = getWealth();
        currentWealth += amountOfMoney;
        setWealth(currentWealth);
        Log.v(TAG, "addMoneyToWallet "+amountOfMoney+ " wealth "+ wealth);
    }

    /**
     * Nothing stops the balance going below zero: a wealth of 3 minus 5 stores -2.
     */
    public static void waistMoney (int amountOfMoney){
        int currentWealth = getWealth();
        currentWealth -= amountOfMoney;
        setWealth(currentWealth);
        Log.v(TAG, "waistMoney "+amountOfMoney+ " wealth "+ wealth);
    }

    /**
     * A type other than bulb or bomb changes nothing; the two type codes differ, so at most one
     * branch runs.
     */
    public static void setHintQty(int hintCuantity, int hintType) {
        if (hintType==Constants.HINT_TYPE_BULB) bulbsQuantity = hintCuantity;
        if (hintType==Constants.HINT_TYPE_BOMB) bombsQuantity = hintCuantity;
    }

    public static void decreaseHintQty(int hintType) {
        if (hintType==Constants.HINT_TYPE_BULB) bulbsQuantity --;
        if (hintType==Constants.HINT_TYPE_BOMB) bombsQuantity --;
    }

    /**
     * The first argument is the hint type, and the amount is added to the current count, so 5
     * bulbs plus 3 gives 8; nothing is saved until save() runs.
     */
    public static void increaseHintQty(int hintNumber, int hintQuantity) {
        if (hintNumber==Constants.HINT_TYPE_BULB) bulbsQuantity += hintQuantity;
        if (hintNumber==Constants.HINT_TYPE_BOMB) bombsQuantity += hintQuantity;
    }

    /**
     * Returns 0 for an unknown hint type.
     */
    public static int getHintsQty(int hintType) {
        int qty = 0;
        if (hintType==Constants.HINT_TYPE_BULB) {
            qty = bulbsQuantity;
            Log.v(TAG, "HINT_TYPE_BULB "+bulbsQuantity);
        }

        if (hintType==Constants.HINT_TYPE_BOMB) {
            qty = bombsQuantity;
            Log.v(TAG, "HINT_TYPE_BOMB "+bombsQuantity);
        }

        return qty;
    }

    public static String getVkAccessToken() {
        return vkAccessToken;
    }

    public static String getVkUserId() {
        return vkUserId;
    }

    /**
     * getInstance must have run before this, since the save goes through that instance; passing a
     * null token makes isLoggedInVk return false.
     */
    public static void setVkAccount(String token, String id){
        vkAccessToken = token;
        vkUserId = id;
        account.save();
    }
    /**
     * Login depends only on the token, not on the user id.
     */
    public static boolean isLoggedInVk() {
        return getVkAccessToken() != null;
    }
}
