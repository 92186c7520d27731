/*
 * Lets the user view and change the stored electricity price and its unit. onCreate creates the
 * Preferences store, finds the input and five unit labels, and attaches a save listener to the
 * title's right button plus one listener per unit label. onResume reloads the saved price into the
 * input and highlights the label whose index matches the saved unit, so the screen shows stored
 * values every time it returns to the foreground.
 */
package com.pelralia.kangtai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;
import android.widget.TextView;

import com.pelralia.kangtai.prefs.Preferences;
import com.pelralia.unonu.R;

public class SetElectricityRateActivity extends TitleActivity {
	
	Preferences rateManager;
	EditText rateInput;
	/**
	 * Index 0 to 4 of the highlighted label, priceUnit1 to priceUnit5 in order; a saved value
	 * outside that range leaves every label gray.
	 */
	int selectedUnit;
	TextView priceUnit1;
	TextView priceUnit2;
	TextView priceUnit3;
	TextView priceUnit4;
	TextView priceUnit5;	
	
	/**
	 * Must run after findViews, since it attaches listeners to the labels found there.
	 */
	private void bindListeners(){
		//保存按钮
		setRightButton(R.drawable.comfirm_selector, new SaveElectricityRateClickListener(this));
		
		priceUnit1.setOnClickListener(new UsdPriceUnitListener(this));
		priceUnit2.setOnClickListener(new EurPriceUnitListener(this));
		priceUnit3.setOnClickListener(new GbpPriceUnitListener(this));
		priceUnit4.setOnClickListener(new CnyPriceUnitListener(this));
		priceUnit5.setOnClickListener(new JpyPriceUnitListener(this));
	}
	
	private void showSavedPrice(){
		// Puts the caret after the loaded price so typing appends to it; a price of 0.5 gives the
		// text "0.5" with the caret at 3.
		rateInput.setText(String.valueOf(rateManager.getPrice()));
		Editable text = rateInput.getText();
		Selection.setSelection(text, text.length());
		
		// Each label is set either blue or gray, so a highlight from an earlier resume cannot
		// linger on a different label.
		selectedUnit = rateManager.getPriceUnit();
		if(selectedUnit == 0){
			priceUnit1.setTextColor(getResources().getColor(R.color.shallow_blue));
		}else{
			priceUnit1.setTextColor(getResources().getColor(R.color.color_gray));
		}
		if(selectedUnit == 1){
			priceUnit2.setTextColor(getResources().getColor(R.color.shallow_blue));
		}else{
			priceUnit2.setTextColor(getResources().getColor(R.color.color_gray));
		}
		if(selectedUnit == 2){
			priceUnit3.setTextColor(getResources().getColor(R.color.shallow_blue));
		}else{
			priceUnit3.setTextColor(getResources().getColor(R.color.color_gray));
		}
		if(selectedUnit == 3){
			priceUnit4.setTextColor(getResources().getColor(R.color.shallow_blue));
		}else{
			priceUnit4.setTextColor(getResources().getColor(R.color.color_gray));
		}
		if(selectedUnit == 4){
			priceUnit5.setTextColor(getResources().getColor(R.color.shallow_blue));
		}else{
			priceUnit5.setTextColor(getResources().getColor(R.color.color_gray));
		}

	}
	
	private void findViews(){
		rateInput = (EditText) findViewById(R.id.edit);
		priceUnit1 = (TextView) findViewById(R.id.price_unit_1);
		priceUnit2 = (TextView) findViewById(R.id.price_unit_2);
		priceUnit3 = (TextView) findViewById(R.id.price_unit_3);
		priceUnit4 = (TextView) findViewById(R.id.price_unit_4);
		priceUnit5 = (TextView) findViewById(R.id.price_unit_5);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_electricity_rate_layout);
		// setContentView and setTitle reach TitleActivity's overrides, which depend on the title
		// layout that super.onCreate has already installed.
		setTitle(R.string.electricity_rate);
		showReturnButton();
		
		rateManager = new Preferences(this);
		findViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loaded here rather than in onCreate so the input and highlight refresh whenever the
		// screen resumes.
		showSavedPrice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
