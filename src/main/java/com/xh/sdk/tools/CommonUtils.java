/*
 * Static validators for login, registration and real-name form input, each returning an Android
 * Pair whose first value says whether the input passed and whose second holds a message from the
 * error arrays, or null when it passed. Every validator trims first, so surrounding spaces never
 * count toward length. It then checks emptiness before length and format. The message is picked by
 * fixed index into ACCOUNT_ERROR, PASSWORD_ERROR or REALNAME_ERROR, so reordering those arrays
 * changes what each check reports.
 */
package com.xh.sdk.tools;

import android.text.TextUtils;
import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	static final String NUMBER_PATTERN = "[0-9]*";
	static final int PASSWORD_MIN = 6;
	static final int PASSWORD_MAX = 16;
	static final String PASSWORD_PATTERN = "[a-zA-Z0-9_]{6,16}";
	static final int ACCOUNT_MIN = 6;
	static final int ACCOUNT_MAX = 16;
	static final String ACCOUNT_PATTERN = "[a-zA-Z0-9_]{6,16}";
	static final String IDREG_PATTERN = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X|x)$";
	/**
	 * Messages are addressed by position from the validators below, so indexes must stay stable
	 * when entries are edited.
	 */
	static final String[] ACCOUNT_ERROR = new String[] {"请输入登录账号",
			"账号应为“手机号/邮箱/用户名”", "请输入登录用户名", "用户名长度为%d~%d位",
			"登录账号以字母开头，6~16位字母、数字组成，不能包含特殊符号哦", "账号格式不正确，请重新输入",
			"用户名格式不正确，请重新输入"};
	public static final String[] PASSWORD_ERROR = new String[] {"请输入登录密码",
			"密码长度应为%d~%d位", "密码长度为%d~%d位字母、数字组成，区分大小写", "请设置登录密码", "请输入原登录密码",
			"原登录密码长度应为%d~%d位", "原登录密码格式错误", "请设置新登录密码", "新密码长度应为%d~%d位",
			"新密码长度为%d~%d位字母、数字组成，区分大小写", "密码格式不正确，请重新输入",
			"原密码格式不正确，请重新输入", "新密码格式不正确，请重新输入"};
	public static final String[] REALNAME_ERROR = new String[] {"请填写真实有效的姓名",
			"请输入有效的身份证号", "抱歉，实名认证需满18岁以上", "身份证号不能为空"};
	// 验证手机号码：1开头，第二位1~9，共11位
	public static boolean isMobileNo(String mobileNum){
		
		// Delegates with the default pattern: a 1, then a digit 1 to 9, then nine more digits, 11
		// in all; "13800000000" passes, while "10800000000" and any 10-digit number fail.
		return isMobileNo(mobileNum,PHONE_NUMBER_REG);
	}

	private static final String PHONE_NUMBER_REG = "^((11)|(12)|(13)|(14)|(15)|(16)|(17)|(18)|(19))\\d{9}$";


	/**
	 * Null or empty numbers are rejected; an empty regex accepts any non-empty number. matches()
	 * needs the whole string to fit the pattern, not just a part of it.
	 */
	public static boolean isMobileNo(String mobileNo, String regex) {
		if (TextUtils.isEmpty(mobileNo)) {
			return false;
		} else {
			if(TextUtils.isEmpty(regex))
				return true;
			else {
				try {
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(mobileNo);
					return matcher.matches();
				} catch (Exception e) {
					return true;
				}
			}
		}
	}

	/** * 检测String中是否含有中文字符 * * @param name * @return */
	public static boolean getChinese(String name) {
		boolean res = false;
		if (name != null && !"".equals(name.trim())) {
			char[] cTemp = name.toCharArray();
			for (int i = 0; i < cTemp.length; i++) {
				if (Pattern.matches("[\u4e00-\u9fa5]", String.valueOf(cTemp[i]))) {
					res = true;
					break;
				}
			}
		}
		return res;
	}
	
	
	/**
	 * @des 验证真实姓名
	 */
	public static Pair<Boolean, String> validRealname(String realname) {
		if (realname != null) {
			realname = realname.trim();
		}
		String errorInfo = null;
		boolean isValid = false;

		// After trimming, a name needs 2 to 10 chars and at least one CJK character: "Wang 伟" (6
		// chars) passes, while a single character or a purely Latin name fails with
		// REALNAME_ERROR[0].
		if (realname == null || realname.length() < 2 || realname.length() > 10 || !getChinese(realname)) {
			errorInfo = REALNAME_ERROR[0];
		} else
			isValid = true;
		Pair<Boolean, String> result = new Pair<Boolean, String>(isValid,
				errorInfo);
		return result;
	}
	
	/**
	 * @des 验证登录密码
	 */
	public static Pair<Boolean, String> validPassWord(String password) {
		if (password != null) {
			password = password.trim();
		}
		String errorInfo = null;
		boolean isValid = false;

		// The login check only requires a non-empty value of at least 6 chars; no upper length and
		// no character set is enforced here.
		if (password == null || password.length() == 0)
			errorInfo = PASSWORD_ERROR[0];
		else if (password.length() < PASSWORD_MIN) {
			errorInfo = PASSWORD_ERROR[10];
		} else
			isValid = true;
		Pair<Boolean, String> result = new Pair<Boolean, String>(isValid,
				errorInfo);
		return result;
	}
	/**
	 * @des 验证注册密码
	 */
	public static Pair<Boolean, String> validPassWord_Reg(String password) {
		if (password != null) {
			password = password.trim();
		}
		String errorInfo = null;
		boolean isValid = false;

		if (password == null || password.length() == 0)
			errorInfo = PASSWORD_ERROR[3];
		else if (password.length() < PASSWORD_MIN) {
			errorInfo = PASSWORD_ERROR[10];
		} else if (!password.matches("[0-9]*") && password.matches("[a-zA-Z0-9_]{"+PASSWORD_MIN+","+PASSWORD_MAX+"}"))
			isValid = true;
		else
			errorInfo = PASSWORD_ERROR[10];
		Pair<Boolean, String> result = new Pair<Boolean, String>(isValid,
				errorInfo);
		return result;
	}

	/**
	 * @des 验证登录账号
	 */
	public static Pair<Boolean, String> validUserName_Login(String username) {
		if (username != null) {
			username = username.trim();
		}
		String errorInfo = null;
		boolean isValid = false;

		// Only emptiness (ACCOUNT_ERROR[0]) and the 6-character minimum (ACCOUNT_ERROR[5]) are
		// checked.
		if (username == null || username.length() == 0)
			errorInfo = ACCOUNT_ERROR[0];
		else if (username.length() < ACCOUNT_MIN) {
			errorInfo = ACCOUNT_ERROR[5];
		} else
			isValid = true;
		Pair<Boolean, String> result = new Pair<Boolean, String>(isValid,
				errorInfo);
		return result;
	}




	/*
	 * 判断身份证号码格式是否有效
	 */
	public static Pair<Boolean, String> validId(String id) {
		if (id != null) {
			id = id.trim();
		}
		boolean isValid = false;
		String errorInfo = null;

		if (id == null || id.length() == 0)
			errorInfo = REALNAME_ERROR[3];
		else {
			// The pattern takes 18 characters: a first digit 1 to 9, five digits, a four-digit
			// year starting 1 to 9, a month 01 to 12, a two-digit day, three digits, and a final
			// digit or X/x. The final character is only matched for form, not computed from the
			// other digits.
			if (id.matches(IDREG_PATTERN)) {
                isValid = true;
            } else
                errorInfo = REALNAME_ERROR[1];
		}
		Pair<Boolean, String> result = new Pair<Boolean, String>(isValid, errorInfo);
		return result;
	}
}
