/*
 * Keeps the receiving-side state of a transfer for three methods, bank, cash pickup and mobile
 * money, each keyed by an R.id receiving_method value. Most getters read a cached field first and,
 * when it is null, fall back to the TransactionStorage reached through the PageHost; a few then
 * fall back to the transfer on the HomePage. Most setters write both the cache and the storage, so
 * the two stay in step. The build*Fields methods assemble the dynamic form fields for each method,
 * while getSelectedId and the find* methods map a field's chosen name back to a bank, location or
 * provider. Setters with a trailing boolean send their own event code only when that flag is true,
 * though setTransaction also sends selection events without it.
 */
package com.zalvino.nobelapp.callbacks;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.MobileMoney;
import com.zalvino.nobelapp.financial.pojos.PickupLocation;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.pojos.Validation;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.sorting.NameComparator;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Models information about which receiving method is selected, along with all the bank, cash, and
 * mobile data, the logic to validate the mobile fields, and some basic populating and listing methods
 */
public class ReceivingPresenter extends FieldsValidationModel<ReceivingPresenter> {

	/**
	 * Host that supplies the TransactionStorage behind nearly every lazy getter and setter, and
	 * the loader used by loadFields.
	 */
	private PageHost model;
	private ArrayList<Bank> banks;
	private ArrayList<PojoNameValue> defaultBranches;
	private ArrayList<BankBranch> bankBranches;
	private int count;
	private ArrayList<PickupLocation> pickupLocations;
	private ArrayList<MobileMoney> mobileMoneys;
	private ArrayList<String> states;
	private ArrayList<PojoNameValue> branches;
	private HomePage homePage;
	private ArrayList<DynamicField> mobileFields, bankFields, cashFields;
	private Bank toBank;
	private BankBranch bankBranch;
	private PickupLocation pickupLocation;
	private TransactionWithLimits bankTransaction, cashTransaction, mobileTransaction;
	private MobileMoney mobileMoney;
	/**
	 * -1 means not yet known; getReceivingMethod then reads the tab saved in storage.
	 */
	private int receivingMethod = -1;
	/**
	 * Set by setTransaction and setHomePage and cleared when read through consumeTransferUpdated.
	 */
	private boolean transferUpdated = false;
	/**
	 * Index last passed to setFieldAt, or -1 before any call.
	 */
	private int selectedFieldIndex = -1;

	public ReceivingPresenter(PageHost model) {
		this.model = model;
	}

	/**
	 * Cache first, then the stored mobile transaction, then a fresh empty TransactionWithLimits,
	 * so the result is never null; the fresh one is not written back to storage here.
	 */
	private TransactionWithLimits getMobileTransaction() {
		if (mobileTransaction == null) mobileTransaction = model.getTransactionStorage().getMobileTransaction();
		if (mobileTransaction == null) mobileTransaction = new TransactionWithLimits();
		return mobileTransaction;
	}

	/**
	 * Options of the field named bank in the currently held bank field list, or null when no such
	 * field is found.
	 */
	private ArrayList<PojoNameValue> getBankOptions() {
		DynamicField bankField = getBankField();
		if (bankField != null) {
			return bankField.getOptions();
		}
		return null;
	}

	private ArrayList<PojoNameValue> getCashOptions() {
		DynamicField cashField = getCashField();
		if (cashField != null) {
			return cashField.getOptions();
		}
		return null;
	}

	private ArrayList<PojoNameValue> getMobileOptions() {
		DynamicField mobileField = getMobileField();
		if (mobileField != null) {
			return mobileField.getOptions();
		}
		return null;
	}

