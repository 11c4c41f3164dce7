/*
 * Cart line with server fields read by Gson plus a local selection flag; only productnum and
 * isCheck can change after loading.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

/**
 * 购物车中的一项，Gson 从 shop_cart_list 的 info 读出；isCheck 只在本地（是否选中结算）
 */
@SuppressWarnings("serial")
public class Shopping_Cart_Entity implements Serializable {
	private String id;
	private String productpic;
	private String productname;
	private String saleprice;
	private String productnum;
	/**
	 * A primitive boolean, so it starts false until setIsCheck is called.
	 */
	private boolean isCheck;

	public String getId() {
		return id;
	}

	public String getProductpic() {
		return productpic;
	}

	public String getProductname() {
		return productname;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public String getProductnum() {
		return productnum;
	}

	/**
	 * Kept as text, so a quantity change means writing the new number as a string, such as "3".
	 */
	public void setProductnum(String productnum) {
		this.productnum = productnum;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
