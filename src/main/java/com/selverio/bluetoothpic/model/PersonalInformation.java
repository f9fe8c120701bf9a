/*
 * Serializable bean for identity-card data. Each field is a plain string with no validation or
 * formatting, so dates and the card number keep whatever text was set.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 二代身份证信息
 */
public class PersonalInformation implements Serializable {

	private String name;
	private String sex;
	private String nation;
	private String birthDate;
	private String address;
	/**
	 * The card number is kept as text, so leading zeros and a trailing X survive.
	 */
	private String card;
	private String issuingAuthority;
	/**
	 * The validity period is held as one string and is not split into start and end.
	 */
	private String termOfValidity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNation() {
		return nation;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getIssuingAuthority() {
		return issuingAuthority;
	}

	public void setIssuingAuthority(String issuingAuthority) {
		this.issuingAuthority = issuingAuthority;
	}

	public String getTermOfValidity() {
		return termOfValidity;
	}

	public void setTermOfValidity(String termOfValidity) {
		this.termOfValidity = termOfValidity;
	}


}