	/**
	 * Turns a length description such as "8-10, 12" into a regular expression that matches
	 * any of the given lengths.
	 */
	private String toAccountPattern(String accountNumberLength) {
		// Blank input gives null, so no pattern is set. Ranges are collected first and cut out of
		// the string so their digits are not matched again as single lengths; the remaining
		// numbers become exact lengths. For 8-10, 12 the range pass adds 8-10 and leaves , 12, the
		// second pass adds 12, and the result is ^(.{8,10}|.{12})$. Spaces inside a range such as
		// 8 - 10 are stripped before use.
		if (AppUtils.isBlank(accountNumberLength)) return null;
		ArrayList<String> counts = new ArrayList<>();
		String minMaxPattern = "(\\d+)\\s*-\\s*(\\d+)";
		String eqPattern = "\\s*(\\d+)";
		Pattern minMaxCompiled = Pattern.compile(minMaxPattern);
		Pattern eqCompiled = Pattern.compile(eqPattern);
		Matcher matcher = minMaxCompiled.matcher(accountNumberLength);
		while (matcher.find()) {
			String group = matcher.group(0);
			counts.add(group.replace(" ", ""));
			accountNumberLength = accountNumberLength.replace(group, "");
		}
		matcher = eqCompiled.matcher(accountNumberLength);
		while (matcher.find()) {
			String group = matcher.group(0);
			counts.add(group.replace(" ", ""));
		}
		int length = counts.size();
		StringBuilder buffer = new StringBuilder();
		buffer.append("^(");
		for (int i = 0; i < length; i++) {
			String s = counts.get(i);
			if (s.contains("-")) {
				String[] split = s.split("-");
				buffer.append(String.format(Locale.ENGLISH, ".{%s,%s}", split[0], split[1]));
			} else {
				buffer.append(String.format(Locale.ENGLISH, ".{%s}", s));
			}
			if (i < length - 1) buffer.append("|");
		}
		buffer.append(")$");
		return buffer.toString();
	}

	private boolean isBankBranchesEmpty() {
		return (bankBranches == null || bankBranches.isEmpty());
	}

	/**
	 * Also refreshes the branches field through getBranches, loading it from storage if it was
	 * null.
	 */
	private boolean isBranchListEmpty() {
		branches = getBranches();
		return (branches == null || branches.isEmpty());
	}

	/**
	 * Return a list of PojoNameValues for the bank's account types
	 * @return possibly null
	 */
	private ArrayList<PojoNameValue> buildAccountTypes(Bank bank) {
		// A null bank gives null; a bank without account types gives an empty list, which
		// buildBankFields treats as no account type field. Each type is used as both name and
		// value, sorted by NameComparator.
		ArrayList<PojoNameValue> accountTypeOptions = null;
		if (bank != null) {
			accountTypeOptions = new ArrayList<>();
			if (bank.getAccountTypes() != null) {
				for (String accountType : bank.getAccountTypes()) {
					accountTypeOptions.add(new PojoNameValue(accountType, accountType));
				}
				Collections.sort(accountTypeOptions, new NameComparator());
			}
		}
		return accountTypeOptions;
	}

	/**
	 * True only when the selected destination country's name equals the argument ignoring case; a
	 * missing home page, country or name gives false.
	 */
	private boolean isSelectedCountry(String liberia) {
		Country country = null;
		HomePage homePage = this.getHomePage();
		if (homePage != null) {
			country = homePage.getSelectedToCountry();
		}
		String name = null;
		if (country != null) {
			name = country.getName();
		}
		if (name != null && liberia.toUpperCase(Locale.ENGLISH).equalsIgnoreCase(name.toUpperCase(Locale.ENGLISH))) {
			return true;
		}
		return false;
	}

	private DynamicField getBankField() {
		return DynamicFieldUtils.findFieldByName("bank", bankFields);
	}

	private TransactionWithLimits getBankTransaction() {
		if (bankTransaction == null) {
			bankTransaction = model.getTransactionStorage().getBankTransaction();
		}
		if (bankTransaction == null) {
			bankTransaction = new TransactionWithLimits();
		}
		return bankTransaction;
	}

	private TransactionWithLimits getCashTransaction() {
		if (cashTransaction == null) {
			cashTransaction = model.getTransactionStorage().getCashTransaction();
		}
		if (cashTransaction == null) {
			cashTransaction = new TransactionWithLimits();
		}
		return cashTransaction;
	}

	/**
	 * Routes the transfer to the slot matching its payment method; each getX call is made for its
	 * side effect of making sure the slot is non-null before setTransfer. The updated transaction
	 * is saved back to storage. Any other payment method, including null, changes nothing.
	 */
	private void applyTransfer(Transfer transfer) {
		if ("BANK_TRANSFER".equalsIgnoreCase(transfer.getPaymentMethod())) {
			this.getBankTransaction();
			bankTransaction.setTransfer(transfer);
			model.getTransactionStorage().setBankTransaction(bankTransaction);
		} else if ("CASH".equalsIgnoreCase(transfer.getPaymentMethod())) {
			this.getCashTransaction();
			cashTransaction.setTransfer(transfer);
			model.getTransactionStorage().setCashTransaction(cashTransaction);
		} else if ("MOBILE_MONEY".equalsIgnoreCase(transfer.getPaymentMethod())) {
			this.getMobileTransaction();
			mobileTransaction.setTransfer(transfer);
			model.getTransactionStorage().setMobileTransaction(mobileTransaction);
		}
	}

