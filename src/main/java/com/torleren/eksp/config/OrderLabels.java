package com.torleren.eksp.config;

/**
 * 数据库版本和订单数角标
 */
public class OrderLabels {
	/** EkspOpenHelper 的数据库版本 */
	public static final int databaseVersion = 1;

	/** 待付款订单数的角标，COUNT_LABELS[n - 1] 为 n 个订单 */
	public static final String[] COUNT_LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "9+"};
}
