/*
 * Holds the keys used to store values in Share. Each stored item has one string value, and every
 * alias is defined from that value, so code that writes under one name and reads under another
 * still reaches the same entry.
 */
package com.torleren.eksp.constant;

/**
 * Share 中保存的各项的键：同一项只有一个键，不同的名字指向同一个值
 */
public class ShareKeys {
	/** 当前登录的用户 (UserInfo) */
	public static final String USER_INFO = "userInfo";
	/**
	 * All the names from here to CURRENT_USER resolve to "userInfo".
	 */
	public static final String userKey = USER_INFO;
	public static final String userInfo = USER_INFO;
	public static final String USER_INFO_KEY = USER_INFO;
	public static final String USER_KEY = USER_INFO;
	public static final String LOGIN_KEY = USER_INFO;
	public static final String LOGIN_DATA = USER_INFO;
	public static final String CURRENT_USER = USER_INFO;

	/** 绑定的药盒 (MedBoxInfo_Entity) */
	public static final String MED_BOX_INFO = "medBoxInfo";
	/**
	 * These aliases of MED_BOX_INFO all refer to the same entry.
	 */
	public static final String medBoxKey = MED_BOX_INFO;
	public static final String medBoxSaveKey = MED_BOX_INFO;
	public static final String MEDBOX_INFO = MED_BOX_INFO;
	public static final String MED_BOX_CACHE = MED_BOX_INFO;

	/** 发送验证码的手机号、验证码和有效期 */
	public static final String VERIFY_TEL = "verifyTel";
	public static final String VERIFY_CODE = "verifyCode";
	public static final String VERIFY_DATE = "verifyDate";
	/**
	 * These short names alias the three verification keys above and do not create new entries.
	 */
	public static final String TEL = VERIFY_TEL;
	public static final String CODE = VERIFY_CODE;
	public static final String CODE_DATE = VERIFY_DATE;

	/** 个人资料已完善 */
	public static final String INFO_COMPLETED = "infoCompleted";
	public static final String USER_FINISHED_KEY = INFO_COMPLETED;
	public static final String PROFILE_COMPLETE = INFO_COMPLETED;

	/** 药盒的声音、震动、防丢开关 */
	public static final String BOX_SOUND = "boxSound";
	public static final String BOX_SHOCK = "boxShock";
	public static final String BOX_LOST = "boxLost";
	public static final String SOUND_ENABLED = BOX_SOUND;
	public static final String SHOCK_ENABLED = BOX_SHOCK;
	public static final String LOST_ENABLED = BOX_LOST;

	/** 搜索历史 */
	public static final String SEARCH_HISTORY = "doctorSearchHistory";
	/**
	 * This key is separate from the doctor search history, so the two lists are stored
	 * independently.
	 */
	public static final String KNOWLEDGE_SEARCH_HISTORY = "knowledgeSearchHistory";

	/** 引导页是否显示 */
	public static final String SHOW_MAIN_GUIDE = "showMainGuide";
	/**
	 * There are three independent flags, each stored under its own key.
	 */
	public static final String SHOW_PLAN_GUIDE = "showPlanGuide";
	public static final String FIRST_GUIDE = "firstGuide";

	/** 待写入药盒的用药计划 */
	public static final String PLAN_CACHE = "planCache";
	/**
	 * PENDING_SYNC and PLAN_CACHE refer to the same entry.
	 */
	public static final String PENDING_SYNC = PLAN_CACHE;
}