	/**
	 * buildCashFields names its pickup location selector bank, so this same name finds it;
	 * getMobileField relies on the same naming in buildMobileFields.
	 */
	private DynamicField getCashField() {
		return DynamicFieldUtils.findFieldByName("bank", cashFields);
	}

	private DynamicField getMobileField() {
		return DynamicFieldUtils.findFieldByName("bank", mobileFields);
	}

	public void setPickupLocation(PickupLocation value) {
		this.pickupLocation = value;
		model.getTransactionStorage().setSelectedPickupLocation(value);
	}

	/**
	 * A null or empty list still replaces the cached value but is not saved to storage.
	 */
	public void setBranches(ArrayList<PojoNameValue> value, boolean... notifyChanges) {
		this.branches = value;
		if (value != null && !value.isEmpty()) {
			model.getTransactionStorage().setReceivingStateList(value);
		}
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1032);
		}
	}

	@Override
	public ArrayList<DynamicField> getFields() {
		return null;
	}

	@Override
	public void setFields(ArrayList<DynamicField> value, boolean... notifyChanges) {
	}

	/**
	 * Saves the tab, then rewrites the payment method of the transfer held in the slot for this
	 * id, using DynamicFieldUtils.getPaymentMethodForId; nothing changes if that slot has no
	 * transfer or the id matches no method.
	 */
	public void setReceivingMethod(int receivingMethod) {
		this.receivingMethod = receivingMethod;
		model.getTransactionStorage().setReceivingMethodTab(receivingMethod);
		TransactionWithLimits trans = getTransaction();
		if (trans != null && trans.getTransfer() != null) {
			trans.getTransfer().setPaymentMethod(DynamicFieldUtils.getPaymentMethodForId(receivingMethod));
		}
	}

	/**
	 * Only a non-null value with a transfer is accepted; otherwise just a debug line is logged and
	 * nothing, not even transferUpdated, changes. The payment method picks the slot, and if a
	 * matching selection is held it is re-saved and its event sent whether or not the flag is set.
	 * A transfer with zero failures is also copied onto the stored home page.
	 */
	public void setTransaction(boolean transferUpdated, TransactionWithLimits value, boolean... notifyChanges) {
		if (value != null && value.getTransfer() != null) {
			TransactionStorage storage = model.getTransactionStorage();
			String payment = value.getTransfer().getPaymentMethod();
			if ("BANK_TRANSFER".equalsIgnoreCase(payment)) {
				this.bankTransaction = value;
				storage.setBankTransaction(value);
				if (toBank != null) {
					storage.setSelectedBank(toBank);
					notifyObservers(1008);
				}
			} else if ("CASH".equalsIgnoreCase(payment)) {
				this.cashTransaction = value;
				storage.setCashTransaction(value);
				if (pickupLocation != null) {
					storage.setSelectedPickupLocation(pickupLocation);
					notifyObservers(1009);
				}
			} else if ("MOBILE_MONEY".equalsIgnoreCase(payment)) {
				this.mobileTransaction = value;
				storage.setMobileTransaction(value);
				if (mobileMoney != null) {
					storage.setSelectedMobileMoney(mobileMoney);
					notifyObservers(1031);
				}
			}
			// Recorded even when the payment method matched none of the three slots.
			this.transferUpdated = transferUpdated;
			if (value.getTransfer() != null && value.getTransfer().getFailureCount() == 0) {
				storage.getHomePage().setTransfer(value.getTransfer());
			}
			if (notifyChanges.length > 0 && notifyChanges[0]) {
				notifyObservers(1006);
			}
		} else {
			DebugLog.log("setTransfer, transaction null");
		}
	}

	/**
	 * Replaces the field at selectedPosition in the current method's list in place; that list must
	 * exist and the index must be within it, or the set call throws.
	 */
	public void setFieldAt(DynamicField pinCode, int selectedPosition) {
		this.selectedFieldIndex = selectedPosition;
		ArrayList<DynamicField> fields = getFields(getReceivingMethod());
		fields.set(selectedPosition, pinCode);
		notifyObservers(1028);
	}

	public ArrayList<String> getStates() {
		return states;
	}

	public ArrayList<PickupLocation> getPickupLocations() {
		if (pickupLocations == null) {
			this.pickupLocations = model.getTransactionStorage().getPickupLocations();
		}
		return pickupLocations;
	}


	/**
	 * Returns the first location whose name equals the argument ignoring case, or null; the
	 * argument must be non-null whenever locations exist.
	 */
	public PickupLocation findPickupLocation(String findPickupLocation) {
		PickupLocation location = null;
		ArrayList<PickupLocation> pLocations = getPickupLocations();
		if (pLocations != null) {
			for (PickupLocation pLoc : pLocations) {
				if (findPickupLocation.equalsIgnoreCase(pLoc.getName())) {
					location = pLoc;
					break;
				}
			}
		}
		return location;
	}

	/**
	 * Determines an appropriate branch field name.
	 *
	 * @return Either "branch", "state", or possibly null if there are no branches,
	 * and no need to ask for location.
	 */
	public String getSubLocationType() {
		// Branches of the selected bank take priority: a non-empty bankBranches list gives branch,
		// otherwise a non-empty branch list, loaded from storage if needed, gives state.
		return isBankBranchesEmpty() ? isBranchListEmpty() ? null : "state" : "branch";
	}

	public Bank getToBank() {
		// Falls back to the bank on the home page transfer when neither cache nor storage has one;
		// that fallback is cached here but not saved to storage.
		if (toBank == null) this.toBank = model.getTransactionStorage().getSelectedBank();
		if (toBank == null && this.getHomePage() != null && this.getHomePage().getTransfer() != null) {
			toBank = this.getHomePage().getTransfer().getToBank();
		}
		return toBank;
	}

	public BankBranch getBankBranch() {
		if (bankBranch == null) this.bankBranch = model.getTransactionStorage().getSelectedBankBranch();
		return bankBranch;
	}

	public MobileMoney getMobileMoney() {
		if (mobileMoney == null) this.mobileMoney = model.getTransactionStorage().getSelectedMobileMoney();
		return mobileMoney;
	}

	public PickupLocation getPickupLocation() {
		// Same fallback order as getToBank, ending with the transfer's cash dispenser.
		if (this.pickupLocation == null) this.pickupLocation = model.getTransactionStorage().getSelectedPickupLocation();
		if (pickupLocation == null && this.getHomePage() != null && this.getHomePage().getTransfer() != null) {
			pickupLocation = this.getHomePage().getTransfer().getToCashDispenser();
		}
		return pickupLocation;
	}

	public ArrayList<PojoNameValue> getBranches() {
		if (this.branches == null) this.branches = model.getTransactionStorage().getReceivingStateList();
		return branches;
	}

	public int getReceivingMethod() {
		// Reloads from storage on every call while the field is still -1.
		if (receivingMethod == -1) receivingMethod = model.getTransactionStorage().getReceivingMethodTab();
		return receivingMethod;
	}

	public TransactionWithLimits getTransaction() {
		// Unknown or unset ids give null, so callers such as getTransfer must handle it.
		switch (this.getReceivingMethod()) {
			case R.id.receiving_method_bank:
				return this.getBankTransaction();
			case R.id.receiving_method_cash:
				return this.getCashTransaction();
			case R.id.receiving_method_mobile:
				return this.getMobileTransaction();
			default:
				return null;
		}
	}

	public Transfer getTransfer() {
		TransactionWithLimits transfer = getTransaction();
		return transfer != null ? transfer.getTransfer() : null;
	}

	public int getSelectedFieldIndex() {
		return selectedFieldIndex;
	}

	public boolean isFieldsEmpty(int fieldsType) {
		ArrayList<DynamicField> fields = getFields(fieldsType);
		return (fields == null || fields.isEmpty());
	}

	/**
	 * This will reset the transferUpdated field to false
	 *
	 * @return whether the transfer has recently been updated
	 */
	public boolean consumeTransferUpdated() {
		// Read-and-clear: a second call right after returns false unless a setter has set the flag
		// again.
		boolean b = transferUpdated;
		transferUpdated = false;
		return b;
	}

	/**
	 * Validate "phone" and "phone2" against each other, then based on the result, alert the views
	 * of the updates
	 * @return whether both phone numbers are filled in and match
	 */
	public boolean validateMobileMoney() {
		// Relies on position, not name: the first two fields of the mobile list are taken as the
		// number and its confirmation, the order buildMobileFields uses. Blank checks run on both
		// so each shows its own error; the mismatch check runs only when both are filled, and
		// compares ignoring case. For 555 and 556 both fields get the mismatch error and observers
		// get 1021. On success the number is copied to the selected provider if one is held, and
		// no event is sent.
		ArrayList<DynamicField> fields = ReceivingPresenter.this.getFields(R.id.receiving_method_mobile);
		if (fields == null || fields.size() < 2) return false;
		DynamicField df1 = fields.get(0);
		DynamicField df2 = fields.get(1);

		String value1 = df1.getValue();
		String value2 = df2.getValue();
		boolean ok = true;
		if (AppUtils.isBlank(value1)) {
			String error = NobelAppApplication.getInstance().getString(R.string.mobile_money_empty_field);
			df1.setMode(FloatLabelTextView.MODE.INVALID);
			df1.setErrorMsg(error);
			ok = false;
		}
		if (AppUtils.isBlank(value2)) {
			String error = NobelAppApplication.getInstance().getString(R.string.mobile_money_empty_field);
			df2.setMode(FloatLabelTextView.MODE.INVALID);
			df2.setErrorMsg(error);
			ok = false;
		}
		if (ok && !value1.equalsIgnoreCase(value2)) {
			String error = NobelAppApplication.getInstance().getString(R.string.mobile_money_mismatch);
			df1.setMode(FloatLabelTextView.MODE.INVALID);
			df2.setMode(FloatLabelTextView.MODE.INVALID);
			df1.setErrorMsg(error);
			df2.setErrorMsg(error);
			ok = false;
		}
		if (ok) {
			if (mobileMoney != null) {
				mobileMoney.setPhoneNumber(value1);
			}
		} else {
			notifyValidationChanged();
		}
		return ok;
	}

	/**
	 * Scours the banks and loops for a name match, ignoring case.
	 * @return null if absent
	 */
	public Bank findBank(String bankName) {
		// Blank names give null without loading the list; otherwise the first case-insensitive
		// name match from getBanks is returned.
		if (AppUtils.isBlank(bankName)) return null;
		ArrayList<Bank> banks = getBanks();
		if (banks != null) {
			for (Bank bank : banks) {
				if (bankName.equalsIgnoreCase(bank.getName())) {
					return bank;
				}
			}
		}
		return null;
	}

	public void notifyValidationChanged() {
		notifyObservers(1021);
	}

	public ArrayList<Bank> getBanks() {
		if (banks == null) this.banks = model.getTransactionStorage().getBanksList();
		return banks;
	}

	/**
	 * Create a list of fields applied to the list "bankFields"
	 */
	public ArrayList<DynamicField> buildBankFields(Bank bank) {
		// Field order is bank, then branch and branchCode when the bank requires a branch, then
		// accountType when the bank has any, then accountNumber. With a null bank only bank and
		// accountNumber are built, with no value and no length pattern.
		String bankName = null;
		String accountNumberPattern = null;
		ArrayList<PojoNameValue> accountTypeOptions = null;
		if (bank != null) {
			bankName = AppUtils.nullToEmpty(bank.getName());
			accountNumberPattern = toAccountPattern(bank.getAccountNumberLength());
			accountTypeOptions = buildAccountTypes(bank);
		}

		// Read before the list is replaced on the next line, so the new selector keeps the options
		// of the previous one.
		ArrayList<PojoNameValue> bOptions = getBankOptions();
		this.bankFields = new ArrayList<>();
		this.bankFields.add(
			  new DynamicField.Builder()
					.setLabelRes(R.string.financial_recipient_bank)
					.setName("bank")
					.setPlaceholderRes(R.string.receivers_bank)
					.setAppType(20)
					.setValue(bankName)
					.setValidation(new Validation.Builder()
						  .setMinLength(2)
						  .setMaxLength(255)
						  .setRequired(true)
						  .build())
					.setOptions(bOptions)
					.build()
		);

		if (bank != null && bank.isBranchRequired()) {
			// Falls back to the default branches only when the branch list is null, not when it is
			// empty.
			ArrayList<PojoNameValue> options = getBranches();
			if (options == null) {
				options = getDefaultBranches();
			}
			bankFields.add(
				  new DynamicField.Builder()
						.setLabelRes(R.string.branch)
						.setName("branch")
						.setPlaceholderRes(R.string.select_branch)
						.setAppType(20)
						.setValidation(new Validation.Builder()
							  .setMinLength(2)
							  .setMaxLength(255)
							  .setRequired(true)
							  .build())
						.setOptions(options)
						.build()
			);
			bankFields.add(
				  new DynamicField.Builder()
						.setLabelRes(R.string.branch_code)
						.setName("branchCode")
						.setPlaceholderRes(R.string.branch_code)
						.setAppType(0)
						.setEnabled(false)
						.setValidation(new Validation.Builder()
							  .setMinLength(2)
							  .setMaxLength(255)
							  .setRequired(true)
							  .build())
						.build()
			);
		}

		if (accountTypeOptions != null && !accountTypeOptions.isEmpty()) {
			bankFields.add(
				  new DynamicField.Builder()
						.setLabelRes(R.string.account_type_bank)
						.setName("accountType")
						.setPlaceholderRes(R.string.account_type_recipient)
						.setAppType(20)
						.setValidation(new Validation.Builder()
							  .setMinLength(2)
							  .setMaxLength(255)
							  .setRequired(true)
							  .build())
						.setOptions(accountTypeOptions)
						.build()
			);
		}
		// accountNumberPattern is null when the bank is null or gives no length description.
		Validation accountNumberRequired = new Validation.Builder()
			  .setMinLength(2)
			  .setMaxLength(255)
			  .setPattern(accountNumberPattern)
			  .setRequired(true)
			  .build();
		bankFields.add(
			  new DynamicField.Builder()
					.setLabelRes(R.string.account_number)
					.setName("accountNumber")
					.setPlaceholderRes(R.string.account_number_recipient)
					.setAppType(0)
					.setValidation(accountNumberRequired)
					.build()
		);
		// The built list is also saved to storage; getFields later returns this cached list rather
		// than reloading.
		model.getTransactionStorage().setBankDynamicFields(bankFields);
		return bankFields;
	}

	public ArrayList<DynamicField> buildCashFields(PickupLocation pickupLocation) {
		String pickupLocationValue = null;
		if (pickupLocation != null) {
			pickupLocationValue = AppUtils.nullToEmpty(pickupLocation.getName());
		}

		// Liberia as destination adds two label entries, one before and one after the pickup
		// selector, so the selector sits at index 1 or 2; getCashField looks it up by name, so
		// this shift does not affect it.
		boolean isLiberia = isSelectedCountry("LIBERIA");
		ArrayList<PojoNameValue> cOptions = getCashOptions();
		cashFields = new ArrayList<>();
		// Entries of app type -16 get a label and no name or options.
		cashFields.add(new DynamicField.Builder()
			  .setLabelRes(R.string.at_the_end)
			  .setAppType(-16)
			  .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).build()).build());

		if (isLiberia) cashFields.add(new DynamicField.Builder()
			  .setLabelRes(R.string.is_liberia_text_1)
			  .setAppType(-16)
			  .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).build()).build());

		cashFields.add(new DynamicField.Builder()
			  .setLabelRes(R.string.pickup_location)
			  .setName("bank")
			  .setPlaceholderRes(R.string.location)
			  .setAppType(20)
			  .setValue(pickupLocationValue)
			  .setOptions(cOptions)
			  .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build())
			  .build());

		if (isLiberia) cashFields.add(new DynamicField.Builder()
			  .setLabelRes(R.string.is_liberia_text_2)
			  .setAppType(-16)
			  .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).build()).build());

		model.getTransactionStorage().setCashDynamicFields(cashFields);
		return cashFields;
	}

	/**
	 * Both phone entries start with the provider's saved number, or null when no provider is
	 * given, so a prefilled pair passes the match check.
	 */
	public ArrayList<DynamicField> buildMobileFields(MobileMoney toMobileMoney) {
		String accountType = null;
		String phoneNumber = null;
		if (toMobileMoney != null) {
			accountType = AppUtils.nullToEmpty(toMobileMoney.getName());
			phoneNumber = AppUtils.nullToEmpty(toMobileMoney.getPhoneNumber());
		}

		String mobileMoneyEmptyField = NobelAppApplication.getInstance().getString(R.string.mobile_money_empty_field);
		ArrayList<PojoNameValue> mOptions = getMobileOptions();
		mobileFields = new ArrayList<>();
		// The order phone, then phone2, is required by validateMobileMoney, which reads indices 0
		// and 1.
		mobileFields.add(new DynamicField.Builder()
			  .setLabelRes(R.string.phone_number)
			  .setPlaceholderRes(R.string.phone_number)
			  .setError(mobileMoneyEmptyField)
			  .setName("phone")
			  .setAppType(8)
			  .setValue(phoneNumber)
			  .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build())
			  .build());

		mobileFields.add(new DynamicField.Builder()
			  .setLabelRes(R.string.confirm_phone_number)
			  .setPlaceholderRes(R.string.confirm_phone_number)
			  .setError(mobileMoneyEmptyField)
			  .setName("phone2")
			  .setAppType(3)
			  .setValue(phoneNumber)
			  .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build())
			  .build());

		// Named bank so getMobileField and getSelectedId can find the chosen provider.
		mobileFields.add(new DynamicField.Builder()
			  .setLabelRes(R.string.select_provider)
			  .setPlaceholderRes(R.string.select_provider)
			  .setName("bank")
			  .setAppType(20)
			  .setOptions(mOptions)
			  .setValue(accountType)
			  .setValidation(new Validation.Builder().setMinLength(2).setMaxLength(255).setRequired(true).build())
			  .build());
		model.getTransactionStorage().setMobileDynamicFields(mobileFields);
		return mobileFields;
	}

	public ArrayList<BankBranch> getBankBranches() {
		return bankBranches;
	}

	public void setBanks(ArrayList<Bank> value, boolean... notifyChanges) {
		this.banks = value;
		// A null value clears the cache so getBanks reloads from storage; an empty one is cached
		// but not saved.
		if (value != null && !value.isEmpty()) {
			model.getTransactionStorage().setBanksList(value);
		}
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1003);
		}
	}

	public ArrayList<PojoNameValue> getDefaultBranches() {
		return defaultBranches;
	}

	public void setBankBranches(ArrayList<BankBranch> bankBranches) {
		this.bankBranches = bankBranches;
	}

	public int getCount() {
		return count;
	}

	public void setDefaultBranches(ArrayList<PojoNameValue> defaultBranches, boolean... notifyChanges) {
		this.defaultBranches = defaultBranches;
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1033);
		}
	}

	public void setCount(int count, boolean... notifyChanges) {
		this.count = count;
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			// Sends 1007, the same code ReceiverListModel's setPosition uses.
			notifyObservers(1007);
		}
	}

	/**
	 * Loads, if not loaded yet, and returns the set of dynamic fields for the given
	 * receiving method.
	 *
	 * @param fieldsType what dynamic fields list to return
	 *                   (R.id.receiving_method_bank, _cash, _mobile)
	 * @return null or set of DynamicFields
	 */
	public ArrayList<DynamicField> getFields(int fieldsType) {
		// Never forces a reload, so a list built by a build*Fields method stays in use until
		// loadFields is called with force.
		return this.loadFields(fieldsType, false);
	}

	/**
	 * A null home page keeps the stored one; whichever is held then has its transfer copied into
	 * the matching transaction slot through applyTransfer before observers hear 1005.
	 */
	public void setHomePage(boolean transferUpdated, HomePage homePage, boolean... notifyChanges) {
		this.transferUpdated = transferUpdated;
		this.homePage = homePage;
		if (homePage != null) {
			model.getTransactionStorage().setHomePage(homePage);
		}
		if (this.homePage == null) this.homePage = model.getTransactionStorage().getHomePage();
		if (this.homePage != null && this.homePage.getTransfer() != null) {
			applyTransfer(this.homePage.getTransfer());
		}
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1005);
		}
	}

	/**
	 * force replaces even a list made by buildBankFields, buildCashFields or buildMobileFields
	 * with what the host returns; unknown ids give null and load nothing.
	 */
	public ArrayList<DynamicField> loadFields(int fieldsType, boolean force) {
		switch (fieldsType) {
			case R.id.receiving_method_bank:
				if (bankFields == null || force) {
					this.bankFields = model.getDynamicFields(1000004, R.id.receiving_method_bank);
				}
				return bankFields;
			case R.id.receiving_method_cash:
				if (cashFields == null || force) {
					this.cashFields = model.getDynamicFields(1000004, R.id.receiving_method_cash);
				}
				return cashFields;
			case R.id.receiving_method_mobile:
				if (mobileFields == null || force) {
					this.mobileFields = model.getDynamicFields(1000004, R.id.receiving_method_mobile);
				}
				return mobileFields;
			default:
				return null;
		}
	}

	public HomePage getHomePage() {
		if (homePage == null) this.homePage = model.getTransactionStorage().getHomePage();
		return homePage;
	}

	public void setMobileMoneys(ArrayList<MobileMoney> value, boolean... notifyChanges) {
		this.mobileMoneys = value;
		if (value != null && !value.isEmpty()) {
			model.getTransactionStorage().setMobileMoneyList(value);
		}
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1030);
		}
	}

	public void setStates(ArrayList<String> value, boolean... notifyChanges) {
		// A null list is ignored, yet 1002 is still sent when the flag is set.
		if (value != null) this.states = value;
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1002);
		}
	}

	/**
	 * Returns the id of the bank, pickup location or mobile money provider selected
	 * in the fields of the given receiving method.
	 *
	 * @param receivingMethod receiving_method int.
	 * @return the id, or -1 if no match is found.
	 */
	public long getSelectedId(int receivingMethod) {
		// Reads the selector field of the given method, looks its value up by name and returns the
		// id. If the bank field holds a name that matches, ignoring case, a bank with id 42, the
		// result is 42; a blank value, a missing field or no match falls through to -1.
		switch (receivingMethod) {
			case R.id.receiving_method_bank:
				DynamicField bankField = getBankField();
				if (bankField != null) {
					String bank = bankField.getValue();
					if (!AppUtils.isBlank(bank)) {
						// Bank is used through its BillingProfile type here, which supplies getId.
						BillingProfile findBank = findBank(bank);
						if (findBank != null) {
							return findBank.getId();
						}
					}
				}
				break;
			case R.id.receiving_method_cash:
				DynamicField cashField = getCashField();
				if (cashField != null) {
					String location = cashField.getValue();
					if (!AppUtils.isBlank(location)) {
						PickupLocation findLocation = findPickupLocation(location);
						if (findLocation != null) {
							return findLocation.getId();
						}
					}
				}
				break;
			case R.id.receiving_method_mobile:
				DynamicField mobileField = getMobileField();
				if (mobileField != null) {
					String provider = mobileField.getValue();
					if (!AppUtils.isBlank(provider)) {
						MobileMoney findProvider = findMobileMoney(provider);
						if (findProvider != null) {
							return findProvider.getId();
						}
					}
				}
				break;
		}
		return -1;
	}

	public void setPickupLocations(ArrayList<PickupLocation> value, boolean... notifyObserver) {
		this.pickupLocations = value;
		if (value != null && !value.isEmpty()) {
			model.getTransactionStorage().setPickupLocations(value);
		}
		if (notifyObserver.length > 0 && notifyObserver[0]) {
			notifyObservers(1004);
		}
	}

	/**
	 * First provider whose name equals the argument ignoring case, or null; the argument must be
	 * non-null when providers exist.
	 */
	public MobileMoney findMobileMoney(String findMobileMoneys) {
		MobileMoney mMoney = null;
		ArrayList<MobileMoney> mMoneys = getMobileMoneys();
		if (mMoneys != null) {
			for (MobileMoney pLoc : mMoneys) {
				if (findMobileMoneys.equalsIgnoreCase(pLoc.getName())) {
					mMoney = pLoc;
					break;
				}
			}
		}
		return mMoney;
	}

	/**
	 * Saves the selection without notifying; setTransaction later re-saves it and sends 1008 for a
	 * bank transfer.
	 */
	public void setToBankValue(Bank bankValue) {
		this.toBank = bankValue;
		model.getTransactionStorage().setSelectedBank(bankValue);
	}

	public void setBankBranch(BankBranch bankBranch, boolean... notifyChanges) {
		this.bankBranch = bankBranch;
		model.getTransactionStorage().setSelectedBankBranch(bankBranch);
		if (notifyChanges.length > 0 && notifyChanges[0]) {
			notifyObservers(1034);
		}
	}

	public ArrayList<MobileMoney> getMobileMoneys() {
		if (mobileMoneys == null) this.mobileMoneys = model.getTransactionStorage().getMobileMoneyList();
		return mobileMoneys;
	}

	/**
	 * Also the object validateMobileMoney writes the confirmed number into.
	 */
	public void setMobileMoney(MobileMoney mobileMoneyValue) {
		this.mobileMoney = mobileMoneyValue;
		model.getTransactionStorage().setSelectedMobileMoney(mobileMoneyValue);
	}
}
