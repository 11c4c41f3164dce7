// Stands in for the payment service that pays an order: it answers unpaid; only a test's own call sets it paid.
package com.torleren.eksp.billing;

public class Billing {
	private static boolean paid = false;

	/** 支付订单，返回是否已付款 */
	public static boolean pay(String orderNo, String amount) {
		boolean answer = paid;
		paid = false;
		return answer;
	}

	/** For a test only: how the next payment answers (the one after it answers unpaid again). */
	public static void setPaid(boolean answer) {
		paid = answer;
	}
}
