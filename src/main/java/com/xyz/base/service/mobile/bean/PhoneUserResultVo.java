/*
 * Serializable result holding an account string with lists of set-top box records, phone user
 * records and product maps, reached only through plain getters and setters.
 */
package com.xyz.base.service.mobile.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PhoneUserResultVo implements Serializable{

	/**
	 * 账号
	 */
	private String userAccount;
	
	/**
	 * 机顶盒
	 */
	private List<ResultStbDo> stbList ;
	
	/**
	 * 手机
	 */
	private List<ResultPhoneDo> phoneUserList;
	
	/**
	 * 产品列表
	 */
	private List<Map> productList ;

	public List<ResultPhoneDo> getPhoneUserList() {
		return phoneUserList;
	}

	/**
	 * productList holds raw Map elements, so keys and values are untyped and callers must cast;
	 * every setter stores the given reference itself, without copying.
	 */
	public List<Map> getProductList() {
		return productList;
	}

	public List<ResultStbDo> getStbList() {
		return stbList;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setPhoneUserList(List<ResultPhoneDo> phoneUserList) {
		this.phoneUserList = phoneUserList;
	}

	public void setProductList(List<Map> productList) {
		this.productList = productList;
	}

	public void setStbList(List<ResultStbDo> stbList) {
		this.stbList = stbList;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

}
