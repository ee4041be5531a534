/*
 * Immutable pair of a country's display name and calling code, built once per row from the
 * resource arrays.
 */
package com.telvavan.dnc.entity;

/**
 * One row of the country picker: its name and its calling code without the plus sign.
 */
public class Country {
	private String countryName;
	private String countryCode;

	public Country(String name, String code) {
		countryName = name;
		countryCode = code;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
