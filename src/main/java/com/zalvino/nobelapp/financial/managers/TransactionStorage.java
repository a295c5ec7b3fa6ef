/*
 * Holds the state of a send-money transaction as Bundles kept in a SparseArray under integer keys.
 * The home bundle holds the home page, draft id and current page. The main bundle holds the
 * receiving-method selections, option lists and dynamic fields. The payment-method bundle holds
 * billing-profile data, and the saved bundle holds the selected receiver. The home, main and
 * payment-method bundles are created on first access; loadTransaction fills them all from a
 * fetched transaction, and buildReceivingMethod turns the selected tab's dynamic fields into a
 * TransferMethod. The whole map is parceled, and the same parcel round trip backs deepCopy, which
 * copyWithAmounts uses to derive a copy carrying other amounts.
 */
package com.zalvino.nobelapp.financial.managers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.FeeReservation;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.MobileMoney;
import com.zalvino.nobelapp.financial.pojos.PickupLocation;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.pojos.TransferMethod;
import com.zalvino.nobelapp.formatting.RegionUtils;

import java.util.ArrayList;

public class TransactionStorage implements Parcelable, Cloneable {
  /**
   * Keys into the bundles map; the PARAM_ constants below are keys inside those bundles, so the
   * same string may appear in different bundles without clashing.
   */
  public static final int BUNDLE_HOME = 1000001;
  private static final int BUNDLE_SAVED = 1000003;
  public static final int BUNDLE_MAIN = 1000004;
  public static final int BUNDLE_PAYMENT_METHOD = 1000006;
  private static final String PARAM_HOME_PAGE = "PARAM_HOME_PAGE";
  private static final String PARAM_TRANSACTION_CASH = "PARAM_TRANSACTION_CASH";
  private static final String PARAM_TRANSACTION_BANK = "PARAM_TRANSACTION_BANK";
  private static final String PARAM_TRANSACTION_MOBILE = "PARAM_TRANSACTION_MOBILE";
  private static final String PARAM_SELECTED_BANK = "PARAM_SELECTED_BANK";
  private static final String PARAM_SELECTED_BANK_BRANCH = "PARAM_SELECTED_BANK_BRANCH";
  private static final String PARAM_SELECTED_MOBILE_MONEY = "PARAM_SELECTED_MOBILE_MONEY";
  private static final String PARAM_SELECTED_PICKUP_LOCATION = "PARAM_SELECTED_PICKUP_LOCATION";
  private static final String PARAM_SELECTED_RECEIVER = "PARAM_SELECTED_RECEIVER";
  private static final String PARAM_PAY_METHOD_payment_obj = "PARAM_PAY_METHOD_payment_obj";
  private static final String PARAM_PAY_METHOD_billingProfileId = "PARAM_PAY_METHOD_billingProfileId";
  private static final String PARAM_PAY_METHOD_methodOfPaymentType = "PARAM_PAY_METHOD_methodOfPaymentType";
  private static final String PARAM_RECEIVING_METHOD = "PARAM_RECEIVING_METHOD";
  private static final String PARAM_DRAFT_ID = "PARAM_DRAFT_ID";
  private static final String PARAM_CURRENT_PAGE = "PARAM_CURRENT_PAGE";
  private static final String PARAM_BANKS_LIST = "PARAM_BANKS_LIST";
  private static final String PARAM_MOBILE_MONEY_LIST = "PARAM_MOBILE_MONEY_LIST";
  private static final String PARAM_PICKUP_LOCATIONS_LIST = "PARAM_PICKUP_LOCATIONS_LIST";
  private static final String PARAM_RECEIVING_METHOD_STATE_LIST = "PARAM_RECEIVING_METHOD_STATE_LIST";
  private static final String PARAM_RECEIVING_METHOD_SELECTED_TAB = "PARAM_RECEIVING_METHOD_SELECTED_TAB";
  private static final String PARAM_RECEIVING_PAYMENT_METHODS = "PARAM_RECEIVING_PAYMENT_METHODS";
  /**
   * Each value is one group of state; writeToParcel and the Parcel constructor move this whole
   * map, so anything kept outside it is not parceled or deep-copied.
   */
  private SparseArray<Bundle> bundles;

