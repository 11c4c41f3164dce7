/*
 * Order read by Gson with getters only; amounts stay text, and goods come as a nested list of
 * OrderGoodsBean.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单，Gson 从订单列表的 info 读出；商品在 order_goods 数组中
 */
@SuppressWarnings("serial")
public class Order_Info_Entity implements Serializable {
	private String id;
	private String order_no;
	private String order_amount;
	/**
	 * The field name must stay order_goods to match the JSON key, even though the getter is
	 * getOrderGoods; the list is null if the key is missing.
	 */
	private List<OrderGoodsBean> order_goods;

	public String getId() {
		return id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public List<OrderGoodsBean> getOrderGoods() {
		return order_goods;
	}

	/**
	 * 订单中的一件商品
	 */
	@SuppressWarnings("serial")
	public static class OrderGoodsBean implements Serializable {
		/**
		 * Quantity and price are strings, so any total needs parsing before summing.
		 */
		private String goods_title;
		private String quantity;
		private String productpic;
		private String real_price;

		public String getGoods_title() {
			return goods_title;
		}

		public String getQuantity() {
			return quantity;
		}

		public String getProductpic() {
			return productpic;
		}

		public String getReal_price() {
			return real_price;
		}
	}
}
