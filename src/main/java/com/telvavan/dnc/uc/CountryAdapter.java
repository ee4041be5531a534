/*
 * Feeds a list of countries, each row showing the country name and, when present, its dialling
 * code prefixed with "+". A row gets a letter header from setSection when the upper-cased first
 * letter of its name differs from the previous row's; other rows hide the header, and no headers
 * are added under a Chinese locale. Because each row is compared only with the row before it,
 * headers group correctly only when the list is sorted by name. getPositionForSection finds the
 * first row whose initial matches a given character.
 */
package com.telvavan.dnc.uc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telvavan.dnc.R;
import com.telvavan.dnc.common.FontUtil;
import com.telvavan.dnc.common.Util;
import com.telvavan.dnc.entity.Country;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class CountryAdapter extends BaseAdapter implements SectionIndexer {

	private Context context;
	private ArrayList<Country> countryArray;

	private boolean isChinese = false;

	public CountryAdapter(Context _context, ArrayList<Country> arr) {
		this.context = _context;
		this.countryArray = arr;

		// The locale is read once here, so a locale change while this adapter exists does not
		// switch headers on or off.
		Locale currentLocale = this.context.getResources().getConfiguration().locale;

		isChinese = Util.isChineseLocale(currentLocale);
	}

	@Override
	public int getCount() {

		return countryArray.size();
	}

	@Override
	public Object getItem(int position) {

		return countryArray.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so setSection
		// always adds its TextView to an empty header.
		View view = ((Activity) this.context).getLayoutInflater().inflate(R.layout.listitem_country,null);

		LinearLayout lin = (LinearLayout) view.findViewById(R.id.section);

		Country country = countryArray.get(position);
		String label = country.getCountryName();
		String code = country.getCountryCode();

		// An empty country name makes charAt(0) throw StringIndexOutOfBoundsException.
		char firstChar = label.toUpperCase().charAt(0);

		if (position == 0) {
			if (!isChinese)
				setSection(lin, label);
		} else {

			String preLabel = countryArray.get(position - 1).getCountryName();
			char preFirstChar = preLabel.toUpperCase().charAt(0);

			// Example: "Chad" after "Canada" shares 'C' and hides its header; "Denmark" after
			// "Chad" gets a "D" header.
			if (firstChar != preFirstChar && !isChinese)
				setSection(lin, label);
			else
				lin.setVisibility(View.GONE);
		}

		TextView lblCountry = (TextView) view.findViewById(R.id.lbl_country_name);
		TextView lblCode = (TextView) view.findViewById(R.id.lbl_code);

		// set custom font property
		FontUtil.getInstance(this.context.getAssets()).setCustomFont(lblCountry);
		FontUtil.getInstance(this.context.getAssets()).setCustomFont(lblCode);

		lblCountry.setText(label);

		if (code != null)
			lblCode.setText("+" + code);

		return view;
	}

	private void setSection(LinearLayout header, String label) {

		TextView text = new TextView(this.context);
		
		// The header bar is an opaque grey, and its label shows the upper-cased first character of
		// the name at 20 sp.
		header.setBackgroundColor(Color.argb(255, 184, 174, 173));
		text.setTextColor(Color.WHITE);
		text.setText(label.substring(0, 1).toUpperCase());
		text.setTextSize(20);
		text.setPadding(5, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);

	}

	@Override
	public int getPositionForSection(int section) {
		// '#' always scrolls to the first row. Any other section is matched as a char code against
		// each name's upper-cased initial, so 68 finds the first name that begins with 'D'. With
		// no match the method returns -1.
		if (section == '#') // # is 35 in decimal.
			return 0;

		for (int i = 0; i < countryArray.size(); i++) {

			String l = countryArray.get(i).getCountryName();
			char firstChar = l.toUpperCase().charAt(0);

			if (firstChar == section)
				return i;
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int pos) {

		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
