/*
 * Shows one promo banner passed in the intent, with its image, title and message, and a button
 * that closes the screen.
 */
package com.zalvino.nobelapp.financial.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.PromoBanner;
import com.squareup.picasso.Picasso;

public class PromoActivity extends AppCompatActivity {

	public static Intent createIntent(Context context, PromoBanner banner) {
		Intent intent = new Intent(context, PromoActivity.class);
		intent.putExtra("PARAM_PROMO_BANNER", banner);
		return intent;
	}

	private void onPromoButtonClick(View v) {
		finish();
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo);

		View done = findViewById(R.id.promo_button);
		// The button only finishes the activity and sets no result.
		done.setOnClickListener(this::onPromoButtonClick);

		TextView title = (TextView)findViewById(R.id.promo_title);
		TextView subtitle = (TextView)findViewById(R.id.promo_subtitle);
		ImageView imageView = (ImageView) findViewById(R.id.promo_icon);
		Intent intent = getIntent();
		if(intent == null) {
			return;
		}
		PromoBanner banner = intent.getParcelableExtra("PARAM_PROMO_BANNER");
		// Picasso scales the image to fit inside the view and shows the default user icon if
		// loading fails.
		Picasso.get().load(banner.getImageUrl())
				.fit().centerInside()
				.error(R.drawable.default_user_icon)
				.into(imageView);

		title.setText(banner.getPromoTitle());
		subtitle.setText(banner.getPromoMessage());
	}
}
