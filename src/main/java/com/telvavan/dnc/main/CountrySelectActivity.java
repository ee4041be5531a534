/*
 * Builds one Country per entry of the name and code arrays and shows them in order. A tap returns
 * the country through the result Intent. The overridden finish makes sure a result is set
 * whichever way the screen closes. bSelected tells the two exits apart.
 */
package com.telvavan.dnc.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.Consts;
import com.telvavan.dnc.entity.Country;
import com.telvavan.dnc.uc.ApplicationTopBar;
import com.telvavan.dnc.uc.BaseActivity;
import com.telvavan.dnc.uc.CountryAdapter;

import java.util.ArrayList;

/**
 * Country picker. A tap returns the country's name and "+code"; leaving without one returns the
 * name and code the screen was started with.
 */
public class CountrySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Holds the rows in the same order as the list view, so a tapped position indexes it directly.
	 */
	private ArrayList<Country> countries;
	/**
	 * Set only by a row tap; finish reads it to decide whether the result still needs setting.
	 */
	private boolean bSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_select);
		ApplicationTopBar topBar = (ApplicationTopBar) findViewById(R.id.top_bar_application);
		topBar.setTitle(getResources().getString(R.string.CountryKey));

		// The name and code arrays are parallel and sorted by name.
		String arrCountryList[] = getResources().getStringArray(R.array.country_name_array);
		String arrCountryCode[] = getResources().getStringArray(R.array.country_code_array);
		countries = new ArrayList<Country>();
		for (int i = 0; i < arrCountryList.length; i++) {
			countries.add(new Country(arrCountryList[i], arrCountryCode[i]));
		}

		ListView listCountry = (ListView) findViewById(R.id.listViewCountry);
		listCountry.setAdapter(new CountryAdapter(this, countries));
		listCountry.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each code is kept without its plus sign and gains one here, so a stored "65" is returned
		// as "+65".
		Country country = countries.get(position);
		Intent data = new Intent();
		data.putExtra(Consts.COUNTRY_NAME, country.getCountryName());
		data.putExtra(Consts.COUNTRY_CODE, "+" + country.getCountryCode());
		setResult(RESULT_OK, data);
		// Set before finish, so the override keeps the RESULT_OK data instead of replacing it.
		bSelected = true;
		finish();
	}

	@Override
	public void finish() {
		// SignUpActivity reads the result data whatever way this screen ends.
		if (!bSelected) {
			// Copies every extra the screen was started with, so the caller gets back the name and
			// code it passed in.
			setResult(RESULT_CANCELED, new Intent().putExtras(getIntent()));
		}
		super.finish();
	}
}
