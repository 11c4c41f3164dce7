/*
 * Product detail with getters only; prices are strings, so comparing saleprice with marketprice
 * needs parsing to numbers first.
 */
package com.torleren.eksp.entity;

/**
 * 商品详情，Gson 从 shop_product 的 info 读出；productpic 为逗号分隔的图片地址
 */
public class Shop_Product_Entity {
	private String productname;
	private String saleprice;
	private String marketprice;
	private String spec;
	private String zhunzi;
	private String factory;
	private String shortdesc;
	/**
	 * One string holding every image address; splitting on commas gives the list, so "a.jpg,b.jpg"
	 * yields two entries.
	 */
	private String productpic;

	public String getProductname() {
		return productname;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public String getSpec() {
		return spec;
	}

	public String getZhunzi() {
		return zhunzi;
	}

	public String getFactory() {
		return factory;
	}

	public String getShortdesc() {
		return shortdesc;
	}

	public String getProductpic() {
		return productpic;
	}
}