  public TransactionStorage() {
    bundles = new SparseArray<>();
  }

  public static final Creator<TransactionStorage> CREATOR = new Creator<TransactionStorage>() {
    @Override
    public TransactionStorage createFromParcel(Parcel in) {
      // Used both by Android when unparceling and by deepCopy.
      return new TransactionStorage(in);
    }

    @Override
    public TransactionStorage[] newArray(int size) {
      return new TransactionStorage[size];
    }
  };

  private void saveReceivingMethod(TransferMethod receivingMethod) {
    getMainBundle().putParcelable(PARAM_RECEIVING_METHOD, receivingMethod);
  }

  private Bundle getHomeBundle() {
    // Lazily creates and registers the home bundle, so writes made to the returned bundle are kept
    // in the map and parceled.
    Bundle homeBundle = bundles.get(BUNDLE_HOME);
    if (homeBundle == null) {
      homeBundle = new Bundle();
      bundles.put(BUNDLE_HOME, homeBundle);
    }
    return homeBundle;
  }

  private Bundle getPayMethodBundle() {
    // Same lazy create-and-register pattern as the home bundle, for payment-method data.
    Bundle payMethodBundle = bundles.get(BUNDLE_PAYMENT_METHOD);
    if (payMethodBundle == null) {
      payMethodBundle = new Bundle();
      bundles.put(BUNDLE_PAYMENT_METHOD, payMethodBundle);
    }
    return payMethodBundle;
  }

  public ArrayList<String> getReceivingPaymentMethods() {
    return getMainBundle().getStringArrayList(PARAM_RECEIVING_PAYMENT_METHODS);
  }

  public Bank getSelectedBank() {
    return getMainBundle().getParcelable(PARAM_SELECTED_BANK);
  }

  public BankBranch getSelectedBankBranch() {
    return getMainBundle().getParcelable(PARAM_SELECTED_BANK_BRANCH);
  }

  public MobileMoney getSelectedMobileMoney() {
    return getMainBundle().getParcelable(PARAM_SELECTED_MOBILE_MONEY);
  }

  public PickupLocation getSelectedPickupLocation() {
    return getMainBundle().getParcelable(PARAM_SELECTED_PICKUP_LOCATION);
  }

  public Receiver getSelectedReceiver() {
    // The saved bundle is not created lazily here; it exists only after setSelectedReceiver or
    // putBundle has stored it, so it may be null.
    Bundle receiverBundle = getBundle(BUNDLE_SAVED);
    Receiver receiver = null;
    if ( receiverBundle!=null) {
      receiver = receiverBundle.getParcelable(PARAM_SELECTED_RECEIVER);
    }
    // Falls back to the home page transfer's receiver when no receiver was saved separately.
    if ( receiver == null) {
      HomePage home = getHomePage();
      if (home!=null) {
        receiver = home.getTransfer().getToCustomer();
      }
    }
    return receiver;
  }

  public TransferMethod getReceivingMethod() {
    return getMainBundle().getParcelable(PARAM_RECEIVING_METHOD);
  }

