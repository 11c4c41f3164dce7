/*
 * Coupon record with getters only, so Gson fills its fields by reflection and each field name must
 * match its JSON key.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * 优惠券，Gson 从接口的 info 读出；同 id 即同一张（分页去重）
 */
@SuppressWarnings("serial")
public class Discount_Entity implements Serializable {
	private String id;
	private String headimg;
	private String title;
	private String ordernumber;
	private String sort_id;
	private String remarks;

	public String getId() {
		return id;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getTitle() {
		return title;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public String getSort_id() {
		return sort_id;
	}

	public String getRemarks() {
		return remarks;
	}

	/**
	 * Only id is compared: two coupons with id "7" but different titles are equal, and two with
	 * null id are equal too.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Discount_Entity)) {
			return false;
		}
		Discount_Entity other = (Discount_Entity) o;
		return Objects.equals(id, other.id);
	}

	/**
	 * Hashes id alone to agree with equals, so a set or contains check catches a coupon repeated
	 * on the next page.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
