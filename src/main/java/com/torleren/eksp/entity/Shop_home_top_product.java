/*
 * Product card with getters only, filled by Gson; identity rests on id, so the same product on two
 * pages counts once in a set.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 商城商品，Gson 从接口的 info 读出；同 id 即同一商品（分页去重）
 */
@SuppressWarnings("serial")
public class Shop_home_top_product implements Serializable {
	private String id;
	private String productname;
	private String saleprice;
	private String marketprice;
	private String productpic;
	private String spec;
	private String factory;
	private String zhunzi;

	public String getId() {
		return id;
	}

	public String getProductname() {
		return productname;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public String getProductpic() {
		return productpic;
	}

	public String getSpec() {
		return spec;
	}

	public String getFactory() {
		return factory;
	}

	public String getZhunzi() {
		return zhunzi;
	}

	/**
	 * Compares only id, so price or name changes between pages do not make two copies unequal; two
	 * null ids are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Shop_home_top_product)) {
			return false;
		}
		Shop_home_top_product other = (Shop_home_top_product) o;
		return Objects.equals(id, other.id);
	}

	/**
	 * Uses id alone to agree with equals, so HashSet and HashMap treat repeats as one entry.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
