/*
 * Checks on a background-priority thread whether the stored credit balance covers a number of SMS
 * messages, and posts one result code to a listener on the main thread. The rate comes from the
 * region matched to the given code. When the region code is null, the cheapest stored SMS rate is
 * used instead; that is always the case with the no-argument constructor, which also leaves the
 * count at 1.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.util.DebugLog;

public class CallCreditChecker extends Thread {

    public interface ResultListener {
        void onResult(int resultCode);
    }

    private ResultListener listener;
    /**
     * Number of messages the balance must cover; it multiplies the per-message rate.
     */
    private int count = 1;
    private Handler handler;
    private String regionCode = null;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public CallCreditChecker(String regionCode, int count) {
        this.regionCode = regionCode;
        this.count = count;
        handler = new Handler(Looper.getMainLooper());
    }

    public CallCreditChecker() {
        handler = new Handler(Looper.getMainLooper());
    }

    // result codes: 20 enough credit, 21 not enough, 23 no credit product, 24 rate not found
    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        NobelProduct creditObject = NobelAppManager.getInstance().getAccountRepository().getDatabase().getNobelAppCreditProduct();
        if (creditObject != null) {
            // -1 marks that no rate was found; it stays when no region matches, which gives code
            // 24.
            double smsRate = -1;
            if(regionCode==null){
                smsRate = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCheapestSmsRate();
            }else {
                Region region = NobelAppManager.getInstance().getChatManager().findRegionForNumber(regionCode);
                if(region!=null)smsRate = region.getSmsRate();
                else DebugLog.log("region was null");
            }
            if (-1 == smsRate) {
                DebugLog.log("RESULT.RATE_NOT_FOUND");
                handler.post(new ResultPoster(24));
            } else {
                double balance = creditObject.getBalanceAsDouble();
                // Example: a balance of 1.00 with a rate of 0.25 and a count of 3 needs 0.75, so
                // code 20 is posted; a count of 5 needs 1.25 and gives 21. A balance exactly equal
                // to the cost counts as enough.
                if (balance >= smsRate * count) {
                    handler.post(new ResultPoster(20));
                } else {
                    DebugLog.log("RESULT.NOT_ENOUGH");
                    handler.post(new ResultPoster(21));
                }
            }
        } else {
            DebugLog.log("RESULT.ACTIVE_CALLING_PRODUCT_NOT_FOUND");
            handler.post(new ResultPoster(23));
        }
    }

    private class ResultPoster implements Runnable {

        private int resultCode;

        public ResultPoster(int code) {
            resultCode = code;
        }

        @Override
        public void run() {
            if (listener != null) listener.onResult(resultCode);
        }
    }
}
