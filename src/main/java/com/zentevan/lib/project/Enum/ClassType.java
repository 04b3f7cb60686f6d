package com.zentevan.lib.project.Enum;

import android.content.Context;

import com.zentevan.xoso.app.ThreeX;

public class ClassType {
	/**
	 * Error codes sent by the server. getErrorMsg looks up each code as the string resource
	 * "PHP_ERROR_<code>", so every code here needs that resource.
	 */
	public static final int PHP_ERROR_REG_USER_EXISTS 			= 1;	// 	유저 존재
	public static final int PHP_ERROR_REG_INPUT_PASSWORD		= 2;	//	입력 오류
	public static final int PHP_ERROR_REG_INPUT_NAME			= 3;	//	이름 오류
	public static final int PHP_ERROR_LOGIN_USER_NOT_FOUND		= 4;	//	유저 미존재
	public static final int PHP_ERROR_LOGIN_PASSWORD_ERROR		= 5;	//	비밀번호 오류
	public static final int PHP_ERROR_LOGIN_API_ERROR			= 6;	//	API 오류
	public static final int PHP_ERROR_BUY_DATE					= 7;	//	추첨 날자 오류
	public static final int PHP_ERROR_BUY_NO_REPEAT				= 8;    //  구매 일련번호 중복
	public static final int PHP_ERROR_FILE_NOT_FOUND			= 9;    //  차일 파일 찾을수 없음
	public static final int PHP_ERROR_NOT_BUY_TIME				= 10;    //  구매할수 없는 시간
	public static final int PHP_ERROR_LOGIN_ACT_ERROR			= 11;    //  먼저 활성화 해야함
	public static final int PHP_ERROR_BUY_FREEZ					= 12;    //   동결당한 번호 구매시 (매입금지)
	public static final int PHP_ERROR_BUY_LIMITE_AMOUNT			= 13;    //   구매할수 없는 금액
	public static final int PHP_ERROR_DELETE_CUST_BY_HAVE_ORDER = 14;
	public static final int PHP_ERROR_DELETE_AGENT_BY_HAVE_CHILDREN = 15;

	/**
	 * Each command is a distinct power of two, so several can be packed into one int and tested
	 * with bitwise AND.
	 */
	public final static int GCM_CMD_TEST 				= 1;
	public final static int GCM_CMD_OPEN				= 2;	//	결과 업데이트
	public final static int GCM_CMD_GET_MENU 			= 4;	//	메뉴 업데이트
	public final static int GCM_CMD_SHOW_MESSAGE		= 8;
	public final static int GCM_CMD_LOGOUT				= 16;
	
	// 문자열 리소스 "PHP_ERROR_<type>" 에서 오류 메시지를 찾는다
	public static String getErrorMsg(int type){
		Context context = ThreeX.getAppContext();
		
		// getIdentifier returns 0 when no resource matches. getString(0) then throws
		// Resources.NotFoundException rather than returning the empty default.
		int resID = context.getResources().getIdentifier("PHP_ERROR_" + type , "string", context.getPackageName());
		return context.getResources().getString(resID);
	}
}