  public void loadTransaction(TransactionWithLimits transactionWithLimits) {
    Transfer transfer = transactionWithLimits.getTransfer();
    // Only drafts carry a draft id; setDraftId further ignores ids that are not positive.
    if (transfer.isDraft()) {
      setDraftId(transfer.getDraftId());
    }
    HomePage homePage = getHomePage();
    // Reuses the current home page so earlier home-page state not set below is kept; a new one is
    // made only when none is stored.
    if (null == homePage) {
      homePage = new HomePage();
    }
    homePage.setPartition(RegionUtils.getSavedPartition());

    homePage.setTransaction(transactionWithLimits);
    // Stored before setSelectedReceiver, which writes the receiver into the home page's transfer
    // as well.
    setHomePage(homePage);
    setSelectedReceiver(transfer.getToCustomer());

    TransferMethod receivingMethod = null;
    // Matching is case-insensitive, so "bank_transfer" takes the bank path; any other payment
    // method picks no receiving method and leaves the stored one unchanged.
    if ("CASH".equalsIgnoreCase(transfer.getPaymentMethod())) {
      PickupLocation selectedPickupLocation = transfer.getToCashDispenser();
      if (null != selectedPickupLocation) {
        receivingMethod = new TransferMethod(selectedPickupLocation);
        setReceivingMethodTab(R.id.receiving_method_cash);
        setSelectedPickupLocation(selectedPickupLocation);
      }
    } else if ("BANK_TRANSFER".equalsIgnoreCase(transfer.getPaymentMethod())) {
      Bank selectedBank = transfer.getToBank();
      if (null != selectedBank) {
        receivingMethod = new TransferMethod(selectedBank);
        receivingMethod.setAccountNumber(transfer.getToAccountNumber());
        setReceivingMethodTab(R.id.receiving_method_bank);
        setSelectedBank(selectedBank);
      }
      // The branch is stored even when the transfer has no bank.
      BankBranch selectedBankBranch = transfer.getToBankBranch();
      if (null != selectedBankBranch) {
        setSelectedBankBranch(selectedBankBranch);
      }
    } else if ("MOBILE_MONEY".equalsIgnoreCase(transfer.getPaymentMethod())) {
      MobileMoney selectedMobileMoney = transfer.getToMobileOperator();
      if (null != selectedMobileMoney) {
        // The phone number is copied onto the operator object before it is wrapped, so both the
        // receiving method and the stored selection carry it.
        selectedMobileMoney.setPhoneNumber(transfer.getToMobilePhoneNumber());
        receivingMethod = new TransferMethod(selectedMobileMoney);
        setReceivingMethodTab(R.id.receiving_method_mobile);
        setSelectedMobileMoney(selectedMobileMoney);
      }
    }
    if (null != receivingMethod) {
      saveReceivingMethod(receivingMethod);
    }
    // These three payment-method values are overwritten on every load, even with null or empty
    // values from the transfer.
    setMethodOfPaymentType(transfer.getMethodOfPaymentType());
    setBillingProfileId(transfer.getBillingProfileId());
    setBillingProfile(transfer.getBillingProfile());
  }

  public void putBundle(int key, Bundle data) {
      putBundleForKey(key, data, SendMoneyActivity.TAG);
  }

  public void putBundleForKey(int key, Bundle data, String tag) {
    // Key -1 and null data are ignored, so the map never holds a null bundle; the tag argument has
    // no effect here.
    if (key!=-1 && data != null) {
      bundles.put(key,data);
    }
  }

  public void removeBundle(int key) {
    // Removing a key drops that whole group; the home, main and payment-method bundles come back
    // empty on next access.
    if (key!=-1) {
      bundles.remove(key);
    }
  }

  public void setBankTransaction(TransactionWithLimits bankTransaction) {
    getMainBundle().putParcelable(PARAM_TRANSACTION_BANK, bankTransaction);
  }

  public void setCashTransaction(TransactionWithLimits cashTransaction) {
    getMainBundle().putParcelable(PARAM_TRANSACTION_CASH, cashTransaction);
  }

  public void setDraftId(int draftId) {
    // Zero and negative ids are dropped, so a stored draft id is always positive and getDraftId's
    // -1 means no draft.
    if (draftId>0) {
      getHomeBundle().putInt(PARAM_DRAFT_ID, draftId);
    }
  }

  public void setMobileTransaction(TransactionWithLimits mobileTransaction) {
    getMainBundle().putParcelable(PARAM_TRANSACTION_MOBILE, mobileTransaction);
  }

  public void setSelectedReceiver(Receiver receiver) {
    Bundle bundle = getBundle(BUNDLE_SAVED);
    // The first call creates the saved bundle; putBundle then registers it in the map.
    if (null==bundle) {
      bundle = new Bundle();
    }
    bundle.putParcelable(PARAM_SELECTED_RECEIVER, receiver);
    putBundle(BUNDLE_SAVED, bundle);
    HomePage homePage = getHomePage();
    // Keeps the home page transfer's receiver in step with the saved one, so both lookups in
    // getSelectedReceiver agree.
    if (null!= homePage) {
      homePage.getTransfer().setToCustomer(receiver);
      setHomePage(homePage);
    }
  }

