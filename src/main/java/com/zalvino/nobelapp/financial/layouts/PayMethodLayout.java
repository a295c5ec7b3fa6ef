/*
 * Shows a bank-or-card payment picker inside a scroll view, with one recycler that shows either a
 * list of saved cards or banks or a form of dynamic fields, and a bottom price box kept in step
 * with the model's current transfer. The model and both listeners are injected through setters,
 * and views are bound in onFinishInflate. Integer event codes sent to onChange rebuild the
 * recycler, apply fees and refresh the calculator. Tab and price-box clicks change the model and
 * then call onChange themselves. The model and the snackbar are the state that these paths share.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.views.BottomCalculator;
import com.zalvino.nobelapp.adapters.DynamicFormAdapter;
import com.zalvino.nobelapp.adapters.PaymentOptionsAdapter;
import com.zalvino.nobelapp.flow.base.PageController;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.fragments.PayMethodFragment;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.formatting.SnackbarUtils;
import com.zalvino.nobelapp.callbacks.PaymentMethodModel;
import com.zalvino.nobelapp.financial.viewholders.ButtonViewHolder;
import com.zalvino.nobelapp.financial.viewholders.PaymentViewHolder;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;

import java.util.ArrayList;

public class PayMethodLayout extends NestedScrollView implements OnChangeListener<PaymentMethodModel>,
        View.OnClickListener{
    //Nested Scroll view
    private NestedScrollView scrollView;
    //Containers
    private LinearLayout tabsLayout;
    private TextView tabText;
    //Views
    private EmptyRecyclerView recyclerView;
    private TextView bankButton, cardButton;
    private BottomCalculator priceBox;

    //Listeners
    private PageController viewListener;
    /**
     * Gets refresh and amount-edit requests. This listener, viewListener and model are used
     * without null checks on most paths, so all three setters must run before any onChange or
     * click.
     */
    private PayMethodFragment.ReceivingMethodListener receivingMethodViewListener;

    //Models
    private PaymentMethodModel model;

    //Messages
    private Snackbar snackbar;

    /**
     * Views are not looked up here; onFinishInflate binds them once the XML children exist.
     */
    public PayMethodLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        scrollView = this;
    }

    /**
     * Forces the other method when one has no fees. Passing the bank view disables bank, enables
     * and activates card, and stores card as the pay method. Passing the card view does the
     * opposite.
     */
    private void setTabActive(@NonNull View v){
        switch (v.getId()){
            case R.id.pay_method_bank:
                bankButton.setEnabled(false);
                cardButton.setActivated(true);
                cardButton.setEnabled(true);
                model.setPayMethod(R.id.pay_method_card);
                break;
            case R.id.pay_method_card:
                bankButton.setEnabled(true);
                bankButton.setActivated(true);
                cardButton.setEnabled(false);
                model.setPayMethod(R.id.pay_method_bank);
                break;
        }
    }

    /**
     * Only makes the tab clickable; activation and the model's pay method stay as they are, so the
     * tab is enabled without being selected.
     */
    private void enableTab(@NonNull View v){
        switch (v.getId()){
            case R.id.pay_method_bank:
                bankButton.setEnabled(true);
                break;
            case R.id.pay_method_card:
                cardButton.setEnabled(true);
                break;
        }
    }

    /**
     * True when a non-blank displayed fee or rate differs from its expected text, ignoring case. A
     * null or blank value counts as unchanged. For example, fee "5.00 USD" against expected "4.00
     * USD" gives true, and fee null with equal rates gives false.
     */
    public static boolean hasChangedFee(@Nullable String fee, @NonNull String expectedFee,
                                        @Nullable String exchangeRate, @NonNull String expExchange){
        return (!AppUtils.isBlank(fee) && !fee.equalsIgnoreCase(expectedFee)) ||
                (!AppUtils.isBlank(exchangeRate) && !exchangeRate.equalsIgnoreCase(expExchange));
    }

    /** Bind all views in this layout to its actual view in the xml. */
    private void bindViews(){
        tabsLayout = (LinearLayout) findViewById(R.id.pay_method_tabs);
        tabText = (TextView) findViewById(R.id.pay_method_tab);
        bankButton = (TextView) findViewById(R.id.pay_method_bank);
        cardButton = (TextView) findViewById(R.id.pay_method_card);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.pay_method_recycler_view);
        priceBox = (BottomCalculator) findViewById(R.id.pricebox_layout);
        // All five price-box targets and both tabs go to onClick, which dispatches by view id.
        priceBox.setDeliveryTimeClickListener(this);
        priceBox.setFeeInfoClickListener(this);
        priceBox.setFeeTitleClickListener(this);
        priceBox.setEditClickListener(this);
        priceBox.setContinueClickListener(this);
        bankButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        UiHelper.setupLinearLayout(recyclerView);
        // The recycler does not scroll by itself, so it scrolls as part of the outer
        // NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /** Attach the given adapter to the recycler view. */
    private void setupRecycler(EmptyRecyclerView recycle, RecyclerView.Adapter<PaymentViewHolder>
            adapter, boolean hasDivider){
        // The divider flag is true for saved-option lists and false for dynamic forms; spacing is
        // 10, vertical.
        recycle.setSpacingDecoration(hasDivider, 10, LinearLayoutManager.VERTICAL, -1);
        recycle.setAdapter(adapter);
    }

    /** Scroll the given scroll view to the top of the recycler view. */
    public static void scrollToRecycler(final NestedScrollView scrollView,
                                        final RecyclerView paymentRecycler) {
        // post waits until the pending layout pass is done, so getTop gives the recycler's
        // laid-out offset inside the scroll view.
        scrollView.post(() -> scrollView.smoothScrollTo(0, paymentRecycler.getTop()));
    }

    /**
     * Stores the method and flips activation so that only the chosen tab looks active.
     * fieldsChanged is false for automatic selection in event 1017 and true for tab clicks;
     * updateCalculator later reads it back through consumeChanged.
     */
    private void selectMethod(@NonNull View v, boolean fieldsChanged){
        switch (v.getId()){
            case R.id.pay_method_bank:
                model.setPayMethod(R.id.pay_method_bank);
                bankButton.setActivated(true);
                cardButton.setActivated(false);
                model.setChanged(fieldsChanged);
                break;
            case R.id.pay_method_card:
                model.setPayMethod(R.id.pay_method_card);
                bankButton.setActivated(false);
                cardButton.setActivated(true);
                model.setChanged(fieldsChanged);
                break;
        }
    }

    /**
     * Either the two-tab row is shown, or a single label when only one method is available.
     */
    private void setTabsVisible(boolean visible){
        if(visible) {
            tabsLayout.setVisibility(View.VISIBLE);
            tabText.setVisibility(View.GONE);
        } else{
            tabsLayout.setVisibility(View.GONE);
            tabText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the model has no current transfer. Otherwise it loads the transfer into
     * the price box and refreshes delivery time and error state. It then shows a snackbar when the
     * model was flagged as changed and the displayed fee or rate no longer matches the values
     * formatted from the transfer.
     */
    private void updateCalculator(){
        Transfer tx = model.getCurrentTransfer();
        if(tx == null) return;
        priceBox.setTransfer(tx);
        Currency fromCurrency = tx.getFromAccount().getCurrency();
        Currency toCurrency = tx.getToAccount().getCurrency();
        double oldFees = tx.getFees();

        // Expected strings come from the same format resources as the displayed text, so an
        // unchanged fee compares equal. For example, a transfer fee of 3.5 in USD formats through
        // financial_fee_1 and is compared with the price box's fee text.
        String currentFee = priceBox.getFee();
        String expectedFee = getContext().getString(R.string.financial_fee_1,
                oldFees, fromCurrency.getIso());

        String currentRate = priceBox.getExchangeRate();
        String expectedRate = getContext().getString(R.string.financial_exchange_rate_1,
                fromCurrency.getIso(), tx.getExchangeRate(), toCurrency.getIso());
        priceBox.setDeliveryTime(tx, model.getPaymentTypeKey());
        // Reads the changed flag that is set by applyFees or selectMethod; the call name suggests
        // it is also cleared, so one change gives at most one snackbar.
        boolean fromCurrentTxn = model.consumeChanged();
        //Transaction not valid
        if(tx.getFailureCount() > 0 && model.isPayMethodMatch()){
            ReceivingMethodLayout.showAmountError(model.getCurrentTransaction(),
                    priceBox, model.getHomePage().getWsDirection());
        }//Transaction valid
        else{
            priceBox.setErrorState(false);
        }
        if(fromCurrentTxn && hasChangedFee(currentFee, expectedFee, currentRate, expectedRate)){
            // The snackbar attaches to the fragment's root view and is skipped if that view is
            // gone. The previous snackbar is passed in so the helper can work with the existing
            // one.
            View view = viewListener.createFragment().getView();
            if(view != null) {
                snackbar = SnackbarUtils.showFinancialSnackbar(view, snackbar);
            }
        }
    }

    public void dismissSnackbar(){
        SnackbarUtils.dismissSnackbar(snackbar);
    }

    /**
     * With a type key, the fee and its discount are looked up in the model's fee data and the key
     * is stored as the fee type. With a blank key, the current transfer's own fee and discount are
     * reused, or 0 and 0 when there is no transfer. The result is written to the current
     * transaction's transfer and marked changed, and then event 1006 refreshes the calculator.
     */
    public void applyFees(@Nullable String txType) {
        double fee;
        double discount;
        //If not blank, find fee for given key.
        //Otherwise use the fee already set in model's current transfer.
        if(!AppUtils.isBlank(txType)){
            fee = model.getFeeAmount(txType);
            discount = model.getFeeAmount(PaymentMethodModel.discountKey(txType));
            model.setFeeType(txType);
        } else {
            Transfer tx = model.getCurrentTransfer();
            if (tx == null) {
                fee = 0D;
                discount = 0D;
            }else {
                fee = tx.getFees();
                discount = tx.getDiscount();
            }
        }
        //apply fee to current transaction
        model.getCurrentTransaction().getTransfer().setFees(fee);
        model.getCurrentTransaction().getTransfer().setDiscount(discount);
        model.setChanged(true);
        onChange(1006);
    }

    @Override
    public void onChange(int type) {
        // Dispatches the model's event codes. Tab clicks and applyFees also call this directly.
        switch (type) {
            case 1001: {
                RecyclerView.Adapter adapter =
                        recyclerView.getAdapter();
                // Event 1001 re-renders the form and scrolls to it, but only when some field is
                // invalid and a form, not an option list, is shown.
                if (model.getFirstInvalidIndex() != -1  && adapter instanceof DynamicFormAdapter) {
                    ((DynamicFormAdapter)adapter)
                            .refresh(recyclerView);
                    scrollToRecycler(scrollView, recyclerView);
                }
                break;
            }
            case 1017:
                boolean isLocked = model.isLocked();
                // -1 means both methods stay selectable; any other value is the label of the only
                // method left.
                int gone = -1;//set gone to a value that won't trigger visibility change
                if(model.getFeeMap() != null) {
                    if(!model.isFeeListEmpty("CREDIT_CARD")) {
                        //If PayMethod is card, then automatically select it
                        if (model.getPayMethod() == R.id.pay_method_card
                                || "CREDIT_CARD"
                                .equalsIgnoreCase(model.getPaymentTypeKey())){
                            // Passes false so that an automatic selection does not count as a user
                            // change.
                            selectMethod(cardButton, false);
                        }
                        enableTab(cardButton);
                    } else {
                        // With no card fees, only bank remains. Bank is made active and the label
                        // reads bank account.
                        gone = R.string.financial_bank_account;
                        setTabActive(cardButton);
                    }
                    if(!model.isFeeListEmpty("ACH_TRANSFER")) {
                        //If PayMethod is bank, then automatically select it
                        if (model.getPayMethod() == R.id.pay_method_bank
                                || "ACH_TRANSFER"
                                .equalsIgnoreCase(model.getPaymentTypeKey())){
                            selectMethod(bankButton, false);
                        }
                        enableTab(bankButton);
                    } else {
                        // If both fee lists are empty, this later assignment wins, so the label
                        // shows card. When the fee map is null, gone stays -1 and both tabs show.
                        gone = R.string.financial_card;
                        setTabActive(bankButton);
                    }
                }
                if(gone != -1){
                    tabText.setText(gone);
                    setTabsVisible(false);
                }else{
                    setTabsVisible(true);
                }
                //if not locked, simply reset indexes
                if(!isLocked) receivingMethodViewListener.onRefresh();
                else {
                    switch(model.getPayMethod()){
                        case R.id.pay_method_card:
                            onChange(1018);
                            break;
                        case R.id.pay_method_bank:
                            onChange(1003);
                            break;
                    }
                }
                updateCalculator();
                break;
            case 1019:
                RecyclerView.Adapter adap = recyclerView.getAdapter();
                // Event 1019 finds the fee key for the current selection. In an option list it is
                // the selected card's card type or bank's account type; in a form it is the
                // model's account type.
                String paymentType = null;
                if(adap instanceof PaymentOptionsAdapter){
                    PaymentOptionsAdapter adapter1 = (PaymentOptionsAdapter) adap;
                    adapter1.setSelectedIndex(model.getSelectedIndex());
                    adapter1.notifyDataSetChanged();
                    switch (model.getPayMethod()) {
                        case R.id.pay_method_card:
                            // The cast relies on 1018 having built the adapter from cards while
                            // the method is card; 1003 does the same for banks.
                            Card card = (Card) adapter1.getItem(model.getSelectedIndex());
                            if(card != null) paymentType = card.getCardType();
                            break;
                        case R.id.pay_method_bank:
                            Bank bank = (Bank) adapter1.getItem(model.getSelectedIndex());
                            if (bank != null) paymentType = bank.getAccountType();
                            break;
                    }
                }else{
                    paymentType = model.getAccountType();
                }
                applyFees(paymentType);
                break;
            case 1018:
                // Event 1018 shows saved cards, with support applied and a divider, when there are
                // any. Otherwise it shows the card form built by the model. When the method is not
                // card, nothing changes.
                if (!model.isCardListEmpty()
                        && model.getPayMethod() == R.id.pay_method_card) {
                    ArrayList<Card> cards = model.getCards();
                    model.applyCardSupport(cards);
                    model.setCards(-1, cards, false);
                    PaymentOptionsAdapter adapter = new PaymentOptionsAdapter(cards,
                            model.getSelectedIndexFor(R.id.pay_method_card));
                    adapter.setListener(viewListener);
                    setupRecycler(recyclerView, adapter, true);
                } else if(model.getPayMethod() == R.id.pay_method_card){
                    ArrayList<DynamicField> list =
                            model.getCardFieldsOrBuild(true);
                    DynamicFormAdapter adapter = new DynamicFormAdapter(list);
                    adapter.setListener(viewListener);
                    setupRecycler(recyclerView, adapter, false);
                }
                break;
            case 1003:
                // Event 1003 mirrors 1018 for banks.
                if (!model.isBankListEmpty()
                        && model.getPayMethod() == R.id.pay_method_bank) {
                    ArrayList<Bank> banks = model.getBanks();
                    model.applyBankSupport(banks);
                    model.setBanks(-1, banks, false);
                    PaymentOptionsAdapter adapter = new PaymentOptionsAdapter(banks,
                            model.getSelectedIndexFor(R.id.pay_method_bank));
                    adapter.setListener(viewListener);
                    setupRecycler(recyclerView, adapter, true);
                } else if(model.getPayMethod() == R.id.pay_method_bank){
                    ArrayList<DynamicField> list =
                            model.getBankFieldsOrBuild(true);
                    DynamicFormAdapter adapter = new DynamicFormAdapter(list);
                    adapter.setListener(viewListener);
                    setupRecycler(recyclerView, adapter, false);
                }
                break;
            case 1006:
                updateCalculator();
                break;
            case 1020:
                RecyclerView.Adapter adapt = recyclerView.getAdapter();
                if(adapt instanceof DynamicFormAdapter) {
                    int min = model.getOptionIndex();
                    DynamicFormAdapter adap1 = (DynamicFormAdapter) adapt;
                    DynamicField field = DynamicFieldUtils.findFieldByName("cvv", adap1.getFields());
                    // Min and max are both set to the option index, so the CVV must have exactly
                    // that many characters. For example, an index of 4 makes a 3-digit CVV fail.
                    field.getValidationOrCreate().setMinLength(min);
                    field.getValidationOrCreate().setMaxLength(min);
                    // The row refresh is posted so that it runs outside the current recycler pass.
                    recyclerView.post(() -> adap1.notifyItemChanged(DynamicFieldUtils.indexOfField("cvv", adap1.getFields())));
                }
                break;
            case 1028:
                // Event 1028 re-binds only the row being edited, and only when a form is shown.
                if(recyclerView.getAdapter() instanceof DynamicFormAdapter
                && model != null) {
                    ((DynamicFormAdapter) recyclerView.getAdapter())
                            .notifyItemChanged(model.getEditIndex());
                }
                break;
        }
    }

    @Override
    public void onClick(@NonNull View view) {
        switch (view.getId()){
            // Continue hides the keyboard and then hands the model's fields to the listener, or
            // asks for a refresh when there are none.
            case R.id.pricebox_continue:
                ButtonViewHolder.hideKeyboardAndClearFocus(viewListener, bankButton);
                ArrayList<DynamicField> fields = model.getFields();
                if(fields != null)viewListener.onFieldsLoaded(fields);
                else viewListener.onRefresh();
                break;
            case R.id.pay_method_card:
                // Clicking the tab that is already selected does nothing.
                if (model.getPayMethod() != view.getId()) {
                    UiHelper.hideKeyboard(viewListener.getActionMode());
                    selectMethod(view, true);
                    model.setPayMethod(R.id.pay_method_card);
                    // 1018 builds the new adapter first, so that 1019 reads the selection and fee
                    // key from it.
                    onChange(1018);
                    onChange(1019);
                }
                break;
            case R.id.pay_method_bank:
                if (model.getPayMethod() != view.getId()) {
                    UiHelper.hideKeyboard(viewListener.getActionMode());
                    selectMethod(view, true);
                    model.setPayMethod(R.id.pay_method_bank);
                    onChange(1003);
                    onChange(1019);
                }
                break;
            case R.id.pricebox_fee_title:
            case R.id.pricebox_fee_info_bottom:
                // The fee title and the fee info both open the same fee dialog.
                BaseActivity.showDialogForFragment(viewListener.createFragment(),
                        R.string.fee_as_low_as, R.string.gen_ok, -1);
                break;
            case R.id.pricebox_delivery_time_layout:
                String text = NobelAppApplication.getInstance().getString(R.string.delivery_date_description);
                FinancialBaseFragment.showActivityError(viewListener.getActionMode(),
                        R.string.delivery_date_title, text, -1);
                break;
            case R.id.pricebox_edit_amount:
                // There are three cases. A form with no saved profile either flags the
                // account-type field or passes the fee for that type. A saved profile edits the
                // amount with zero fee. Having neither asks the user to pick a card or bank.
                long index = model.getSelectedProfileId(false);
                ArrayList<DynamicField> list = model.getFields();
                if(index == -1 && list != null){
                    String key = model.getAccountType();
                    int typeIndex = model.getSelectedTypeIndex();
                    // With no account type chosen, only the type field at typeIndex is marked
                    // invalid. For example, typeIndex 2 makes field 2 invalid and every other
                    // field valid, and records 2 as the first invalid index.
                    if(AppUtils.isBlank(key)){
                        for (int i = 0; i < list.size(); i++) {
                            DynamicField field = list.get(i);
                            if (i == typeIndex) {
                                field.setMode(FloatLabelTextView.MODE.INVALID);
                            } else{
                                field.setMode(FloatLabelTextView.MODE.VALID);
                            }
                        }
                        model.setFirstInvalidIndex(typeIndex);
                    }else{
                        double fees = model.getFeeAmount(key);
                        // -1 as the profile id means no saved profile; the fee for the chosen type
                        // goes along with it.
                        receivingMethodViewListener.onAmountEdit(-1, fees);
                    }
                }else if(index != -1){
                    receivingMethodViewListener.onAmountEdit(index, 0D);
                } else{
                    int error = (model.getPayMethod() == R.id.pay_method_card) ?
                            R.string.please_select_a_card : R.string.please_select_a_bank;
                    String message = NobelAppApplication.getInstance().getString(error);
                    FinancialBaseFragment.showErrorMessage(viewListener.getActionMode(), message, -1);
                }
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * The model is not read here, so setting it before any event is the caller's job.
     */
    public void setModel(PaymentMethodModel model) {
        this.model = model;
    }

    public void setReceivingMethodViewListener(
            PayMethodFragment.ReceivingMethodListener receivingMethodViewListener) {
        this.receivingMethodViewListener = receivingMethodViewListener;
    }

    public void setViewListener(PageController viewListener) {
        this.viewListener = viewListener;
    }

}
