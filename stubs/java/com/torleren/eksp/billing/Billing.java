// Stands in for the payment service that pays an order: it answers unpaid; only a test's own call sets it paid.
package com.torleren.eksp.billing;

public class Billing {
	private static boolean paid = false;

	/** 支付订单，返回是否已付款 */
	public static boolean pay(String orderNo, String amount) {
		return paid;
	}

	/** For a test only: how the next payments answer. */
	public static void setPaid(boolean answer) {
		paid = answer;
	}
}