  public void buildReceivingMethod() {
    Bundle mainBundle = getMainBundle();
    // The tab id also serves as the key of that tab's dynamic fields, stored as the string form of
    // the id by the setXDynamicFields methods.
    int selectedTab = getReceivingMethodTab();
    TransferMethod receivingMethod = new TransferMethod();
    receivingMethod.setMethod(selectedTab);
    ArrayList<DynamicField> fields = null;
    // An unset tab (-1) or any other id matches no case, so a method with only that tab id and no
    // field values is saved.
    switch (selectedTab) {
      case R.id.receiving_method_cash:
        fields = mainBundle.getParcelableArrayList(String.valueOf(R.id.receiving_method_cash));
        break;
      case R.id.receiving_method_bank:
        fields = mainBundle.getParcelableArrayList(String.valueOf(R.id.receiving_method_bank));
        break;
      case R.id.receiving_method_mobile:
        fields = mainBundle.getParcelableArrayList(String.valueOf(R.id.receiving_method_mobile));
        break;
    }
    if (null != fields && !fields.isEmpty()) {
      for (DynamicField field : fields) {
        if (field != null && field.getName() != null) {
          String fieldValue = field.getValue();
          String fieldName = field.getName();
          // Names match exactly and case-sensitively; unknown names are skipped, and a repeated
          // name lets its last value win.
          switch (fieldName) {
            case "bank":
              receivingMethod.setBank(fieldValue);
              break;
            case "accountType":
              receivingMethod.setAccountType(fieldValue);
              break;
            case "accountNumber":
              receivingMethod.setAccountNumber(fieldValue);
              break;
            case "phone":
              receivingMethod.setPhoneNumber(fieldValue);
              break;
            case "iban":
              receivingMethod.setIban(fieldValue);
              break;
          }
        }
      }
    }
    // Always overwrites the stored receiving method, unlike loadTransaction, which writes one only
    // when the transfer has a destination.
    saveReceivingMethod(receivingMethod);
  }

  @Override
  public TransactionStorage clone() {
    TransactionStorage transactionStorage;
    try {
      // Object.clone copies the field reference, so the clone shares the same bundles map and
      // Bundles with this object; use deepCopy for an independent copy.
      transactionStorage = (TransactionStorage) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      transactionStorage = null;
    }
    return transactionStorage;
  }

  /**
   * Does nothing when no home page is stored.
   */
  public void setWsDirection2(String oneSet) {
    HomePage homePage = getHomePage();
    if (null!=homePage) {
      homePage.getTransfer().setWsDirection(oneSet);
    }
  }

  public TransactionStorage copyWithAmounts(double fromAmount, double toAmount, String wsDirection) {
    // Works on a parcel round-trip copy, so the amount changes below do not touch this object's
    // stored transfer.
    TransactionStorage transactionStorage = deepCopy();
    if (null != transactionStorage) {
      // Requires a stored home page, since its transfer is read directly.
      HomePage homePage = transactionStorage.getHomePage();
      Transfer transfer = homePage.getTransfer();
      transfer.setToAmount(toAmount);
      transfer.setFromAmount(fromAmount);
      transfer.setWsDirection(wsDirection);
      homePage.setTransfer(transfer);
      transactionStorage.setHomePage(homePage);
    }
    return transactionStorage;
  }

  private TransactionStorage deepCopy() {
    Parcel parcel = Parcel.obtain();
    try {
      writeToParcel(parcel, 0);
      // The write leaves the position at the end; rewinding to 0 lets createFromParcel read from
      // the start.
      parcel.setDataPosition(0);
      return CREATOR.createFromParcel(parcel);
    } finally {
      // Recycling in finally returns the parcel to the pool even if reading throws.
      parcel.recycle();
    }
  }

  public Bundle getBundle(int key) {
    return bundles.get(key);
  }

  public void setBankDynamicFields(ArrayList<DynamicField> bankDynamicFields) {
    getMainBundle().putParcelableArrayList(String.valueOf(R.id.receiving_method_bank), bankDynamicFields);
  }

  public TransactionWithLimits getBankTransaction() {
    return getMainBundle().getParcelable(PARAM_TRANSACTION_BANK);
  }

  public void setBanksList(ArrayList<Bank> banks) {
    getMainBundle().putParcelableArrayList(PARAM_BANKS_LIST, banks);
  }

