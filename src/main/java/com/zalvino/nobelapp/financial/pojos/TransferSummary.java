/*
 * Gathers the data a transfer confirmation needs into one Parcelable. The constructor takes the
 * sender from the static BillingInfo, and the recipient, amounts, receiving method and bank branch
 * from a TransactionStorage. Each init method can be called again later to refresh its part from
 * the storage. writeToParcel and the private Parcel constructor move the six nested Parcelable
 * fields in the same order, nulls included.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.util.DebugLog;

/**
 * Collects sender, recipient, amount and receiving method data of a transfer.
 */
public class TransferSummary implements Parcelable {

    /**
     * Used by Android to rebuild summaries from a Parcel and to size arrays of them.
     */
    public static final Creator<TransferSummary> CREATOR = new Creator<TransferSummary>() {
        @Override
        public TransferSummary createFromParcel(Parcel in) {
            return new TransferSummary(in);
        }

        @Override
        public TransferSummary[] newArray(int size) {
            return new TransferSummary[size];
        }
    };
    private User senderInfo;
    private User recipientInfo;
    private BottomCalculatorPojo bottomCalculatorPojo;
    private TransferMethod sendingMethod;
    private TransferMethod transferMethod;
    private BankBranch bankBranch;

    /**
     * Sender info needs no storage; the other three steps read the selected receiver, the home
     * page transfer, the receiving method and the branch from the same storage.
     */
    public TransferSummary(TransactionStorage storageManager) {
        initSenderInfo();
        initRecipientInfo(storageManager);
        initAmountInfo(storageManager);
        initReceivingMethod(storageManager);
    }

    /**
     * Field order must match writeToParcel: sender, recipient, sending method, transfer method,
     * bank branch, then the calculator values. readParcelable gives null for any field that was
     * null when written.
     */
    private TransferSummary(Parcel in) {
        senderInfo = in.readParcelable(User.class.getClassLoader());
        recipientInfo = in.readParcelable(User.class.getClassLoader());
        sendingMethod = in.readParcelable(TransferMethod.class.getClassLoader());
        transferMethod = in.readParcelable(TransferMethod.class.getClassLoader());
        bankBranch = in.readParcelable(BankBranch.class.getClassLoader());
        bottomCalculatorPojo = in.readParcelable(BottomCalculatorPojo.class.getClassLoader());
    }

    public BottomCalculatorPojo getBottomCalculator() {
        return bottomCalculatorPojo;
    }

    public User getRecipientInfo() {
        return recipientInfo;
    }

    public User getSenderInfo() {
        return senderInfo;
    }

    public BankBranch getToBankBranch() {
        return bankBranch;
    }

    public TransferMethod getTransferMethod() {
        return transferMethod;
    }

    /**
     * Builds the calculator values from the home page's Transfer. When the home page or its
     * transfer is missing it only logs, leaving bottomCalculatorPojo as it was, which is null on
     * first construction.
     */
    public void initAmountInfo(TransactionStorage storageManager) {
        HomePage homePage = storageManager.getHomePage();
        if (homePage != null && homePage.getTransfer() != null) {
            Transfer alterValues = homePage.getTransfer();
            bottomCalculatorPojo = new BottomCalculatorPojo(alterValues);

        } else {
            DebugLog.log("initAmountInfo homePage null");
        }
    }

    /**
     * Keeps the objects the storage returns for the receiving method and the selected branch.
     */
    public void initReceivingMethod(TransactionStorage storageManager) {
        transferMethod = storageManager.getReceivingMethod();
        bankBranch = storageManager.getSelectedBankBranch();
    }

    /**
     * Always replaces recipientInfo with a new User, so without a selected receiver the recipient
     * is an empty User rather than null.
     */
    public void initRecipientInfo(TransactionStorage storageManager) {
        recipientInfo = new User();
        Receiver receiver = storageManager.getSelectedReceiver();
        if (receiver != null) {
            recipientInfo.bindFromReceiver(receiver);
        }
    }



    /**
     * Copies the name, email, formatted phone and address from the current BillingInfo into a new
     * User; middle name, transfers and saved stay null.
     */
    public void initSenderInfo() {
        senderInfo = new User();
        BillingInfo billingInfo = BillingInfo.getBillingInfo();
        senderInfo.setFirstName(billingInfo.getFirstName());
        senderInfo.setLastName(billingInfo.getLastName());
        senderInfo.setFirstName(billingInfo.getFirstName());
        senderInfo.setEmail(billingInfo.getEmailAddress());
        senderInfo.setPhoneNumber(billingInfo.getFormattedPhone());
        senderInfo.setAddress(billingInfo.createAddress());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records nulls, so a missing calculator or branch survives the round
        // trip.
        dest.writeParcelable(senderInfo, flags);
        dest.writeParcelable(recipientInfo, flags);
        dest.writeParcelable(sendingMethod, flags);
        dest.writeParcelable(transferMethod, flags);
        dest.writeParcelable(bankBranch, flags);
        dest.writeParcelable(bottomCalculatorPojo, flags);
    }
}
