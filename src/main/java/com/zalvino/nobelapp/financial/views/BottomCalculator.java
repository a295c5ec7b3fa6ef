/*
 * Shows a transfer's price breakdown (amount sent, fee, exchange rate, total, amount the recipient
 * gets and an optional discount) and offers setters that wire its buttons and switch an error
 * look. Data comes in through either setTransfer overload, and both pass it on to
 * setBottomCalculator, which fills the text views. The getters read back whatever text was last
 * set. Every setter uses child views that the constructor looked up once, after it inflated the
 * layout.
 */
package com.zalvino.nobelapp.financial.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.BottomCalculatorPojo;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.pojos.TransferSummary;
import com.zalvino.nobelapp.formatting.DateUtils2;
import com.zalvino.nobelapp.formatting.RegionUtils;

/**
 * A view that contains the bottom calculator's UI, inflated from pricebox_layout.
 */
public class BottomCalculator extends RelativeLayout {

  /**
   * Child views cached once in the constructor from pricebox_layout; nothing reassigns them later.
   */
  private LinearLayout deliveryTimeLayout;
  private TextView     deliveryTimeText;
  private TextView     totalPayText;
  private TextView     errorText;
  private TextView     youSendText;
  private TextView     feeText;
  private TextView     rateText;
  private TextView     recipientGetsText;
  private TextView     discountTitle;
  private TextView     discountSum;
  private TextView     feeTitle;
  private ImageView    feeInfoIcon;
  private TextView     continueButton;
  private TextView     editAmountButton;

  public BottomCalculator(Context context, AttributeSet attr) {
    super(context, attr);

    // Inflating with attachToRoot true adds the layout's views as children of this view, so the
    // findViewById calls below can find them.
    LayoutInflater.from(context).inflate(R.layout.pricebox_layout, this, true);

    deliveryTimeLayout = (LinearLayout) findViewById(R.id.pricebox_delivery_time_layout);
    deliveryTimeText = (TextView) findViewById(R.id.pricebox_delivery_time);
    totalPayText = (TextView) findViewById(R.id.pricebox_total_pay);
    errorText = (TextView) findViewById(R.id.pricebox_errorTv);
    youSendText = (TextView) findViewById(R.id.pricebox_you_send);
    feeText = (TextView) findViewById(R.id.pricebox_fee);
    rateText = (TextView) findViewById(R.id.pricebox_rate);
    recipientGetsText = (TextView) findViewById(R.id.pricebox_recipient_gets);
    discountTitle = (TextView) findViewById(R.id.discount_title);
    discountSum = (TextView) findViewById(R.id.discount_sum);
    feeTitle = (TextView) findViewById(R.id.pricebox_fee_title);
    feeInfoIcon = (ImageView) findViewById(R.id.pricebox_fee_info_bottom);
    continueButton = (TextView) findViewById(R.id.pricebox_continue);
    editAmountButton = (TextView) findViewById(R.id.pricebox_edit_amount);
  }

  /**
   * Copies each formatted string from the pojo into its text view. A null pojo leaves every
   * current text unchanged, which lets setTransfer(TransferSummary) pass on a summary that has no
   * calculator block.
   */
  private void setBottomCalculator(BottomCalculatorPojo bottomCalculator) {
    if (bottomCalculator != null) {
      youSendText.setText(bottomCalculator.getYouSend());
      feeText.setText(bottomCalculator.getFeeSum());
      rateText.setText(bottomCalculator.getExchangeRate());
      totalPayText.setText(bottomCalculator.getTotalSum());
      recipientGetsText.setText(bottomCalculator.getRecipientGets());
      String discount = bottomCalculator.getDiscountSum();
      discountSum.setText(discount);
      // The discount row shows only when the pojo has a discount string. Null hides both the title
      // and the amount with GONE, so the row takes no space, while an empty string still shows it.
      setDiscountVisibility(discount != null);
    }
  }

  private void setDiscountVisibility(boolean visibility) {
    int visible;
    if (visibility) {
      visible = VISIBLE;
    } else {
      visible = GONE;
    }
    discountSum.setVisibility(visible);
    discountTitle.setVisibility(visible);
  }

  public void setDeliveryTime(Transfer transfer, String time) {
    // The result depends on the partition currently selected in RegionUtils, so the same transfer
    // and time can render differently after the region changes.
    String deliveryTime = DateUtils2.formatDeliveryDate(RegionUtils.getSelectedPartition(),
                                                        transfer,
                                                        time);
    deliveryTimeText.setText(deliveryTime);
  }

  /**
   * Switches between the error look and the default look.
   *
   * @param errorState true to show the error background and the error message, false to show
   *                   the default background and hide the message.
   */
  public void setErrorState(boolean errorState) {
    // INVISIBLE rather than GONE keeps the error text's space, so toggling the error state does
    // not shift the rows around it.
    if (errorState) {
      // add error background
      setBackgroundResource(R.drawable.shape_financial_recv_method_err);
      // show the error message.
      errorText.setVisibility(VISIBLE);
    } else {
      // add non-error background (the default one).
      setBackgroundResource(R.drawable.shape_grey_rounded_rect);
      // hide the error message.
      errorText.setVisibility(INVISIBLE);
    }
  }

  /**
   * Returns the text last written by setBottomCalculator, not a value recomputed from a transfer.
   * Before any transfer is set, it is whatever the layout holds.
   */
  public String getExchangeRate() {
    return rateText.getText().toString();
  }

  public String getFee() {
    return feeText.getText().toString();
  }

  public void setContinueBtnText(String text) {
    continueButton.setText(text);
  }

  public void setContinueClickListener(OnClickListener clickListener) {
    continueButton.setOnClickListener(clickListener);
  }

  public void setDeliveryTimeClickListener(OnClickListener clickListener) {
    deliveryTimeLayout.setOnClickListener(clickListener);
    // Registering a listener is also what reveals the delivery time row; nothing in this class
    // hides it again.
    deliveryTimeLayout.setVisibility(VISIBLE);
  }

  /**
   * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and passes it straight to the
   * button.
   */
  public void setEditBtnVisibility(int visibility) {
    editAmountButton.setVisibility(visibility);
  }

  public void setEditClickListener(OnClickListener clickListener) {
    editAmountButton.setOnClickListener(clickListener);
  }

  public void setErrorText(String error) {
    errorText.setText(error);
  }

  public void setFeeInfoClickListener(OnClickListener clickListener) {
    feeInfoIcon.setOnClickListener(clickListener);
  }

  public void setFeeInfoVisibility(int visibility) {
    feeInfoIcon.setVisibility(visibility);
  }

  public void setFeeTitleClickListener(OnClickListener clickListener) {
    feeTitle.setOnClickListener(clickListener);
  }

  public void setTransfer(Transfer transfer) {
    // Builds the pojo here from the raw transfer, whereas the TransferSummary overload uses the
    // pojo the summary already carries.
    setBottomCalculator(new BottomCalculatorPojo(transfer));
  }

  /**
   * Resource id variant of setContinueBtnText; an int argument resolves to this overload.
   */
  public void setContinueBtnText(int resString) {
    continueButton.setText(resString);
  }

  public void setTransfer(TransferSummary transfer) {
    // A null summary is ignored. A summary whose getBottomCalculator returns null is ignored too,
    // by the null check in setBottomCalculator.
    if (transfer != null)
      setBottomCalculator(transfer.getBottomCalculator());
  }
}