  public ArrayList<Bank> getBanksList() {
    return getMainBundle().getParcelableArrayList(PARAM_BANKS_LIST);
  }

  public long getBillingProfileId() {
    // Returns -1 when no billing profile id was stored.
    return getPayMethodBundle().getLong(PARAM_PAY_METHOD_billingProfileId, -1);
  }

  public void setBillingProfileId(long billingProfileId) {
    getPayMethodBundle().putLong(PARAM_PAY_METHOD_billingProfileId, billingProfileId);
  }

  public void setCashDynamicFields(ArrayList<DynamicField> cashDynamicFields) {
    getMainBundle().putParcelableArrayList(String.valueOf(R.id.receiving_method_cash), cashDynamicFields);
  }

  public TransactionWithLimits getCashTransaction() {
    return getMainBundle().getParcelable(PARAM_TRANSACTION_CASH);
  }

  public void setFeeReservation2(FeeReservation feeReservation) {
    HomePage homePage = getHomePage();
    // Requires a stored home page with a transfer.
    homePage.getTransfer().setFeeReservation(feeReservation);
    setHomePage(homePage);
  }

  int getDraftId() {
    // Returns -1 when no positive draft id was stored.
    return getHomeBundle().getInt(PARAM_DRAFT_ID, -1);
  }

  public void setHomePage(HomePage homePage) {
    Bundle homeBundle = getHomeBundle();
    homeBundle.putParcelable(PARAM_HOME_PAGE, homePage);
    // The home bundle is already registered by getHomeBundle; putting it again keeps the same key
    // mapped to it.
    putBundle(BUNDLE_HOME, homeBundle);
  }

  public HomePage getHomePage() {
    return getHomeBundle().getParcelable(PARAM_HOME_PAGE);
  }

  public void setMethodOfPaymentType(String methodOfPaymentType) {
    getPayMethodBundle().putString(PARAM_PAY_METHOD_methodOfPaymentType, methodOfPaymentType);
  }

  public void setMobileDynamicFields(ArrayList<DynamicField> mobileDynamicFields) {
    getMainBundle().putParcelableArrayList(String.valueOf(R.id.receiving_method_mobile), mobileDynamicFields);
  }

  public String getMethodOfPaymentType() {
    return getPayMethodBundle().getString(PARAM_PAY_METHOD_methodOfPaymentType);
  }

  public void setMobileMoneyList(ArrayList<MobileMoney> mobileMoneys) {
    getMainBundle().putParcelableArrayList(PARAM_MOBILE_MONEY_LIST, mobileMoneys);
  }

  public ArrayList<MobileMoney> getMobileMoneyList() {
    return getMainBundle().getParcelableArrayList(PARAM_MOBILE_MONEY_LIST);
  }

  public void setBillingProfile(BillingProfile billingProfile) {
    getPayMethodBundle().putParcelable(PARAM_PAY_METHOD_payment_obj, billingProfile);
  }

  public TransactionWithLimits getMobileTransaction() {
    return getMainBundle().getParcelable(PARAM_TRANSACTION_MOBILE);
  }

  public void setPickupLocations(ArrayList<PickupLocation> pickupLocations) {
    getMainBundle().putParcelableArrayList(PARAM_PICKUP_LOCATIONS_LIST, pickupLocations);
  }

  public void setReceivingMethodTab(int selectedTab) {
    getMainBundle().putInt(PARAM_RECEIVING_METHOD_SELECTED_TAB, selectedTab);
  }

  public BillingProfile getBillingProfile() {
    return getPayMethodBundle().getParcelable(PARAM_PAY_METHOD_payment_obj);
  }

  public void setReceivingStateList(ArrayList<PojoNameValue> receivingStateList) {
    getMainBundle().putParcelableArrayList(PARAM_RECEIVING_METHOD_STATE_LIST, receivingStateList);
  }

  public ArrayList<PickupLocation> getPickupLocations() {
    return getMainBundle().getParcelableArrayList(PARAM_PICKUP_LOCATIONS_LIST);
  }

  public void setSelectedBank(Bank selectedBank) {
    getMainBundle().putParcelable(PARAM_SELECTED_BANK, selectedBank);
  }

