/*
 * Edits one field of the cached user profile, picked by the integer "message" intent extra (4
 * nickname, 5 real name, 6 email, 7 address). onCreate reads that code and sets the header and
 * prompt, the submit button checks the input and posts the field name, new value and user id, and
 * responseHandler handles the reply. When "isok" is "1", the handler writes the text into the
 * cached UserInfo, saves it back and finishes with RESULT_OK. editType is the shared state that
 * keeps the title, request parameter and local update on the same field.
 */
package com.torleren.eksp.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.EmailValidator;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.listviewfilter.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoUpdateActivity extends BaseActivity
{
	private Context context;
	// log对象
	LogUtil logger = LogUtil.getInstance();
	private ImageView backButton;
	private TextView headTitle;
	private TextView promptText;
	private ClearEditText inputEdit;
	private Button submitButton;
	private Dialog loadingDialog;

	/**
	 * Field code from the intent: 4 to 7 each pick a field, and any other value, including the
	 * default 0, leaves title, prompt and "para" empty.
	 */
	private int editType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_userupdate);
		initViews();
		context = this;
		if (getIntent() != null)
		{
			// A missing extra yields 0, which matches no case below.
			editType = getIntent().getIntExtra("message", 0);
		}
		// Must run after initViews and after editType is read, because it uses both the views and
		// the code.
		showTitles();
	}

	private void initViews()
	{
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		headTitle = (TextView) findViewById(R.id.head_text);
		promptText = (TextView) findViewById(R.id.tv_title);
		inputEdit = (ClearEditText) findViewById(R.id.edittext_pwd);
		submitButton = (Button) findViewById(R.id.button_sumbit);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
	}

	private void showTitles()
	{
		backButton.setImageResource(R.drawable.eksp_go_back);
		String title = "";
		String promptword = "";
		// Same codes as in submit and handleMessage, e.g. 6 gives the email title here, "email" as
		// para, and setEmail on success.
		switch (editType)
		{
		case 4:
			title = "修改昵称";
			promptword = "请填入新的昵称";
			break;
		case 5:
			title = "修改真实姓名";
			promptword = "请填入新的真实姓名";
			break;
		case 6:
			title = "修改邮箱";
			promptword = "请填入新的邮箱";
			break;
		case 7:
			title = "修改地址";
			promptword = "请填入新的地址";
			break;

		default:
			break;
		}
		promptText.setText(promptword);
		headTitle.setText(title);
	}

	private void submit()
	{
		String value = inputEdit.getText().toString();
		// Only empty text is rejected; text of spaces passes because it is not trimmed.
		if (value.length() == 0)
		{
			ToastHelper.getInstance(context).show("输入内容不能为空");
			return;
		}
		// 对email进行格式验证
		if (editType == 6)
		{
			if (!EmailValidator.isValid(value))
			{
				ToastHelper.getInstance(context).show("请输入正确的邮箱地址");
				return;
			}
		}
		// Stays on screen until responseHandler dismisses it, which it does first for every
		// message.
		loadingDialog = CommonUtil.createLoadingDialog(context, "提交...");
		loadingDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		// The user id comes from the UserInfo cached under USER_INFO.
		params.put("id", ((UserInfo) Share.getObject(ShareKeys.USER_INFO)).getId());
		String para = "";
		switch (editType)
		{
		case 4:
			para = "nickname";
			break;
		case 5:
			para = "truename";
			break;
		case 6:
			para = "email";
			break;
		case 7:
			para = "detailAddress";
			break;

		default:
			break;
		}
		params.put("para", para);
		// The request id 1 passed with this POST comes back as msg.what 1 in responseHandler.
		params.put("value", value);

		// 发出请求
		HttpClientUtil.getInstance().asyncRequest(1, "http://app.example//app/UserFixUserInfo.ashx", params,
				HttpClientUtil.HttpMethod.POST, responseHandler);
	}

	// 用于获取请求的结果，并对结果进行解析
	Handler responseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Dismissed before the switch so the dialog closes for error codes too.
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
			switch (msg.what)
			{
			case HttpClientUtil.APP_HTTP_ERRO:
				// 服务器异常
				ToastHelper.getInstance(context).show("服务器异常");
				break;
			case HttpClientUtil.APP_HTTP_NET:
				// 网络异常
				ToastHelper.getInstance(context).show("网络不稳定,请重试");
				break;
			case HttpClientUtil.APP_HTTP_TIMEOUT:
				// 访问超时
				ToastHelper.getInstance(context).show("访问服务器超时,请重试");
				break;
			case HttpClientUtil.APP_HTTP_NO_ADDRESS:
				// 域名地址有误
				ToastHelper.getInstance(context).show("您输入的域名地址有误");
				break;
			case 1:
				// 修改用户信息接口
				try
				{
					// msg.obj carries the response body, parsed as JSON with an "isok" field.
					String result = msg.obj.toString();
					JSONObject jsonobj = new JSONObject(result);
					String isok = jsonobj.getString("isok");
					// Only "0" and "1" are handled; any other value closes the dialog and leaves
					// the screen open with no message.
					if (isok == "0" || isok.equals("0"))
					{
						// 提交失败
						ToastHelper.getInstance(context).show("提交失败！");
					}
					else if (isok == "1" || isok.equals("1"))
					{
						// 修改成功
						// 更新本地用户信息
						String newValue = inputEdit.getText().toString();

						UserInfo info = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

						// nickname昵称、truename真实名称、email邮箱、detailAddress 详细地址
						switch (editType)
						{
						case 4:
							info.setNickname(newValue);
							break;
						case 5:
							info.setTruename(newValue);
							break;
						case 6:
							info.setEmail(newValue);
							break;
						case 7:
							info.setDetailaddress(newValue);
							break;
						}
						// Stored back under USER_INFO so later reads of the cached profile see the
						// new value.
						Share.putObject(ShareKeys.USER_INFO, info);

						// Tells a caller that used startActivityForResult that the change was
						// saved.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
				catch (Exception e)
				{
					// Any failure here, such as a reply without "isok", is logged and shown as a
					// generic error.
					logger.logError(e);
					ToastHelper.getInstance(context).show("错误异常");
				}
				break;
			default:
				break;
			}
		}
	};
}
