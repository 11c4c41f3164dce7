package com.torleren.eksp.activity.main;

/**
 * 使用说明：首页和“我”页面打开的药盒操作说明，即 LiucActivity 显示的流程图
 */
public class OperationActivity extends LiucActivity {
}
