/*
 * Hint shop: lists two sections, bulb hints and bomb hints, each with three packs, and lets the
 * player buy a pack with wallet coins. createHints builds the sections, and createHint gives each
 * pack its icon and a BuyHintClickListener that holds the pack's quantity, price and type. A tap
 * spends coins and adds hints when the wallet holds at least the price; otherwise a dialog offers
 * a link to the coin shop. The counters and the wallet are read from Account's static state, first
 * in setStatusView and again by setViews after each purchase. The account is saved on pause.
 */
package ru.prilavex.trendsbrands;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.prilavex.trendsbrands.utils.Account;
import ru.prilavex.trendsbrands.utils.Constants;

public class ShoppingHintsActivity extends TrackedFragmentActivity {
  private static final String TAG = "ShoppingHintsActivity";

  private TextView wealthTextView;

  private Context context;

  Account account;

  private TextView bulbHintsQuantityTextView;

  private TextView bombHintsQuantityTextView;

  /**
   * Filled once in onCreate by createHints before the adapter is built from it.
   */
  private final List<HintsSetItem> hintSetItemList = new ArrayList<HintsSetItem>();

  @Override
  protected void onPause() {
    Account.getInstance(context).save();
    super.onPause();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shopping_hints);
    context = this;
    account = Account.getInstance(context);
    // Finds the bulb, bomb and wealth text views and fills them; setViews needs all three found
    // first.
    setStatusView();

    final ListView listview = (ListView) findViewById(R.id.lv_shopping_hints);

    createHints();

    System.out.println("new ShoppingHintsAdapter(this, hintSetItemList); " + hintSetItemList.size());
    // Logs each section header and the icon resource of each pack, for debugging.
    printHintsSet();
    ListAdapter adapter = new ShoppingHintsAdapter(this, hintSetItemList);

    listview.setAdapter(adapter);
  }

  private void printHintsSet() {
    for (HintsSetItem setItem : hintSetItemList) {
      Log.v(TAG, setItem.getHeaderText());
      for (HintItem item : setItem.getListHintsItems()) {
        Log.i(TAG, Integer.toString(item.getImageResource()));
      }
    }
  }

  private void createHints() {
    List<HintItem> bulbsHintIetmsList = new ArrayList<HintItem>();
    // Arguments are type, quantity, price and discount; for example 10 bulbs cost 45 coins with
    // discount 5.
    bulbsHintIetmsList.add(createHint(Constants.HINT_TYPE_BULB, 1, 5, 0));
    bulbsHintIetmsList.add(createHint(Constants.HINT_TYPE_BULB, 10, 45, 5));
    bulbsHintIetmsList.add(createHint(Constants.HINT_TYPE_BULB, 50, 150, 100));

    hintSetItemList.add(new HintsSetItem(getString(R.string.str_hint), bulbsHintIetmsList));

    List<HintItem> bombsHintIetmsList = new ArrayList<HintItem>();
    bombsHintIetmsList.add(createHint(Constants.HINT_TYPE_BOMB, 1, 5, 0));
    bombsHintIetmsList.add(createHint(Constants.HINT_TYPE_BOMB, 10, 45, 5));
    bombsHintIetmsList.add(createHint(Constants.HINT_TYPE_BOMB, 50, 150, 100));

    hintSetItemList.add(new HintsSetItem(getString(R.string.str_hint_bomb), bombsHintIetmsList));
  }

  /**
   * Chooses the icon by hint type and attaches a listener that holds the same quantity, price and
   * type; createHints passes only the bulb and bomb types.
   */
  private HintItem createHint(int hintType, int quantity, int price, int discount) {

    HintItem hint = null;

    if (hintType == Constants.HINT_TYPE_BOMB) {
      hint = new HintItem(R.drawable.icon_hint_bomb, quantity, price, discount);
    }

    if (hintType == Constants.HINT_TYPE_BULB) {
      hint = new HintItem(R.drawable.icon_hint_bulb, quantity, price, discount);
    }
    hint.setButtonClickListener(new BuyHintClickListener(quantity, price, hintType));

    return hint;
  }

  /**
   * Non-static inner class, so a click can call the activity's setViews and dialog method.
   */
  class BuyHintClickListener implements View.OnClickListener {
    private int quantity;
    private int price;
    private int hintType;

    BuyHintClickListener(int quantity, int price, int hintType) {
      this.quantity = quantity;
      this.price = price;
      this.hintType = hintType;
    }

    public void onClick(View v) {
      // The purchase goes through when wealth equals the price. Example: with 40 coins and a price
      // of 45 the coin-shop dialog appears; with 50 coins, 45 are spent and 10 hints are added.
      if (Account.getWealth() < price) {
        createWelcomeShopDialog();
      } else {
        Account.waistMoney(price);
        addHints(quantity, hintType);
        setViews();
      }
    }

    private void addHints(int quantity, int hintType) {
      Account.increaseHintQty(quantity, hintType);
      switch (hintType) {
        case Constants.HINT_TYPE_BULB:
          Account.increaseHintQty(Constants.HINT_TYPE_BULB, quantity);
          break;
        case Constants.HINT_TYPE_BOMB:
          Account.increaseHintQty(Constants.HINT_TYPE_BOMB, quantity);
          break;
      }

    }

  }

  public void onBuyCoinsClick(View v) {
    Intent intent = new Intent(context, ShoppingCoinsActivity.class);

    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // reuse the coins shop if it is already on top
    startActivity(intent);
  }

  private void createWelcomeShopDialog() {
    final StyledDialog sd = new StyledDialog(this);
    sd.setTitle(R.string.dtitle_buy_coins);
    sd.setMessage(R.string.dmessage_buy_coins);
    // A null label is passed; the button opens the coin shop and closes the dialog.
    sd.setPositiveButton(null, new View.OnClickListener() {
      public void onClick(View arg0) {
        Intent intent = new Intent(context, ShoppingCoinsActivity.class);
        startActivity(intent);
        sd.dismiss();
      }
    });

    sd.show();
  }

  private View createListViewHeader(ListView listview, String text) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View headerView = inflater.inflate(R.layout.header_view, null);

    TextView headerTextView = (TextView) headerView.findViewById(R.id.tv_listview_header_text);
    headerTextView.setText(text);

    return headerView;
  }

  private void setStatusView() {
    bulbHintsQuantityTextView = (TextView) findViewById(R.id.tv_bulbs_quantity);
    bombHintsQuantityTextView = (TextView) findViewById(R.id.tv_bombs_quantity);
    wealthTextView = (TextView) findViewById(R.id.tv_welth);

    setViews();

  }

  /**
   * Reads straight from Account's static state, so after a purchase it shows the new wallet
   * balance and hint counts.
   */
  private void setViews() {
    bulbHintsQuantityTextView.setText(Integer.toString(Account.getHintsQty(Constants.HINT_TYPE_BULB)));
    bombHintsQuantityTextView.setText(Integer.toString(Account.getHintsQty(Constants.HINT_TYPE_BOMB)));
    wealthTextView.setText(Integer.toString(Account.getWealth()));
  }

  public void onBackButtonClick(View v) {
    finish();
  }

}