  public Bundle getMainBundle() {
    // Lazily created like the home bundle; every receiving-method getter and setter goes through
    // it.
    Bundle mainBundle = bundles.get(BUNDLE_MAIN);
    if (null == mainBundle) {
      mainBundle = new Bundle();
      bundles.put(BUNDLE_MAIN, mainBundle);
    }
    return mainBundle;
  }

  public void setSelectedBankBranch(BankBranch selectedBankBranch) {
    getMainBundle().putParcelable(PARAM_SELECTED_BANK_BRANCH, selectedBankBranch);
  }

  public void setSelectedMobileMoney(MobileMoney selectedMobileMoney) {
    getMainBundle().putParcelable(PARAM_SELECTED_MOBILE_MONEY, selectedMobileMoney);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The map is written as one sparse array; the Parcel constructor must read it back in the same
    // form.
    dest.writeSparseArray(bundles);
  }

  public long getReceivingMethodId() {
    // -1 is returned when the tab is unset or unknown, or when that tab has no stored selection;
    // for example the bank tab with a selected bank whose id is 42 returns 42.
    long id = -1;
    int selectedTab = getReceivingMethodTab();
    switch (selectedTab) {
      case R.id.receiving_method_cash:
        PickupLocation selectedPickupLocation = getSelectedPickupLocation();
        if (null != selectedPickupLocation) {
          id = selectedPickupLocation.getId();
        }
        break;
      case R.id.receiving_method_bank:
        Bank selectedBank = getSelectedBank();
        if (null != selectedBank) {
          id = selectedBank.getId();
        }
        break;
      case R.id.receiving_method_mobile:
        MobileMoney selectedMobileMoney = getSelectedMobileMoney();
        if (null != selectedMobileMoney) {
          id = selectedMobileMoney.getId();
        }
        break;
    }
    return id;
  }

  public void setSelectedPickupLocation(PickupLocation selectedPickupLocation) {
    getMainBundle().putParcelable(PARAM_SELECTED_PICKUP_LOCATION, selectedPickupLocation);
  }

  public int getReceivingMethodTab() {
    // -1 means no tab has been chosen; loadTransaction sets it only when the transfer names a
    // destination of the matching kind.
    return getMainBundle().getInt(PARAM_RECEIVING_METHOD_SELECTED_TAB, -1);
  }

  public boolean hasFeeReservation() {
    // Requires a stored home page with a transfer.
    return null!=getHomePage().getTransfer().getFeeReservation();
  }

  public ArrayList<PojoNameValue> getReceivingStateList() {
    return getMainBundle().getParcelableArrayList(PARAM_RECEIVING_METHOD_STATE_LIST);
  }

  protected TransactionStorage(Parcel in) {
    // Restores the map written by writeToParcel, using the class loader of the app's pojo classes
    // to find the parceled types.
    bundles = in.readSparseArray(DynamicField.class.getClassLoader());
  }

  // the page of the send money flow being shown, kept so the flow resumes there
  public void setCurrentPage(int page) {
    getHomeBundle().putInt(PARAM_CURRENT_PAGE, page);
  }

  // takes the limits and the calculated amounts of a fresh calculation into the current transfer
  public void updateLimits(TransactionWithLimits transactionWithLimits) {
    HomePage homePage = getHomePage();
    if (null == homePage || null == transactionWithLimits) {
      return;
    }
    // Limits are replaced wholesale from the fresh calculation.
    homePage.getTransactionWithLimits().setLimits(transactionWithLimits.getLimits());
    Transfer calculated = transactionWithLimits.getTransfer();
    Transfer transfer = homePage.getTransfer();
    // Only the amounts, fees, discount and exchange rate are copied; receiver, destination and
    // other transfer fields stay as they were.
    if (null != calculated && null != transfer) {
      transfer.setFromAmount(calculated.getFromAmount());
      transfer.setToAmount(calculated.getToAmount());
      transfer.setFees(calculated.getFees());
      transfer.setDiscount(calculated.getDiscount());
      transfer.setExchangeRate(calculated.getExchangeRate());
    }
    // Stores the updated home page back into the home bundle.
    setHomePage(homePage);
  }
}
