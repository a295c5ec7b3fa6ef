/*
 * Backs a RecyclerView with the items of an AddCreditModel, using a row layout resource id as each
 * item's view type. getItemViewType maps each product subtype to a layout, onCreateViewHolder
 * inflates that layout and picks the holder class, and onBindViewHolder binds only when item and
 * holder types agree. The adapter keeps its own active calling product and app-credit product,
 * seeded from the model when it is built, and hands itself to every holder it creates.
 * selectCallingProduct tells the listener, this adapter and the model about a new choice.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.pojos.get_account.BundleEpicDeal;
import com.zalvino.nobelapp.pojos.get_account.GenericProduct;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditModel;
import com.zalvino.nobelapp.views.holders.AddCreditBundleViewHolder;
import com.zalvino.nobelapp.views.holders.AddCreditFamousViewHolder;
import com.zalvino.nobelapp.views.holders.AddCreditProductViewHolder;
import com.zalvino.nobelapp.views.holders.BaseViewHolder;
import com.zalvino.nobelapp.views.settings.AddCreditLayout;

/**
 * Adapter that hangs on top of a {@link AddCreditModel model}; Receives the
 * {@link AddCreditLayout.AddCreditListener user's selection} from the
 * view holders that it maintains.
 */

public class AddCreditAdapter extends RecyclerView.Adapter<BaseViewHolder> {

	private LayoutInflater inflater;
	private AddCreditLayout.AddCreditListener listener;
	private AddCreditModel model;
	/**
	 * Selection state compared by PIN in isActiveCallingProduct; changed only by
	 * selectCallingProduct or setActiveCallingProduct.
	 */
	private NobelProduct activeCallingProduct;
	private NobelProduct nobelAppCreditProduct;

	public AddCreditAdapter(Context context, AddCreditModel model, AddCreditLayout.AddCreditListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.model = model;
		this.listener = listener;
		// Copied from the model once here; later changes reach these fields only through the
		// setters or selectCallingProduct.
		this.activeCallingProduct = model.getActiveCallingProduct();
		this.nobelAppCreditProduct = model.getNobelAppCreditProduct();
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		GenericProduct entry = model.getItem(position);
		// Item and holder types must both match, otherwise nothing is bound. Epic-deal rows get no
		// item at all, only an enabled-state refresh.
		if (entry instanceof NobelBundle && holder instanceof AddCreditBundleViewHolder) {
			NobelBundle bundle = (NobelBundle) entry;
			((AddCreditBundleViewHolder) holder).bind(bundle);
		} else if (entry instanceof NobelProduct && holder instanceof AddCreditProductViewHolder) {
			NobelProduct product = (NobelProduct) entry;
			((AddCreditProductViewHolder) holder).bind(product);
		} else if (entry instanceof BundleEpicDeal && holder instanceof AddCreditFamousViewHolder) {
			((AddCreditFamousViewHolder) holder).updateEnabledState();
		}
	}

	@Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is the layout id from getItemViewType, so it can be inflated directly. Both
		// bundle layouts share one holder class, which is told which layout it received.
		View v = inflater.inflate(viewType, parent, false);
		switch (viewType) {
			case R.layout.row_add_credit_bundle:
			case R.layout.row_add_credit_nobel_bundle:
				return new AddCreditBundleViewHolder(v, this, listener, viewType);
			case R.layout.add_credit_famous_bundles:
				return new AddCreditFamousViewHolder(v, this, listener);
			case R.layout.row_add_credit_product:
				return new AddCreditProductViewHolder(v, this, listener);
		}
		return null;
	}

	public void setActiveCallingProduct(NobelProduct newProduct) {
		activeCallingProduct = newProduct;
	}

	public void setNobelAppCreditProduct(NobelProduct newProduct) {
		nobelAppCreditProduct = newProduct;
	}

	@Override public int getItemCount() {
		return model.getCount();
	}

	/**
	 * Bundles are split by type, e.g. a bundle whose type is NOBEL_APP_CREDIT gets
	 * row_add_credit_nobel_bundle and any other bundle gets row_add_credit_bundle; unknown items
	 * get -1.
	 */
	@Override public int getItemViewType(int position) {
		GenericProduct entry = model.getItem(position);
		if (entry instanceof NobelBundle) {
			NobelBundle bundle = (NobelBundle) entry;
			if (NobelBundle.TYPE.NOBEL_APP_CREDIT == bundle.getTypeAsEnum()) {
				return R.layout.row_add_credit_nobel_bundle;
			} else {
				return R.layout.row_add_credit_bundle;
			}
		} else if (entry instanceof NobelProduct) {
			return R.layout.row_add_credit_product;
		} else if (entry instanceof BundleEpicDeal) {
			return R.layout.add_credit_famous_bundles;
		}
		return -1;
	}

	public void selectCallingProduct(NobelProduct productToSelect, int drawableResForRow) {
		// The caller passes the drawable the row shows now; a row already showing the selected
		// checkbox is ignored, so the listener and model are not notified twice.
		if (R.drawable.ic_checkbox_round_selected == drawableResForRow) {
			DebugLog.log("clicked the already selected product");
			return;
		}
		listener.onProductSelected(productToSelect);
		activeCallingProduct = productToSelect;
		model.setActiveCallingProduct(productToSelect, true);
	}

	public NobelProduct getActiveCallingProduct() {
		return activeCallingProduct;
	}

	public int getBalanceColor() {
		int retval = NobelAppApplication.getInstance().getResources().getColor(R.color.gen_orange);
		// Orange unless the app-credit balance is below 1, e.g. 0.50 gives red and 1.00 stays
		// orange; needs a non-null app-credit product.
		if (nobelAppCreditProduct.getBalanceAsDouble() < 1) {
			retval = Color.RED;
		}
		return retval;
	}

	public NobelProduct getNobelAppCreditProduct() {
		return nobelAppCreditProduct;
	}

	public boolean isNobelAppCreditSelected() {
		return isActiveCallingProduct(nobelAppCreditProduct);
	}

	/**
	 * Compared by PIN ignoring case, so a separate object for the same product counts as active;
	 * false when either side is null.
	 */
	public boolean isActiveCallingProduct(NobelProduct product) {
		return activeCallingProduct != null && product != null && activeCallingProduct.getPin().equalsIgnoreCase(product
				.getPin());
	}
}
