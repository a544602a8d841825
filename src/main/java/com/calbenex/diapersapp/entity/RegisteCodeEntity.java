/*
 * Holds a registration verification code with its record id and phone number. ParseRoot names
 * "entity" as the object key, and each field states its key through ParseField.
 */
package com.calbenex.diapersapp.entity;

import com.calbenex.lib.annotation.ParseField;
import com.calbenex.lib.annotation.ParseRoot;

/**
 * 注册验证码
 */
@ParseRoot(key="entity")
public class RegisteCodeEntity {
    @ParseField(key="id")
	private int id;
    @ParseField(key="phone")
	private String phone;
    @ParseField(key="validateCode")
	private String validateCode;

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	/**
	 * Builds a bracketed text form of all three fields, for logs.
	 */
	@Override
	public String toString() {
		return "RegisteCodeEntity [id=" + id + ", phone=" + phone
				+ ", validateCode=" + validateCode + "]";
	}
}
