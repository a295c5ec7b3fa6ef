/*
 * Shows three step labels and marks one as current. setSelected(step) enables the label at index
 * step (0 to 2) and disables the other two, so setSelected(1) enables only the second; any other
 * value disables all three. It overloads View.setSelected(boolean) rather than overriding it.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;

public class NewsreaderTutorialPaging extends LinearLayout {

  private TextView firstStep;
  private TextView secondStep;
  private TextView thirdStep;

  public NewsreaderTutorialPaging(Context context, AttributeSet attrs) {
    super(context, attrs);
    Context ctx = context;
    LayoutInflater inflater = LayoutInflater.from(ctx);
    inflater.inflate(R.layout.layout123, this, true);
    firstStep = (TextView) findViewById(R.id.one);
    secondStep = (TextView) findViewById(R.id.two);
    thirdStep = (TextView) findViewById(R.id.three);
  }

  public void setSelected(int step) {
    TextView[] steps = new TextView[] { firstStep, secondStep, thirdStep };
    for (int i = 0; i < 3; i++) {
      if (step == i) {
        steps[i].setEnabled(true);
      } else {
        steps[i].setEnabled(false);
      }
    }
  }
}
